/*
 * Cancels notification id 0 and records that it was dismissed.
 */
package com.cyvaza.date.service.update;

import android.app.NotificationManager;

public class UpdateNotifier {

	NotificationManager notificationManager;

	protected boolean dismissed;

	public void dismiss() {
		notificationManager.cancel(0);
		this.dismissed = true;
	}

}
