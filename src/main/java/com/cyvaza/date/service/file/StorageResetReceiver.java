/*
 * Handles any broadcast it gets by setting the static FileManager.storageReset flag, resetting its
 * owner and starting the owner's storage watcher again.
 */
package com.cyvaza.date.service.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StorageResetReceiver extends BroadcastReceiver
{
	final FileManager owner ;
	StorageResetReceiver(FileManager owner) {
		this.owner = owner ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.logger.debug("storage is reset.................") ;
			
		FileManager.storageReset
			= true ;
		owner.reset() ;
		owner.storageWatcher.start() ;
	}
}
