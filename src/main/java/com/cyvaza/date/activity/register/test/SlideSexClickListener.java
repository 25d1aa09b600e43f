/*
 * Opens the right panel of a SlideTest when the clicked view is text_sex; clicks on any other view
 * ID do nothing.
 */
package com.cyvaza.date.activity.register.test;

import android.view.View;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

class SlideSexClickListener implements View.OnClickListener {
    final SlideTest activity;

    SlideSexClickListener(SlideTest a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        List<Integer> cityValueList = new ArrayList<Integer>();
        switch (v.getId()) {

            case R.id.text_sex:
                activity.showRightPanel();
                break;
        }
    }
}
