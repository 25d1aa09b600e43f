/*
 * Touch handler that hides the detail screen's thank tip on any touch. It returns true, so the
 * view's own touch handling does not run.
 */
package com.cyvaza.date.activity.date.release;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener implements View.OnTouchListener {
    final DateDetail detail;

    DetailTouchListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.detail.hideThankTip();
        return true;
    }
}
