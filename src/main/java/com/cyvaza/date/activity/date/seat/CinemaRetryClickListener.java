/*
 * Click handler for the trailing retry row; a click makes the owning adapter reload the cinema
 * list.
 */
package com.cyvaza.date.activity.date.seat;

import android.view.View;

class CinemaRetryClickListener implements View.OnClickListener {

	final CinemaListAdapter owner;

	CinemaRetryClickListener(CinemaListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.reload();
	}
}
