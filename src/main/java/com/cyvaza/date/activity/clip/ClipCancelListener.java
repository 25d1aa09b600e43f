/*
 * Cancel button of ClipActivity: ends the crop screen with RESULT_CANCELED, and ClipBitmapActivity
 * then finishes too.
 */
package com.cyvaza.date.activity.clip;

import android.app.Activity;
import android.view.View;

class ClipCancelListener implements View.OnClickListener{
    final ClipActivity activity;

    ClipCancelListener(ClipActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
