/*
 * Worker-thread half of login: it sends the controller's mobile and password as a LoginRequest
 * through the shared HttpEngine and hands the outcome to the controller's handler, with what = 1
 * and the body as text on success, or what = -1 and an empty string when there is no body or any
 * exception is thrown.
 */
package com.cyvaza.date.activity.login;

import android.os.Message;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.LoginRequest;

class LoginRequestTask implements Runnable {
	final LoginController controller;

	LoginRequestTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		HttpEngine httpRequester = ServiceManager.getInstance(controller.activity.getApplicationContext()).getHttpRequester();
		try {
			LoginRequest postLoginRequest = new LoginRequest("newlogin?");
			UserInfo user = new UserInfo();
			user.userName = controller.mobile;
			user.password = controller.password;
			postLoginRequest.setAccount(user);
			postLoginRequest.setUserName("POST");

			byte[] requestObj = httpRequester.sendRequest(postLoginRequest);
			Message msg = controller.handler.obtainMessage();
			if (requestObj != null) {
				// Decoded with the platform default charset.
				String s = new String(requestObj);
				// the response carries the session token, so its body is not logged
				controller.logger.debug("login response received");
				msg.what = 1;
				msg.obj = s;
			} else {
				msg.what = -1;
				msg.obj = "";
			}
			// The handler delivers this to the thread that created the controller, where
			// handleLoginResponse runs.
			controller.handler.sendMessage(msg);
		} catch (Exception e) {
			controller.logger.error("login error", e);
			Message msg = controller.handler.obtainMessage();
			msg.what = -1;
			msg.obj = "";
			controller.handler.sendMessage(msg);
		}
	}

}
