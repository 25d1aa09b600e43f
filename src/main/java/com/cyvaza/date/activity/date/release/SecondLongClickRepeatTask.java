/*
 * A Runnable posted 100 ms after a long press by SecondLongClickListener. It hides the soft
 * keyboard for the release screen's template note field.
 */
package com.cyvaza.date.activity.date.release;

import com.cyvaza.date.utils.CommonUtils;

class SecondLongClickRepeatTask implements Runnable {
	final SecondLongClickListener listener;

	SecondLongClickRepeatTask(SecondLongClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		CommonUtils.hideKeyboard(listener.release.templateNoteEdit,
				listener.release.context);
	}
}
