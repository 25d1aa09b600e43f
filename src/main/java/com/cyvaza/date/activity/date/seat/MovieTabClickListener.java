/*
 * Handles taps on the day tabs of the listings screen. It marks only the tapped layout as selected
 * and moves the view pager and the current day fragment to the tapped index.
 */
package com.cyvaza.date.activity.date.seat;

import android.view.View;
import android.widget.LinearLayout;

import com.cyvaza.date.BaseFragment;

class MovieTabClickListener implements View.OnClickListener {

	final SelectMovieListings listings;

	MovieTabClickListener(SelectMovieListings listings) {
		this.listings = listings;
	}

	@Override
	public void onClick(View v) {
		for(int i = 0; i < listings.dayLayouts.size(); i++) {
			LinearLayout layout = listings.dayLayouts.get(i);
			// Tabs are matched by view id, so each day layout needs a distinct id. A click whose
			// id matches no tab deselects every tab and leaves currentPage unchanged.
			if(layout.getId() == v.getId()) {
				layout.setSelected(true);
				listings.updateLayoutHighlight(i);
				listings.currentPage = i;
				listings.viewPager.setCurrentItem(listings.currentPage);
				listings.dayFragments.get(listings.currentPage).initEvent();
			} else {
				layout.setSelected(false);
			}
		}
		// previousPage is updated once, after the loop, to the final currentPage.
		listings.previousPage = listings.currentPage;
	}
}
