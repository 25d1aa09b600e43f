/*
 * Closes the dynamic-list screen when its back control is tapped, by finishing the activity it
 * holds.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

/**
 * 返回键
 * 
 *
 */
class BackClickListener implements View.OnClickListener {
	final PersonDynamicListActivity activity;

	BackClickListener(PersonDynamicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
