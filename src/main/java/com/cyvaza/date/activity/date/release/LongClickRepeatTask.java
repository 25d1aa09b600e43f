/*
 * A Runnable posted by DateReleaseLongClickListener. When it runs, it reaches the release screen
 * through the listener and hides the soft keyboard for the note field.
 */
package com.cyvaza.date.activity.date.release;

import com.cyvaza.date.utils.CommonUtils;

class LongClickRepeatTask implements Runnable {
	final DateReleaseLongClickListener listener;

	LongClickRepeatTask(DateReleaseLongClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		CommonUtils.hideKeyboard(listener.release.noteEdit,
				listener.release.context);
	}
}
