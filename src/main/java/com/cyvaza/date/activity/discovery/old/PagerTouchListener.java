package com.cyvaza.date.activity.discovery.old;

import android.view.MotionEvent;
import android.view.View;

/**
 * While a finger is on the card pager its parents may not take the touch, so a sideways drag
 * turns the card instead of scrolling the page.
 */
class PagerTouchListener implements View.OnTouchListener {
    final SingleMatchFragment fragment;

    PagerTouchListener(SingleMatchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            v.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL);
        }
        // 事件继续交给ViewPager处理
        return false;
    }
}
