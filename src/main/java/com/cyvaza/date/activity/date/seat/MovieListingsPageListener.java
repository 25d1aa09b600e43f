/*
 * Keeps the listings screen in step with swipes of its view pager; only page selection does
 * anything.
 */
package com.cyvaza.date.activity.date.seat;

import android.support.v4.view.ViewPager;

import com.cyvaza.date.BaseFragment;

class MovieListingsPageListener implements ViewPager.OnPageChangeListener {

	final SelectMovieListings listings;

	MovieListingsPageListener(SelectMovieListings listings) {
		this.listings = listings;
	}

	@Override
	public void onPageScrollStateChanged(int status) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		listings.updateLayoutHighlight(position);
		listings.previousPage = position;
		listings.currentPage = position;
		// previousPage and currentPage both take the new position before the day fragment at that
		// index sets up its events. The position must be a valid index into dayFragments.
		listings.dayFragments.get(listings.currentPage).initEvent();
	}
}
