/*
 * On a long press, posts a LongClickRepeatTask to the release screen's uiHandler to run 100 ms
 * later; that task hides the keyboard of the note field.
 */
package com.cyvaza.date.activity.date.release;

import android.view.View;

/**
 * 长按时延迟隐藏键盘
 * 
 */
class DateReleaseLongClickListener implements View.OnLongClickListener {
	final DateRelease release;

	DateReleaseLongClickListener(DateRelease release) {
		super();
		this.release = release;
	}

	@Override
	public boolean onLongClick(View v) {
		release.uiHandler.postDelayed(new LongClickRepeatTask(this),
				100L);
		// Returning false leaves the long press unconsumed, so the view's default long-click
		// handling still runs.
		return false;
	}
}
