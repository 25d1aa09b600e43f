/*
 * Keeps the state of one conversation with a contact and moves its messages between the local
 * ChatDatabase, the socket and HTTP upload. Text items go out as a ChatProtocol through the socket
 * manager. Audio items are uploaded as a file stream, and requestKeyMap and requestStreamMap tie
 * each upload request to the item's local row id and its open stream. onReponse then records the
 * server result and fires chatItemUpdateEvent. An upload rejected for an invalid token queues the
 * row id in RecentIdHolder, and the LOGIN_TOKEN_REFRESH event resends it. init must run before
 * sending.
 */
package com.cyvaza.date.service.chat;

import android.content.Context;

import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.socket.NotificationHelper;
import com.cyvaza.date.service.socket.ProtocolListener;
import com.cyvaza.date.service.socket.protocol.ChatProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;
import com.cyvaza.date.service.socket.protocol.SetChatReadedProtocol;
import com.cyvaza.date.utils.CommonUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager implements EventListener, ChatMessageListener,
		ResponseListener, ProtocolListener {

	public String fromUid;
	public String toUid;
	public int chatStatus;
	public String sessionId;
	public int itemCount;
	public int readedCount;
	public int lastReadIndex;
	public String readedUids;
	public int chatCount;
	public int unreadCount;
	public String userName;
	public long lastTime;
	public long syncTime;
	public String lastMsg;
	public int totalCount;
	public String draft;
    public String lastChatId;

	/**
	 * Event names passed to the chat dispatcher's notifyMessage: newChatItemEvent for an incoming
	 * item, chatItemUpdateEvent for a changed one.
	 */
	public static String chatItemUpdateEvent = "com.cyvaza.date.service.chat.ChatContact.CONTACT_EVENT_CHAT_ITEM_UPDATE";
	public static String newChatItemEvent = "com.cyvaza.date.service.chat.ChatContact.CONTACT_EVENT_NEW_CHAT_ITEM";

	public static String msgReadedKey = "msg_readed";
	public static String msgScreenShotKey = "msg_screen_shot";

	protected LogSink logger = LoggerFactory.getLogger(ChatManager.class);
	protected Context context;
	protected UserManager userManager;

	public int pageIndex;
	protected EventBus eventBus;
	protected HttpEngine httpClient;
	private ChatDatabase chatDao;

	/**
	 * Scans requestKeyMap for the first upload request mapped to the given local row id, widening
	 * the id to long for the comparison. Returns null when no upload is mapped to it.
	 */
	private Object findRequestId(int msgId) {
		Iterator<Object> iterator = requestKeyMap.keySet().iterator();
		Object requestId;
		while (iterator.hasNext()) {
			requestId = iterator.next();
			long val = requestKeyMap.get(requestId);
			if (msgId == val)
				return requestId;
		}
		return null;
	}

	/**
	 * Subscribes to the token refresh event at construction, before init has set context, so that
	 * onEvent can resend queued items.
	 */
	public ChatManager(ChatDatabase dao)
	{
		chatDao = dao;

		eventBus = ServiceManager.getInstance(context).getErrorReporter();
		eventBus.addListener(this, "com.cyvaza.date.service.NetStatusWatcher.LOGIN_TOKEN_REFRESH");
	}

	public UserInfo config;
	/** The contact this conversation is with; set when it is built or loaded from chat_friend. */
	public ChatListItem friendInfo;
	public Object requestId;
	public FileInputStream audioStream;
	/**
	 * Maps an HttpEngine request id to the local row id of the audio item it uploads; onReponse
	 * reads it to find the row.
	 */
	public Map<Object, Long> requestKeyMap = new HashMap<Object, Long>();
	/**
	 * Holds the open upload stream for each request id; closeStream removes an entry before
	 * closing it, so a repeated close does nothing.
	 */
	private Map<Object, FileInputStream> requestStreamMap = new HashMap<Object, FileInputStream>();

	private void closeStream(Object requestId) {
		FileInputStream stream = requestStreamMap.remove(requestId);
		if (stream != null) {
			CommonUtils2.closeQuietly(stream);
		}
	}
	public ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();

	/**
	 * Returns the value insertChatItem yields for the new row; it is synchronized on this manager
	 * together with deleteChatItem.
	 */
	public synchronized long saveChatItem(ChatItem chatItem, Context context) {
		long ret = chatDao.insertChatItem(chatItem);
		return ret;
	}

	public ArrayList<ChatItem> getChatItems() {
		return this.chatItems;
	}

	/**
	 * Reads up to count items of the current toUid conversation before groupId; groupId may be
	 * null, as showTypeOneTip passes it.
	 */
	public List<ChatItem> loadChatItems(Integer groupId, int count) {
		List<ChatItem> list = chatDao.getChatItemsBefore(toUid, groupId, count);
		return list;
	}

	public void setChatStatus(int status) {
		this.chatStatus = status;
	}

	public void setLastTime(long value) {
		this.lastTime = value;
	}

	/**
	 * Must run before any send, because sendChatItem, sendMessage and onReponse use the config,
	 * userManager and httpClient set here, and the ServiceManager lookups use this context. It
	 * also copies the requester's base URL into config.token.
	 */
	public void init(Context context) {
		this.context = context;
		config = ServiceManager.getInstance(context).getAccountManager().getCurrentUser();
		userManager = ServiceManager.getInstance(context).getAccountManager();
		httpClient = ServiceManager.getInstance(context).getHttpRequester();
		config.token = httpClient.getBaseUrl();
	}

	/**
	 * Writes the item's fields back with updateChatItem and leaves the row in place;
	 * showTypeOneTip and updateItem use it to persist changes.
	 */
	public synchronized void deleteChatItem(ChatItem chatItem) {

		chatDao.updateChatItem(chatItem);
	}

	/**
	 * Stores the incoming message through ChatDataManager first. If a chat listener is registered
	 * for the sender's uid, the conversation is told of the new item and a read receipt is sent.
	 * Otherwise the sender's message is deleted from the chat data, receiving_chat_message is
	 * posted on the event bus and a notification is shown.
	 */
	public void onChatReceived(ChatItem _chatItem, Context context,
			ChatProtocol data) {
		ChatDataManager chatModel = ServiceManager.getInstance(this.context).getChatSession();
		Map<String, List<ChatListener>> chatListeners = ServiceManager.getInstance(this.context).getChatSession().getDispatcher().getListenerMap();

		chatModel.saveRecord(data.getFromUid(), _chatItem.getFilePath(),
				_chatItem.getMsgId(), _chatItem.getPhotoUrl(),
				_chatItem.getUploadProgress(), _chatItem.getFromUid(),
				_chatItem.getContent());

		if (chatListeners != null
				&& chatListeners.containsKey(data.getFromUid())) {
			addNewChatListener(_chatItem);
			sendReadedUids(_chatItem.getFromUid());
		} else {
			chatModel.deleteMessage(data.getFromUid());
			ServiceManager.getInstance(this.context).getErrorReporter()
					.dispatch(this.context, "receiving_chat_message");
			NotificationHelper.showChatNotification(context,
					data.getFunction(), String.valueOf(data.getKeyId()),
					data.getFromUid());
		}
	}

	@Override
	public void onProtocol(Protocol protocol) {
	}

	@Override
	public void onEvent(Object sender, String event) {
		logger.debug(event);
		// For each row id that onReponse queued after an invalid token, reloads the item, sends it
		// again and removes the id from the queue.
		if (event == "com.cyvaza.date.service.NetStatusWatcher.LOGIN_TOKEN_REFRESH") {
			for (Long id : RecentIdHolder.recentIds) {
				ChatItem item = chatDao.getChatItem(id.intValue());
				sendMessage(item);
				RecentIdHolder.recentIds.remove(id);
			}
		}
	}

	@Override
	public void showTypeOneTip(String what) {
		// On socket connection failure, takes the latest 20 items of this conversation. Each one
		// with status 1000 is set to 1001 and saved, and then chatItemUpdateEvent is fired.
		if (what == "com.cyvaza.service.socket.SocketService.connection_failed") {
			List<ChatItem> chats = chatDao.getChatItemsBefore(getToUid(), null,
					20);
			for (ChatItem item : chats) {
				if (item.getStatus() == 1000) {
					item.setStatus(1001);
					deleteChatItem(item);
				}
			}
			subscribeUpdates();
		}
	}

	/**
	 * Passes the key and value to updateContactUid; setBounceUid uses it to store the avatar url
	 * against the uid.
	 */
	public void saveValue(String key, String value) {
		chatDao.updateContactUid(key, value);
	}

	/**
	 * Registers nothing: it notifies the chat dispatcher of chatItemUpdateEvent for the given
	 * manager and always returns true.
	 */
	public boolean registerUpdateListener(ChatManager contact) {
		ServiceManager.getInstance(context).getChatSession().getDispatcher().notifyMessage(contact, chatItemUpdateEvent);
		return true;
	}


	/**
	 * A localId of 0 means the item has no row yet, so it is inserted and takes the returned row
	 * id, narrowed to int. For example, an insert returning 42 sets localId to 42 and returns 42.
	 * An item with a null mimeType is stored but not sent.
	 */
	public long sendChatItem(ChatItem chatItem, Context context) {
		this.context = context;
		long systemId = 0;
		ChatProtocol chatData = new ChatProtocol();
		if (chatItem.getLocalId() == 0) {
			systemId = ChatDatabase.getInstance(context, config.userId).insertChatItem(chatItem);
			chatItem.setLocalId((int) systemId);
		} else {
			systemId = chatItem.getLocalId();
		}
		if (chatItem.getMimeType() != null) {
			chatData.assemblSendChatJson(systemId, config, chatItem, context);
			ServiceManager.getInstance(this.context).getSocketManager()
					.sendProtocol(chatData);
		}
		return systemId;
	}

	public ChatItem getChatItem(long id) {
		return chatDao.getChatItem((int) id);
	}

	public String getUserName() {
		return userName;
	}

	public void setUnreadCount(int count) {
		this.unreadCount = count;
	}

	public void setUserName(String name) {
		this.userName = name;
	}

	public boolean addNewChatListener(ChatItem item) {
		ServiceManager.getInstance(context).getChatSession().getDispatcher()
				.notifyMessage(this, newChatItemEvent);

		return true;
	}


	public int getChatStatus() {
		return this.chatStatus;
	}

	/**
	 * Works like sendChatItem without the insert, so the item must already carry its localId.
	 */
	public long resendChatItem(ChatItem chatItem, Context context) {
		this.context = context;
		long systemId = 0;
		ChatProtocol chatData = new ChatProtocol();
		systemId = chatItem.getLocalId();
		if (chatItem.getMimeType() != null) {
			chatData.assemblSendChatJson(systemId, config, chatItem, context);
			ServiceManager.getInstance(this.context).getSocketManager()
					.sendProtocol(chatData);
		}
		return systemId;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setSyncTime(long time) {
		this.syncTime = time;
	}

	public String path;

	public void setLastChatId(String id) {
		this.lastChatId = id;
	}

	/**
	 * Deletes the item's row by localId and returns whether any row was deleted; removeChatItem
	 * calls it.
	 */
	public boolean hasChatItem(ChatItem chatItem) {
		int deleteCount = chatDao.deleteChatItem(String
				.valueOf(chatItem.getLocalId()));
		return (deleteCount != 0);
	}

	/**
	 * Text goes straight over the socket. Audio is uploaded over HTTP, and any earlier upload for
	 * the same localId is cancelled and its stream closed first. Any other mimeType, or null,
	 * sends nothing. The localId is returned in every case.
	 */
	public long sendMessage(ChatItem chatItem) {
		ChatProtocol chatData = new ChatProtocol();

		if (chatItem.getMimeType() != null
				&& chatItem.getMimeType().equals("text/plain")) {
			chatData.assemblSendChatJson(chatItem.getLocalId(), config,
					chatItem, context);
			ServiceManager.getInstance(context).getSocketManager()
					.sendProtocol(chatData);
		} else if (chatItem.getMimeType() != null
				&& chatItem.getMimeType().equals("audio/amr")) {
			String requestData;
			// onReponse reads toUid and path back, so they hold the values of the most recent
			// audio send.
			toUid = chatItem.getToUid();
			path = chatItem.getFilePath();
			Object tempId = findRequestId(chatItem.getLocalId());
			if (tempId != null) {
				httpClient.cancelRequest(tempId);
				closeStream(tempId);
			}
			StringBuilder builder = new StringBuilder();
			// Builds the query; for example, toUid u2, current user u1 and audio length 5 give
			// to=u2&from=u1&length=5&self_pay=0&content=''&filetype=amr.
			builder.append("to=").append(chatItem.getToUid());
			builder.append("&from=").append(
					userManager.getCurrentUser().userId);
			builder.append("&length=").append(chatItem.getAudioLength());

			logger.debug("sendMsg audio length="+chatItem.getAudioLength());
			builder.append("&self_pay=").append(0);
			builder.append("&content=").append("''");
			builder.append("&filetype=").append("amr");
			requestData = builder.toString();

			File file = new File(chatItem.getFilePath());
			try {
				// The stream stays open during the upload until onReponse, or a later send of the
				// same item, closes it. If the file is missing, the error is logged and no request
				// is mapped.
				audioStream = new FileInputStream(file);
				requestId = httpClient
						.uploadStream(this, new String[] {
								"soundmsg/send.php?",
								requestData }, audioStream,
								"REQUEST_TYPE_AUDIO",
								"SERVER_TYPE_NORMAL");
				requestKeyMap.put(requestId, (long) chatItem.getLocalId());
				requestStreamMap.put(requestId, audioStream);
			} catch (FileNotFoundException e) {
				logger.error("send audio file error:",e);
			}
		}

		return chatItem.getLocalId();
	}

	public String getReadedUids() {
		return this.readedUids;
	}

	public void setPageIndex(int index) {
		this.pageIndex = index;
	}

	public void setLastMsg(String msg) {
		this.lastMsg = msg;
	}

	public long getLastTime() {
		return this.lastTime;
	}

	public void setLastReadIndex(int index) {
		this.lastReadIndex = index;
	}

	public void setToUid(String uid) {
		this.toUid = uid;
	}

	public int getUnreadCount() {
		return this.unreadCount;
	}

	public void setItemCount(int count) {
		this.itemCount = count;
	}

	public void setFromUid(String uid) {
		this.fromUid = uid;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public void setChatCount(int count) {
		this.chatCount = count;
	}

	public void setSessionId(String id) {
		this.sessionId = id;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	public void setReadedCount(int count) {
		this.readedCount = count;
	}

	public void setDraft(String msg) {
		this.draft = msg;
	}

	public int getLastReadIndex() {
		return this.lastReadIndex;
	}

	public String getLastMsg() {
		return this.lastMsg;
	}

	public int getItemCount() {
		return this.itemCount;
	}

	public String getFromUid() {
		return this.fromUid;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public int getChatCount() {
		return this.chatCount;
	}

	public String getToUid() {
		return this.toUid;
	}

	public int getReadedCount() {
		return this.readedCount;
	}

	/**
	 * Fires chatItemUpdateEvent rather than subscribing, the same notification as
	 * registerUpdateListener(this).
	 */
	protected void subscribeUpdates() {
		ServiceManager.getInstance(context).getChatSession().getDispatcher()
				.notifyMessage(this, chatItemUpdateEvent);
	}


	/**
	 * Sends a read receipt for the given uid over the socket, passing "Normal" to setReadedUids.
	 */
	private void sendReadedUids(String toUid) {
		SetChatReadedProtocol setChatReaded = new SetChatReadedProtocol();
		setChatReaded.setReadedUids(context, toUid,
				"Normal");
		ServiceManager.getInstance(context).getSocketManager()
				.sendProtocol(setChatReaded);
	}

	@Override
	public void onReponse(Object requestId, String response) {
		logger.debug("send msg response"+response);
		// The stream is closed before the body is checked, so every response releases it.
		closeStream(requestId);
		// Matched as a raw substring of the response text, before any JSON parsing.
		if(response.indexOf("\"retcode\":-1025,\"error\":\"invalid token\"") != -1){
			logger.debug("onResponse request id="+requestId+" keyid="+requestKeyMap.get(requestId));
			// remembered so the item is sent again once the login token is refreshed
			RecentIdHolder.recentIds.add(requestKeyMap.get(requestId));
		} else {
			try {
				JSONObject returnedJson = new JSONObject(response);
				long systemId = requestKeyMap.get(requestId).longValue();
				ChatItem chatItem = chatDao.getChatItem((int) systemId);

				// Overwrites several fields of the stored row; msgId becomes the current time in
				// milliseconds, which changes the item's equals and hashCode identity.
				chatItem.setMimeType("audio/amr");
				chatItem.setContent("selfMsg");
				chatItem.setMsgId(String.valueOf(System.currentTimeMillis()));
				chatItem.setToUid(toUid);
				chatItem.setFilePath(path);
				// A retcode field ends handling here, with its value parsed as an int and stored
				// as the item's status. Without it, msgid holds a nested JSON string whose
				// outbox_id is saved into fromUid, and the status is set to 1.
				if (returnedJson.has("retcode")) {
					String retcode = returnedJson.getString("retcode");
					if (retcode != null) {
						chatItem.setStatus(Integer.parseInt(retcode));
						chatDao.updateChatItem(chatItem);
						registerUpdateListener(this);
						return;
					}
				}
				String idString = returnedJson.getString("msgid");
				JSONObject array = new JSONObject(idString);

				String endString = array.getString("outbox_id");
				chatItem.setFromUid(endString);
				chatItem.setStatus(1);
				chatDao.updateChatItem(chatItem);
				registerUpdateListener(this);
				logger.debug("audio message send success...");
			} catch (JSONException e) {
				logger.error("split json has error: ",e);
			}
		}
	}


	// The names the chat screen uses for the contact's values, read from the fields that hold
	// the chat_friend columns of the same meaning (see ChatDataManager.loadMessage).
	public String getUid() { return toUid; }
	public String getNickName() { return fromUid; }
	public String getAvatar() { return sessionId; }
	public int getIncome() { return unreadCount; }
	public int getEducation() { return itemCount; }
	public int getExtraFirst() { return totalCount; }
	public int getExtraSecond() { return pageIndex; }
	public int getAge() { return lastReadIndex; }
	public String getAgeUnit() { return lastMsg; }
	public int getHeight() { return readedCount; }
	public String getLastMessage() { return userName; }
	/** Ids of the contact's unread messages. */
	public String getLastMsgId() { return chatDao.getMsgIdsByFriend(toUid); }

	/** The contact's avatar url, stored with saveValue. */
	public String getBounceUid() { return sessionId == null ? "" : sessionId; }

	/**
	 * Keeps the avatar url in sessionId, which getAvatar and getBounceUid read, and stores it
	 * against the uid in the database.
	 */
	public void setBounceUid(String avatar, String uid) {
		this.sessionId = avatar;
		saveValue(avatar, uid);
	}

	/**
	 * getItem, removeChatItem and updateItem are other names: removeChatItem deletes the row and
	 * updateItem rewrites it.
	 */
	public ChatItem getItem(int id) { return getChatItem(id); }
	public boolean removeChatItem(ChatItem chatItem) { return hasChatItem(chatItem); }
	public void updateItem(ChatItem chatItem) { deleteChatItem(chatItem); }
}
