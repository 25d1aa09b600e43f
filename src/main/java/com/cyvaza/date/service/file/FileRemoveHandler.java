/*
 * Handler that stops its FileRemoveService when it gets message code 1 and ignores every other
 * code.
 */
package com.cyvaza.date.service.file;

import android.os.Handler;
import android.os.Message;

class FileRemoveHandler extends Handler
{
	final FileRemoveService service ;
	FileRemoveHandler(FileRemoveService service) {
		this.service = service ;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			service.stopSelf() ;
		}
	}
}
