/*
 * Mirrors ViewPager callbacks into fields of GuideActivity that GuideTouchListener reads.
 * Selection sets selectedIndex and pageSelected, every scroll step sets pageScrolled, and
 * currentPage is set only once scrolling settles.
 */
package com.cyvaza.date.activity;

import android.support.v4.view.ViewPager;

/**
 * 记录引导页当前页和滑动状态
 */
class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // True while the pages sit off their resting position. A frame with a zero pixel offset
        // resets it to false.
        this.activity.pageScrolled = offsetPixels != 0;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.selectedIndex = position;
        this.activity.pageSelected = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // currentPage changes only on idle, so during a swipe it still names the page the
            // swipe started from.
            this.activity.currentPage = this.activity.viewPager.getCurrentItem();
            this.activity.pageSelected = false;
        }
    }
}
