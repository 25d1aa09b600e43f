/*
 * Routes chat protocols that arrive on the socket under key "101" down one of two paths. Messages
 * this user sent are confirmed in the database and in the in-memory session. Messages from others
 * are stored, handed to their session and acknowledged over HTTP. The handler also passes
 * connection-state changes on to registered listeners, and on the connection-failed state it
 * re-marks pending items in every cached session. register must run first, because both paths read
 * the Context it stores.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;

import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.chat.ChatDataManager;
import com.cyvaza.date.service.chat.ChatEventDispatcher;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.chat.ChatListItem;
import com.cyvaza.date.service.chat.ChatManager;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.socket.protocol.ChatProtocol;
import com.cyvaza.date.service.socket.protocol.Protocol;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ChatHandler implements ResponseListener, ProtocolListener {

	/**
	 * Changed and iterated only inside the synchronized methods of this class, so showTypeOneTip
	 * never walks the list while addListener or removeListener changes it.
	 */
	protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
	protected Context context;
	/**
	 * Holds the last state seen by showTypeOneTip. It is null until the first state arrives and is
	 * replayed to each listener added later.
	 */
	protected volatile String connectionState;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	public void register(Context context, SocketClient socketService) {
		this.context = context;

		// The contains check keeps repeated register calls from adding this handler twice under
		// the same key.
		if (socketService.listeners.contains("101", this) == false) {
			socketService.registerListener("101", this);
		}
	}

	public synchronized void addListener(ProtocolListener listener) {
		listeners.add(listener);
		// A new listener gets the current state at once, which is null if no state change has been
		// seen yet.
		listener.showTypeOneTip(connectionState);
	}

	public synchronized void removeListener(ProtocolListener listener) {
		listeners.remove(listener);
	}

	public void addProtocolListener(ProtocolListener listener) {
		addListener(listener);
	}

	public void removeProtocolListener(ProtocolListener listener) {
		removeListener(listener);
	}

	public void onChatSent(ChatProtocol chatProtocol) {
		logger.debug("chat message send success...");
		UserInfo userInfo = ServiceManager.getInstance(context).getAccountManager().getCurrentUser();
		// Without a logged-in user there is no per-user database to update, so nothing changes at
		// all.
		if (userInfo == null) {
			return;
		}
		//更新聊天消失内容
		ChatDatabase.getInstance(context,userInfo.userId).updateChatItemFromProtocol(chatProtocol);
		
		//更新聊天列表内容
		ChatDatabase.getInstance(context,userInfo.userId).updateLastMessage(chatProtocol.getToUid(),chatProtocol.getChatmsg(),chatProtocol.getDistance(),chatProtocol.getContentType(),chatProtocol.getMsgId());
		
		
		// The database rows are already updated at this point, so a session that isn't loaded only
		// skips the in-memory and listener update.
		ChatDataManager mChatTempDataManager = ServiceManager.getInstance(context).getChatSession();
		ChatManager session = mChatTempDataManager.loadMessage(chatProtocol.getToUid());
		if (session == null) {
			return;
		}

		ChatItem item = session.getChatItem(chatProtocol.getKeyId());

		// The item is looked up by the protocol's key id. An unknown id leaves the session
		// untouched and dispatches no event.
		if (item != null) {
			item.setStatus(chatProtocol.getMsgStatus());
			item.setSequence(1);
			session.deleteChatItem(item);
			mChatTempDataManager.getDispatcher().notifyMessage(session, ChatManager.chatItemUpdateEvent);
		}
	}

	public void onChatReceived(ChatProtocol chatProtocol) {
		ChatItem chatItem = NotificationHelper.toChatItem(chatProtocol);
		
		ChatDataManager mChatTempDataManager = ServiceManager.getInstance(context).getChatSession();
		ChatManager session = mChatTempDataManager.loadMessage(chatProtocol.getFromUid());
		if (session == null) {
			ChatListItem contact = new ChatListItem();
			contact.contactUid = chatProtocol.getFromUid();
			// A sender with no loaded session gets a new one, built from a bare contact that holds
			// only their uid.
			session = (ChatManager) mChatTempDataManager.buildMessage(contact, new Date().toLocaleString());
		}
        
		//插入
		chatItem.setMsgId(String.valueOf(System.currentTimeMillis()));
		// Before saving, the item's message id is replaced with the local time in milliseconds.
		// The returned row id is cast to int and becomes the local id.
		long id = session.saveChatItem(chatItem,context);
        chatItem.setLocalId((int)id);
        
		//聊天处理
		session.onChatReceived(chatItem, context, chatProtocol);
		
		// The acknowledgment GET carries the server's message id, not the local one set above,
		// e.g. "msgIds=42&msgType=0". Its reply reaches onReponse, which ignores it.
		String msgType = "0";
		StringBuilder params = new StringBuilder();
		params.append("msgIds=").append(chatProtocol.getMsgId()).append("&msgType=").append(msgType);

		ServiceManager.getInstance(context)
		.getHttpRequester()
		.request(this,
				new String[]{"chat_setDeliveried?", params.
						toString()},
			"REQUEST_TYPE_DATA",
			"SERVER_TYPE_NORMAL",
			"GET");
	}

	@Override
	public void onProtocol(Protocol protocol) {
		// Every protocol delivered here must be a ChatProtocol, because any other type throws
		// ClassCastException. A null msgType takes the received path.
		ChatProtocol chatProtocol = (ChatProtocol) protocol;
		if (chatProtocol.getMsgType() != null && chatProtocol.getMsgType().equals("selfMsg")) {
			onChatSent(chatProtocol);
		} else {
			onChatReceived(chatProtocol);
		}
	}

	@Override
	public synchronized void showTypeOneTip(String state) {
		connectionState = state;
		for(ProtocolListener listener: listeners){
			listener.showTypeOneTip(connectionState);
		}
		// When the state is the connection-failed constant, each cached session is told the state,
		// its items with status 1000 are set to 1001, and one update event per session is
		// dispatched even if no item changed.
		if(connectionState == "com.cyvaza.service.socket.SocketService.connection_failed"){
			ChatDataManager mChatTempDataManager = ServiceManager.getInstance(context).getChatSession();
			ChatEventDispatcher dispatcher = mChatTempDataManager.getDispatcher();
			List<ChatManager> caches = mChatTempDataManager.getCachedMessages();
			if(null != caches){
				for(int i=0;i<caches.size();i++){
					ChatManager session = caches.get(i);
					session.showTypeOneTip(connectionState);
					
					List chatItems = session.getChatItems();
					
					// messages still sending are marked as failed
					for(int i1=0;i1<chatItems.size();i1++){
						ChatItem item = (ChatItem) chatItems.get(i1);
						if(item.getStatus() == 1000){
							item.setStatus(1001);
							session.deleteChatItem(item);
						}
					}
					dispatcher.notifyMessage(session, ChatManager.chatItemUpdateEvent);
				}
				
			}
			
		
		}
	}

	/**
	 * HTTP replies to the delivery acknowledgment arrive here and are dropped.
	 */
	@Override
	public void onReponse(Object response, String flag) {
	}

}
