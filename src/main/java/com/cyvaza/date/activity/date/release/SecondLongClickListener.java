/*
 * Gives the same delayed keyboard hiding as DateReleaseLongClickListener, but the
 * SecondLongClickRepeatTask it posts acts on the template note field.
 */
package com.cyvaza.date.activity.date.release;

import android.view.View;

class SecondLongClickListener implements View.OnLongClickListener {
	final DateRelease release;

	SecondLongClickListener(DateRelease release) {
		super();
		this.release = release;
	}

	@Override
	public boolean onLongClick(View v) {

		release.uiHandler.postDelayed(new SecondLongClickRepeatTask(
				this), 100L);
		// Returning false lets the view's own long-click behaviour continue.
		return false;
	}
}
