/*
 * Deferred Cyan rebind posted by CyanLoginCallBack.error: it resets the count and stops if binding
 * is disabled or already done, otherwise it rebinds the current user while retryCount is at most
 * 3.
 */
package com.cyvaza.date.activity.login;

import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;

class CyanRetryTask implements Runnable {
	final CyanLoginCallBack callback;
	CyanRetryTask(CyanLoginCallBack callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (!AppFlags.isEnabled || AppFlags.isReady) {
			callback.controller.retryCount = 0;
			return;
		}
		// Each failure raises the count by one (1, 2, 3, 4), so the fourth failure ends the loop:
		// one initial bind plus at most three retries.
		if (callback.controller.retryCount <= 3) {
			UserInfo info = ServiceManager.getInstance(callback.controller.activity).getAccountManager().getCurrentUser();
			callback.controller.bindCyanAccount(info);
		}
	}
}
