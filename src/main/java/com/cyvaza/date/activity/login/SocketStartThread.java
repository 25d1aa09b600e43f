/*
 * Restarts the socket connection off the calling thread after a successful login: stop comes
 * before start so an earlier session's connection is replaced, then two login events are reported.
 * Any exception is logged and the thread ends.
 */
package com.cyvaza.date.activity.login;

import com.cyvaza.date.service.ServiceManager;

class SocketStartThread extends Thread {
	final LoginController controller;

	SocketStartThread(LoginController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			ServiceManager.getInstance(controller.activity).getSocketManager().stop();
			ServiceManager.getInstance(controller.activity).getSocketManager().start();

			ServiceManager.getInstance(controller.activity).getErrorReporter().sendEvent(this, "login_success_get_init_data");
			ServiceManager.getInstance(controller.activity).getErrorReporter().sendEvent(this, "socket_login_success");
		} catch (Exception e) {
			controller.logger.error("start socket error:", e);
		}
	}
}
