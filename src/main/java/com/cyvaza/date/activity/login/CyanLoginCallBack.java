/*
 * Handles the Cyan SDK's reply to an account bind: a failure counts an attempt in the controller's
 * retryCount, clears AppFlags.isReady and posts a CyanRetryTask one second later; success sets
 * isReady and zeroes the count.
 */
package com.cyvaza.date.activity.login;

import com.cyvaza.date.constant.AppFlags;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;

class CyanLoginCallBack implements CallBack {
	final LoginController controller;
	CyanLoginCallBack(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void error(CyanException e) {
		controller.logger.debug(e);
		controller.retryCount++;
		AppFlags.isReady = false;
		controller.handler.postDelayed(new CyanRetryTask(this), 1000L);
	}

	@Override
	public void success() {
		controller.logger.debug("畅言评论登录成功！");
		AppFlags.isReady = true;
		if (controller.retryCount > 0) {
			controller.retryCount = 0;
		}
	}
}
