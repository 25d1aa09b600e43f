/*
 * Stores the offline-message lists that the socket delivers under key "chat_chatlist". Each
 * protocol's result string goes to one of two local stores, chosen by its message type. register
 * must run first to supply the Context.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;

import com.cyvaza.date.entity.AppDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.socket.protocol.OffLineMessageProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;

import java.util.LinkedList;
import java.util.List;

public class ChatListHandler implements ProtocolListener {
	
	protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
	protected Context context;
	protected UserManager accountManager;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	public void register(Context context, SocketClient socketService) {
		this.context = context;
		accountManager = ServiceManager.getInstance(context).getAccountManager();

		// Checking first keeps repeated register calls from adding a duplicate listener.
		if (socketService.listeners.contains("chat_chatlist", this) == false) {
			socketService.registerListener("chat_chatlist", this);
		}
	}

	@Override
	public void onProtocol(Protocol protocol) {
		OffLineMessageProtocol protcol = (OffLineMessageProtocol) protocol;
		
		String result = protcol.getResult();
		AppDataAccess appDataAccess = new AppDataAccess(context);
		
		//0 普通聊天 ， 1约会消息
		if (protcol.getMsgType() != null && ( protcol.getMsgType().equals("Normal") || protcol.getMsgType().equals("0"))) {
			appDataAccess.saveChatMsg(result);
		} else {
			appDataAccess.saveDateMsg(result);
		} 
		
		
	}
	
	/**
	 * Connection-state changes are ignored here.
	 */
	@Override
	public void showTypeOneTip(String state) {
		
	}
}
