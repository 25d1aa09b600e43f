/*
 * Runnable that searches with the watcher's text through dataManager.searchCities and posts the
 * resulting list to the activity's resultHandler as message 11.
 */
package com.cyvaza.date.activity.center;

import android.os.Message;
import android.text.Editable;

import java.util.List;

/**
 * 搜索任务
 *
 */
class UniversitySearchTask implements Runnable {

	final SelectUniversityActivity.UniversityTextWatcher outer;
	final Editable text;

	UniversitySearchTask(SelectUniversityActivity.UniversityTextWatcher outer, Editable editable) {
		this.outer = outer;
		this.text = editable;
	}

	@Override
	public void run() {
		// The Editable is read when run executes, so the search uses the text as it is at that
		// moment, not as it was when the task was created.
		List<String> universityList = outer.activity.dataManager.searchCities(text.toString());
		// Message.obtain takes a message from the shared pool instead of allocating a new one.
		Message msg = Message.obtain();
		msg.obj = universityList;
		msg.what = 11;
		outer.activity.resultHandler.sendMessage(msg);

	}

}
