/*
 * Switches the SlideMainTest that hosts the given fragment back to its center panel on any click;
 * the cast throws if the host is another type of activity.
 */
package com.cyvaza.date.activity.register.test;

import android.view.View;

class RightFragmentClickListener implements View.OnClickListener {
    final RightFragment fragment;

    RightFragmentClickListener(RightFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        SlideMainTest activity = (SlideMainTest) fragment.getActivity();
        activity.showCenterPanel();
    }
}
