/*
 * Page-change listener for the banner pager. It hides the pager and its shadow when position 1 is
 * reached. Otherwise it schedules the home's hide runnable 5000 ms after scrolling settles (state
 * 0). Any scroll movement cancels a pending hide, so the countdown only restarts once the pager is
 * idle again.
 */
package com.cyvaza.date.activity.date.home;

import android.view.View;

import com.cyvaza.date.widget.verticalviewpager.VerticalViewPager;

class BannerPageListener implements VerticalViewPager.OnPageChangeListener {

	final DateHome home;

	BannerPageListener(DateHome home) {
		this.home = home;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == 0 && home.pageCount == 1) {
			home.commendationPager.setVisibility(View.GONE);
			if (home.shadowLayout.getVisibility() == View.VISIBLE) {
				home.shadowLayout.setVisibility(View.GONE);
			}
			home.uiHandler.removeCallbacks(home.hideRunnable);
		} else {
			if (state == 0) {
				home.uiHandler.postDelayed(home.hideRunnable, 5000);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Cancelling on every scroll callback keeps the hide from firing while the user is still
		// dragging.
		home.uiHandler.removeCallbacks(home.hideRunnable);
	}

	@Override
	public void onPageSelected(int position) {
		// pageCount holds the selected position, not a count; position 1 is the one that hides the
		// banner.
		home.pageCount = position;

		if (home.pageCount == 1) {
			home.showViewPager = false;
			home.shadowLayout.setVisibility(View.GONE);
			home.commendationPager.setVisibility(View.GONE);
			home.uiHandler.removeCallbacks(home.hideRunnable);
		} else {
			home.showViewPager = true;
			home.shadowLayout.setVisibility(View.VISIBLE);
			home.uiHandler.postDelayed(home.hideRunnable, 5000);
		}
	}
}
