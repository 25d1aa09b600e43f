/*
 * Runs removeFiles on the file store in a worker thread, then posts to handler; stopSelf runs on
 * the thread of the looper that handler was built with.
 */
package com.cyvaza.date.service.file;

import com.cyvaza.date.service.ServiceManager;

class RemoveTask implements Runnable
{
	final FileRemoveService service ;
	
	RemoveTask(FileRemoveService service) {
		this.service = service ;
	}
	
	@Override
	public void run() {
		ServiceManager.getInstance(service.context).getFileStore().removeFiles() ;
		// Done: message 1 stops the service.
		service.handler.sendEmptyMessage(1) ;
	}
}
