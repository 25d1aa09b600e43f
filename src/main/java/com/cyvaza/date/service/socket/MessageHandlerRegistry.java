/*
 * Owns one instance of each socket handler and wires them all to a socket client in a single call.
 * registerAll must come before any incoming protocol, because each handler gets its Context only
 * during registration. The handlers' register methods check before adding themselves, so repeated
 * calls do not duplicate them.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

public class MessageHandlerRegistry {

	protected ChatHandler chatHandler = new ChatHandler();
	protected MsgReadedHandler msgReadedHandler = new MsgReadedHandler();
	protected ScreenShotHandler screenShotHandler = new ScreenShotHandler();
	
	protected LoginHandler loginHandler = new LoginHandler();
	protected SysMsgHandler sysMsgHandler = new SysMsgHandler();
	protected ChatListHandler chatListHandler = new ChatListHandler();
	
	
	protected Context context;
	protected UserInfoListener userInfoListener = new UserInfoListener();

	protected LogSink logger = LoggerFactory.getLogger(MessageHandlerRegistry.class);

	/**
	 * Exposes the chat handler so callers can add connection-state listeners to it.
	 */
	public ChatHandler getChatHandler() {
		return chatHandler;
	}

	public void registerAll(Context context, SocketClient socketService) {
		this.context = context;

		chatHandler.register(context, socketService);
		msgReadedHandler.register(context, socketService);
		screenShotHandler.register(context, socketService);
		
		loginHandler.register(context, socketService);
		sysMsgHandler.register(context, socketService);
		chatListHandler.register(context, socketService);

		userInfoListener.attach(context, socketService);
	}
	
}
