/*
 * Handles protocols under key "104". For the logged-in user it flags the referenced message in the
 * per-user chat database, then notifies chat listeners registered under the sender's uid with the
 * message id. With no current user, both steps are skipped.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;

import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.chat.ChatDataManager;
import com.cyvaza.date.service.chat.ChatListener;
import com.cyvaza.date.service.chat.ChatManager;
import com.cyvaza.date.service.socket.protocol.Protocol;
import com.cyvaza.date.service.socket.protocol.ScreenShotMsgProtocol;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScreenShotHandler implements ProtocolListener {

	protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
	protected Context context;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	public void register(Context context, SocketClient socketService) {
		this.context = context;

		// Checking first keeps repeated register calls from adding a duplicate listener.
		if (socketService.listeners.contains("104", this) == false) {
			socketService.registerListener("104", this);
		}
	}

	@Override
	public void onProtocol(Protocol protocol) {
		ScreenShotMsgProtocol screenShotProtocol = (ScreenShotMsgProtocol) protocol;
		UserManager mUserManager = ServiceManager.getInstance(context).getAccountManager();
		UserInfo mUserInfo = mUserManager.getCurrentUser();
		if (mUserInfo != null) {
			ChatDatabase chatDao = ChatDatabase.getInstance(context, mUserInfo.userId);
			// The flag is keyed by the protocol's message id alone.
			chatDao.setMessageFlag(screenShotProtocol.getMsgId());
			ChatDataManager chatDataManager = ServiceManager.getInstance(context).getChatSession();
			Map<String, List<ChatListener>> listenerMap = ServiceManager.getInstance(context).getChatSession()
					.getDispatcher().getListenerMap();

			// Unlike the read-receipt handler, the lookup uses the sender uid (getFromuid), and
			// the event goes out through notifyUpdate with the screenshot key.
			if (null != listenerMap && listenerMap.containsKey(screenShotProtocol.getFromuid())) {
				chatDataManager.getDispatcher().notifyUpdate(screenShotProtocol.getFromuid(),
						ChatManager.msgScreenShotKey, screenShotProtocol.getMsgId());
			}
		}
	}

	@Override
	public void showTypeOneTip(String state) {

	}
}
