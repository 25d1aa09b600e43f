/*
 * Rotate-left button of ClipActivity: ends it with result 100 and degree -90. ClipBitmapActivity
 * then rotates its bitmap by that angle and reopens the crop screen.
 */
package com.cyvaza.date.activity.clip;

import android.content.Intent;
import android.view.View;

class ClipRotateLeftListener implements View.OnClickListener{
    final ClipActivity activity;

    ClipRotateLeftListener(ClipActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("degree", -90);
        activity.setResult(100, intent);
        activity.finish();
    }
}
