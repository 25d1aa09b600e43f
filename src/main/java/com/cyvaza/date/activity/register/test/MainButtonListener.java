/*
 * Returns a SlideMainTest to its center panel, which also hides topView, on any click of the view
 * it is attached to.
 */
package com.cyvaza.date.activity.register.test;

import android.view.View;

class MainButtonListener implements View.OnClickListener {
    final SlideMainTest activity;

    MainButtonListener(SlideMainTest a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.showCenterPanel();
    }
}
