package com.cyvaza.date.activity.discovery.old;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the page around the cards (the margins where the neighbour cards show) are handed
 * to the card pager, so the user can swipe there too.
 */
class RootTouchListener implements View.OnTouchListener {
    final SingleMatchFragment fragment;

    RootTouchListener(SingleMatchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.viewPager == null || fragment.people == null || fragment.people.size() == 0) {
            return false;
        }
        return fragment.viewPager.dispatchTouchEvent(event);
    }
}
