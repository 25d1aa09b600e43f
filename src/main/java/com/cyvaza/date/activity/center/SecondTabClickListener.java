/*
 * Opens the detail activity's popup for tab index 2 when the second tab is tapped, sharing
 * showPopup with the first tab.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

class SecondTabClickListener implements View.OnClickListener {
	final PersonDynamicDetailActivity activity;

	SecondTabClickListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Passes tab index 2 to showPopup (more menu).
		this.activity.showPopup(2);
	}
}
