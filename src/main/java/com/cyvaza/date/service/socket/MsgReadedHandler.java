/*
 * Processes read receipts that arrive under key "102". The comma-separated message ids are set to
 * status 1002 on a background thread. Chat listeners keyed by the protocol's target uid are
 * notified with the raw id string. Nothing happens without a logged-in user.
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
import com.cyvaza.date.service.socket.protocol.MsgReadedProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MsgReadedHandler implements ProtocolListener {

	protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
	protected Context context;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	public void register(Context context, SocketClient socketService) {
		this.context = context;

		if (socketService.listeners.contains("102", this) == false) {
			socketService.registerListener("102", this);
		}
	}

	@Override
	public void onProtocol(Protocol protocol) {
		MsgReadedProtocol msgReadedProtocol = (MsgReadedProtocol) protocol;
		ChatDataManager chatDataManager = ServiceManager.getInstance(context).getChatSession();
		Map<String, List<ChatListener>> listenerMap = chatDataManager.getDispatcher().getListenerMap();

		UserManager mUserManager = ServiceManager.getInstance(context).getAccountManager();
		UserInfo mUserInfo = mUserManager.getCurrentUser();

		if (mUserInfo != null) {

			ChatDatabase chatDao = ChatDatabase.getInstance(context, mUserInfo.userId);
			// For example "a1,b2" becomes two ids, each updated separately. An empty string yields
			// one empty id.
			String[] msgIds = msgReadedProtocol.getMsgId().split(",");

			// The database work runs off the calling thread, and nothing orders it against the
			// notification below, so listeners can run before the rows change.
			new MsgReadedThread(this, msgIds, chatDao).start();

			// Notifies only when some listener is registered under the target uid.
			if (null != listenerMap && listenerMap.containsKey(msgReadedProtocol.getToUid())) {
				chatDataManager.getDispatcher().notifyReceive(msgReadedProtocol.getToUid(), ChatManager.msgReadedKey,
						msgReadedProtocol.getMsgId());
			}
		}
	}

	@Override
	public void showTypeOneTip(String state) {

	}
}
