package com.cyvaza.date.activity.center.set;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import java.io.File;

class ClearCacheTask implements Runnable {

	final ReportRequestHelper manager;
	final Context context;

	ClearCacheTask(ReportRequestHelper manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		// Deletes the app cache and then the cyvazaQDate folder on external storage. Message 40
		// is sent after both, whatever the deletions did.
		manager.deleteRecursively(context.getCacheDir());
		File hjDir = new File(Environment.getExternalStorageDirectory()
				+ "/cyvazaQDate");
		manager.deleteRecursively(hjDir);
		Message msg = manager.handler.obtainMessage();
		msg.what = 40;
		msg.obj = true;
		manager.handler.sendMessage(msg);
	}
}
