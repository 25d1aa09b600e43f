/*
 * Opens the detail activity's popup for tab index 1 when the first tab is tapped; what the index
 * selects is decided in showPopup.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

class FirstTabClickListener implements View.OnClickListener {
	final PersonDynamicDetailActivity activity;

	FirstTabClickListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Passes tab index 1 to showPopup (delete popup).
		this.activity.showPopup(1);
	}
}
