/*
 * Background job that measures the app cache directory with the helper's getSize. When the size is
 * above 4 KB, it sends the formatted size to the helper's handler as message 48.
 */
package com.cyvaza.date.activity.center.set;

import android.content.Context;
import android.os.Message;

import com.cyvaza.date.utils.FileSizeUtil;

import java.io.File;

class CacheSizeTask implements Runnable {

	final ReportRequestHelper manager;
	final Context context;

	CacheSizeTask(ReportRequestHelper manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		File cacheDirectory = context.getCacheDir();
		long size = manager.getSize(cacheDirectory);
		// 4 * 1024 = 4096 bytes. A smaller cache sends no message, so the size label keeps its
		// current text.
		if (size > 4 * 1024) {
			final String sizeText = FileSizeUtil.formatFileSize(size);
			Message msg = manager.handler.obtainMessage();
			msg.what = 48;
			msg.obj = sizeText;
			manager.handler.sendMessage(msg);
		}
	}
}
