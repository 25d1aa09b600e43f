/*
 * Watches raw touches on the guide pager and calls GuideActivity.openNextScreen when a leftward
 * swipe ends on the last page. It relies on currentPage and pageScrolled, which
 * GuidePageChangeListener keeps up to date.
 */
package com.cyvaza.date.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 在最后一页继续向左滑动时离开引导页
 */
class GuideTouchListener implements View.OnTouchListener {
    final GuideActivity activity;
    private float downX;

    GuideTouchListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down x is kept so the up event can measure how far the finger moved.
            this.downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && this.activity.currentPage == this.activity.pages.size() - 1
                && !this.activity.pageScrolled && this.downX - event.getX() > v.getWidth() / 4) {
            // Fires when pageScrolled is false and the finger moved left by more than a quarter of
            // the view width, using integer division. A width of 1080 gives 270, so down at 900
            // and up at 600 (a 300 difference) qualifies.
            this.activity.openNextScreen();
        }
        // Returns false so the pager still receives every event and swipes normally.
        return false;
    }
}
