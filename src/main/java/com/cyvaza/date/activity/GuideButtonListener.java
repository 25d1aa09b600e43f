/*
 * Forwards every click on a guide page button to GuideActivity.openNextScreen, which closes the
 * guide.
 */
package com.cyvaza.date.activity;

import android.view.View;

class GuideButtonListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideButtonListener(GuideActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.openNextScreen();
    }
}
