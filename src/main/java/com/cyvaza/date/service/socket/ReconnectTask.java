/*
 * Timer task that, while the client is still running, rebuilds the socket connection and then
 * queues the login message.
 */
package com.cyvaza.date.service.socket;

import java.util.TimerTask;

class ReconnectTask extends TimerTask {

	final SocketClient socket;

	ReconnectTask(SocketClient socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		if (socket.running) {
			socket.logger.debug("delay call doconnect()");
			socket.setupConnection();
			socket.sendLoginMessage();
		}
	}

}
