/*
 * Turns system messages received under key "sysMsg" into MessageTable rows in the current user's
 * chat database, and may show a notification for each. onProtocol copies the protocol fields into
 * the row and picks the id and nickname for the notification. It inserts the row when a user is
 * logged in, then consults shouldNotify. register must run first to supply the Context and account
 * manager.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;
import android.text.TextUtils;

import com.cyvaza.date.db.schema.MessageTable;
import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.socket.protocol.MessageProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;

import java.util.LinkedList;
import java.util.List;

public class SysMsgHandler implements ProtocolListener {

	protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
	protected Context context;
	protected UserManager accountManager;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	/**
	 * Returns false for seven codes (206, 207, 209, 414, 415, 416, 417) and true for anything
	 * else, null included. onProtocol passes the go value here, not the function.
	 */
	private boolean shouldNotify(String cmdType) {
		if ("206".equals(cmdType)) {
			return false;
		}
		if ("207".equals(cmdType)) {
			return false;
		}
		if ("415".equals(cmdType)) {
			return false;
		}
		if ("414".equals(cmdType)) {
			return false;
		}
		if ("416".equals(cmdType)) {
			return false;
		}
		if ("417".equals(cmdType)) {
			return false;
		}
		if ("209".equals(cmdType)) {
			return false;
		}

		return true;
	}

	public void register(Context context, SocketClient socketService) {
		this.context = context;
		accountManager = ServiceManager.getInstance(context).getAccountManager();

		if (socketService.listeners.contains("sysMsg", this) == false) {
			socketService.registerListener("sysMsg", this);
		}
	}

	@Override
	public void onProtocol(Protocol protocol) {
		MessageProtocol messageProtocol = (MessageProtocol) protocol;

		MessageTable messageTable = new MessageTable();
		messageTable.setMsgId(messageProtocol.getMessageId());
		messageTable.setTitle(messageProtocol.getTitle());
		messageTable.setMessage(messageProtocol.getMessage());
		messageTable.setCreatedAt(messageProtocol.getTime());
		messageTable.setReadStatus(messageProtocol.getReadStatus());
		messageTable.setUid(messageProtocol.getOuid());
		messageTable.setNickname(messageProtocol.getOnickname());
		messageTable.setAvatar(messageProtocol.getOavatar());
		messageTable.setDistance(messageProtocol.getDistance());
		// Every system-message row is stored with type "-1".
		messageTable.setMsgType("-1");
		// An empty or null go is stored as "0", but the raw value is what reaches shouldNotify. A
		// null go is stored as "0", and shouldNotify(null) returns true.
		if (TextUtils.isEmpty(messageProtocol.getGo())) {
			messageTable.setGo("0");
		} else {
			messageTable.setGo(messageProtocol.getGo());
		}
		messageTable.setMGId(messageProtocol.getIds());
		String servermsgIds = messageProtocol.getIds();
		String serverCmdType = messageProtocol.getFunction();
		messageProtocol.getMessageId();
		String serverNickname = messageProtocol.getOnickname();
		String serverAction = messageProtocol.getGo();

		// For "Normal" commands the notification uses the other party's fields instead: withOuid
		// replaces the ids and withOnickname replaces the nickname.
		if (messageProtocol.getCmdtype() != null && messageProtocol.getCmdtype().equals("Normal")) {
			servermsgIds = messageProtocol.getWithOuid();
			serverNickname = messageProtocol.getWithOnickname();
		}

		if (accountManager != null && accountManager.getCurrentUser() != null) {
			// A positive insert result triggers the error reporter call with
			// "receiving_chat_message". A zero or negative result skips it.
			if (ChatDatabase.getInstance(context, accountManager.getCurrentUser().userId).insertMessage(messageTable) > 0l) {
				ServiceManager.getInstance(context).getErrorReporter().report(context, "receiving_chat_message");
			}
		}

		// The notification depends on neither a logged-in user nor a successful insert.
		if (shouldNotify(serverAction)) {
			NotificationHelper.showChatNotification(context, serverCmdType, serverAction, servermsgIds, serverNickname,
					messageTable.getTitle(), messageTable.getMessage(), "sysMsg");
		}

	}

	@Override
	public void showTypeOneTip(String state) {

	}
}
