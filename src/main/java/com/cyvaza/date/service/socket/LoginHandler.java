/*
 * Handles the "newlogin" socket protocol. It stores the token the protocol carries on the socket
 * client, then queues two unread-message requests, one built with "0" and one with "1", in that
 * order. register must run first, since the Context it saves is needed to reach the socket client.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.socket.protocol.LoginProtocol;
import com.cyvaza.date.service.socket.protocol.OffLineMessageProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;

import java.util.LinkedList;
import java.util.List;

public class LoginHandler implements ProtocolListener {

	protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
	protected Context context;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	public void register(Context context, SocketClient socketService) {
		this.context = context;

		if (socketService.listeners.contains("newlogin", this) == false) {
			socketService.registerListener("newlogin", this);
		}
		
	}

	@Override
	public void onProtocol(Protocol protocol) {
		LoginProtocol loginProtocol = (LoginProtocol) protocol;
		logger.debug("login token received");
		// The token is set before either request below is queued.
		ServiceManager.getInstance(context).getSocketManager().setToken(loginProtocol.getToken());

		OffLineMessageProtocol offLineMessageProtocol = new OffLineMessageProtocol();
		// Each request is a separate protocol object, so both get queued. The argument is the only
		// difference between them.
		offLineMessageProtocol.sendGetUnreadMessage(context, "0");
		ServiceManager.getInstance(context).getSocketManager().addRequest(offLineMessageProtocol);
		
		OffLineMessageProtocol offLineMessageProtocol1 = new OffLineMessageProtocol();
		offLineMessageProtocol1.sendGetUnreadMessage(context, "1");
		ServiceManager.getInstance(context).getSocketManager().addRequest(offLineMessageProtocol1);
	}

	@Override
	public void showTypeOneTip(String state) {

	}
}
