/*
 * The message center screen. It lists chat conversations plus up to two summary rows taken from
 * ChatDatabase: the latest normal message (todayCell) and the latest special message
 * (lastOperationCell). reloadData refreshes the count label and runs MessageCenterRefresher on a
 * new thread. requestMissingUsers either shows chatList directly or asks OwnerDataAccess, whose
 * replies go to the MessageCenterHandler, for profiles of conversations that lack a nickname.
 * applyUserInfo writes those profiles into chatList and the chat store. mergeAndShow converts
 * chatList to cells, slots the summary rows in by time and hands the result to ChatMessageAdapter.
 * Incoming-chat events trigger MessageCenterReloader on another thread; connection errors are
 * forwarded to the handler as message -1.
 */
package com.cyvaza.date.activity.center.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.chat.ChatDataManager;
import com.cyvaza.date.service.chat.ChatManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.utils.ChatNotifier;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.widget.MyListView;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenter extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener,
		com.cyvaza.date.service.event.EventListener {

	Context context;
	/* 事件管理接口 */
	private EventBus eventManager;
	private UserManager userManager;

	private OwnerDataAccess ownerData;

	private TextView countText;

	protected View noDataView;
	protected ImageView noDataIcon;
	protected TextView noDataText;
	protected Button noDataButton;
	MyListView listView;
	ChatMessageAdapter adapter;

	ChatDataManager chatManager;

	ChatDatabase dateManager;

	private MessageCell savedTodayCell;
	private MessageCell savedEarlyCell;

	private Button friendListButton;

	MessageCell todayCell;

	MessageCell lastOperationCell;
	/**
	 * log输出
	 */
	private LogSink logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Shared between the background refresher or reloader and the methods here. applyUserInfo
	 * requires it to be non-null.
	 */
	List<ChatManager> chatList = null;

	private String msgType = null;// 跳转时带来的类型

	/**
	 * Each summary cell is inserted before the first row whose sendTime is at or below its
	 * timestamp times 1000, or appended if none is. Example: timestamp "50" becomes 50000; with
	 * rows at 60000 and 40000 it lands at index 1. This keeps a newest-first order only when the
	 * input already has one. A null or non-numeric timestamp makes parseLong throw.
	 */
	void mergeAndShow(List<ChatManager> list) {
		List<MessageCell> normalMessages = convertToCells(list);

		if (todayCell != null) {
			if (normalMessages.size() != 0) {
				for (int i = 0; i < normalMessages.size(); i++) {
					if (Long.parseLong(todayCell.getTimestamp() + "000") >= normalMessages
							.get(i).getSendTime()) {
						todayCell.setTimestamp(todayCell.getTimestamp());
						normalMessages.add(i, todayCell);
						break;
					} else {
						if (i == normalMessages.size() - 1) {
							normalMessages.add(normalMessages.size(),
									todayCell);
							break;
						}
					}
				}
			} else {
				normalMessages.add(todayCell);
			}
		}
		// Runs after todayCell has been inserted, so the latest-operation cell is also compared
		// against todayCell's sendTime.
		if (lastOperationCell != null) {
			if (normalMessages.size() != 0) {
				for (int i = 0; i < normalMessages.size(); i++) {
					if (Long.parseLong(lastOperationCell.getTimestamp()
							+ "000") >= normalMessages.get(i).getSendTime()) {
						lastOperationCell.setTimestamp(lastOperationCell
								.getTimestamp());
						normalMessages.add(i, lastOperationCell);
						break;
					} else {
						if (i == normalMessages.size() - 1) {
							normalMessages.add(normalMessages.size(),
									lastOperationCell);
							break;
						}
					}
				}
			} else {
				normalMessages.add(lastOperationCell);
			}
		}
		adapter.setMessages(normalMessages);
		adapter.notifyDataSetChanged();
		// Called after the adapter has the new list, so the empty-state view reflects it.
		updateEmptyView();
	}

	/**
	 * 将ChatManager对象转换成MessageCell
	 */
	private List<MessageCell> convertToCells(List<ChatManager> chats) {
		List<MessageCell> cells = new ArrayList<MessageCell>();
		if (chats != null) {
			for (ChatManager chat : chats) {
				long chatTime = chat.getLastTime();
				String t = DateUtil.formatDateTime(chatTime);
				DateUtil.getNowDateTime();
				DateUtil.parseDate(t, "yyyy-MM-dd HH:mm:ss");

				MessageCell cell = new MessageCell();
				// The fields are reused: applyUserInfo stores the nickname in fromUid and the
				// avatar in sessionId, so they end up in nickName and location here. time carries
				// the conversation's chat count.
				cell.setUserId(chat.getToUid());
				cell.setAvatar(chat.getToUid());
				cell.setNickName(chat.getFromUid());
				cell.setTimestamp(chatTime + "");
				cell.setLocation(chat.getSessionId());
				cell.setTime(chat.getChatCount() + "");
				cell.setSubtitle(chat.getUserName());
				cell.setMessageType(1);
				cell.setSendTime(chatTime);
				cell.setMsgType(chat.draft);// 草稿暂时放这个字段传进来
				cell.setStatus(2);
				cell.setFlag(chat.getChatStatus());
				cells.add(cell);
			}
		}
		return cells;
	}

	/**
	 * 为没有聊天对象信息的消息列表去服务器提取信息
	 */
	final void requestMissingUsers() {

		chatManager.getTotalCount();
		// A null or empty chatList is passed straight to mergeAndShow. convertToCells turns null
		// into an empty list, so only the summary cells, if any, are shown.
		if (chatList == null || chatList.size() == 0) {
			mergeAndShow(chatList);
		} else {
			StringBuilder requestList = new StringBuilder();
			// Only conversations whose fromUid, which holds the nickname, is null or empty have
			// their toUid queued.
			for (ChatManager chat : chatList) {
				String username = chat.getFromUid();
				if (null == username || username.equals("")) {
					requestList.append(chat.getToUid()).append(",");
				}
			}
			// Length above 1 means at least one id and its trailing comma. The last character is
			// cut, so "a,b," becomes "a,b".
			if (requestList.length() > 1) {
				String tmp = requestList.toString().substring(0,
						requestList.length() - 1);
				// The waiting dialog is shown before the request. The reply arrives through the
				// handler given to ownerData in onCreate.
				showDialog(201);
				ownerData.getUsersInfo(tmp);
			} else {
				mergeAndShow(chatList);
			}
			updateEmptyView();

		}
	}

	/**
	 * 更新聊天消息计数
	 */
	private void updateChatCount() {
		// Both count methods write the same countText. In reloadData the date count runs second,
		// so it decides what stays visible.
		int count = chatManager.getTotalCount();
		if (count > 0) {
			countText.setVisibility(View.VISIBLE);
			countText.setText(String.format(
					getString(R.string.text_message_chat_count), count));
		} else {
			countText.setVisibility(View.GONE);
		}
	}

	final void reloadData() {
		updateChatCount();
		updateDateCount();
		// The refresher runs on a new thread each call. Overlapping calls can run concurrently
		// over the shared chatList.
		new Thread(new MessageCenterRefresher(this)).start();
	}

	private void updateDateCount() {
		int count = dateManager.getUnreadMessageCount();
		if (count > 0) {
			countText.setVisibility(View.VISIBLE);
			countText.setText(String.format(
					getString(R.string.text_message_date_count), count));
		} else {
			countText.setVisibility(View.GONE);
		}
	}

	/**
	 * Profiles are looked up by each conversation's toUid. Every conversation is saved back
	 * through chatManager, including ones with no matching profile. The method returns the same
	 * chatList instance it modified.
	 */
	protected List<ChatManager> applyUserInfo(HashMap<String, UserInfo> users) {
		for (ChatManager chat : chatList) {
			// 根据获取到的信息去更新数据库，补充个人信息
			UserInfo tmp = users.get(chat.getToUid());
			if (tmp != null) {
				chat.setFromUid(tmp.nickName);
				chat.setSessionId(tmp.avatar);
			}
			// 更新数据库里的对应条目
			chatManager.saveMessage(chat);
		}
		return chatList;
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onEvent(Object sender, String message) {
		if (message.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		} else if (message.equals("receiving_chat_message")) {
			// Each incoming chat message starts a separate reload thread.
			new Thread(new MessageCenterReloader(this)).start();
		}
	}

	/**
	 * 消息处理
	 */
	Handler handler = new MessageCenterHandler(this);

	@Override
	public void refresh() {
		// updateEmptyView here sees the adapter's current rows, because reloadData's thread fills
		// the list later.
		reloadData();
		updateEmptyView();
	}

	/**
	 * 下拉刷新监听
	 */
	private MyListView.OnRefreshListener refreshListener = new MessageCenterRefreshListener(
			this);

	@Override
	protected void initView() {
		countText = (TextView) findViewById(R.id.text_message_count);

		adapter = new ChatMessageAdapter(this);
		listView = (MyListView) findViewById(R.id.message_chat_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setonRefreshListener(refreshListener);
		listView.setOnScrollListener(this);

		noDataView = findViewById(R.id.view_no_data_tip);
		noDataIcon = (ImageView) noDataView.findViewById(R.id.icon_tip);
		noDataIcon.setBackgroundResource(R.drawable.icon_tip_date_ta);
		noDataText = (TextView) noDataView.findViewById(R.id.text_tip);
		noDataButton = (Button) noDataView.findViewById(R.id.button_tip);
		noDataButton.setText(R.string.text_button_date);

		friendListButton = (Button) findViewById(R.id.btn_friend_list);
	}

	@Override
	protected void initListener() {
		noDataButton.setOnClickListener(this);
		friendListButton.setOnClickListener(this);
	}

	/**
	 * 空列表显示
	 */
	public void updateEmptyView() {
		// When empty, the icon, button label and tip text are reset each time so the empty view
		// always shows the date prompt.
		if (adapter.getCount() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			noDataIcon.setImageResource(R.drawable.icon_tip_date_ta);
			noDataButton.setText(R.string.text_button_date);
			noDataText.setText(R.string.tip_date_ta);
		} else {
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建““今日先恋消息””
	 */
	public MessageCell buildTodayCell() {
		// Null when the database has no normal message; mergeAndShow then skips this row. The
		// count is stored in time as a string.
		MessageCell cell = dateManager.getLastNormalMessage();
		if (cell != null) {
			// 使用time字段来记录消息总数
			cell.setTime(dateManager.getNormalMessageCount() + "");
			cell.setMessageType(1);
			cell.setStatus(0);
		}
		return cell;
	}

	/**
	 * 创建""最新缘份事件消息””
	 */
	public MessageCell buildLastOperationCell() {
		MessageCell cell = dateManager.getLastSpecialMessage();

		if (cell != null) {
			// Falls back to a fixed label when the stored cell has no nickname. The title tail is
			// always appended to the subtitle.
			if (TextUtils.isEmpty(cell.getNickName())) {
				cell.setNickName(getString(R.string.text_message_fate));
			}
			cell.setSubtitle(cell.getSubtitle()
					+ getString(R.string.text_message_title_tail));
	
			// 使用time字段来记录消息总数
			cell.setTime(dateManager.getSpecialMessageCount() + "");
			cell.setMessageType(1);
			cell.setStatus(1);
			logger.info("queryLastOperationMessage  cell.getTime() === "+ cell.getTimestamp());
		}
		return cell;
	}

	private AdapterView.OnItemClickListener itemClickListener = new MessageItemClickListener(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request 1001 returning result code 5001 reloads the list; any other result leaves
		// it unchanged.
		if (requestCode == 1001 && resultCode == 5001) {
			refresh();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_tip:
			// Fires the "foward_date_ta" topic on the event bus for whichever listener handles it.
			// Nothing else happens on this screen.
			ServiceManager.getInstance(context).getErrorReporter()
					.dispatch(this, "foward_date_ta");
			break;
		case R.id.btn_friend_list:
			Intent intent = new Intent(context, FriendList.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_message);
		context = this;
		// The services must be fetched before dateManager. ChatDatabase is opened per current
		// user, so getCurrentUser must return a user at this point.
		eventManager = ServiceManager.getInstance(context).getErrorReporter();
		userManager = ServiceManager.getInstance(context).getAccountManager();
		chatManager = ServiceManager.getInstance(context).getChatSession();
		dateManager = ChatDatabase.getInstance(context, userManager
				.getCurrentUser().userId);
		ownerData = new OwnerDataAccess(context);
		ownerData.setUiHandler(handler);
		msgType = getIntent().getStringExtra("msgType");

		initView();
		initListener();
		// Registered here and removed in onDestroy, so incoming chats trigger reloads even while
		// the screen is paused.
		eventManager.addListener(this,
				"receiving_chat_message");

		// 获取今天的最新消息
		todayCell = buildTodayCell();

		// 获取最新缘份消息
		lastOperationCell = buildLastOperationCell();

		updateChatCount();

		// 填充数据到列表中
		if (adapter.getCount() <= 0) {
			// Dialog 201 is created by onCreateDialog as the waiting dialog before the background
			// reload starts.
			showDialog(201);
			reloadData();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 201:
			// 201 is the single id used both for the initial load and for the profile request in
			// requestMissingUsers.
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		eventManager.removeListener(this,
				"receiving_chat_message");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen clears pending chat notifications.
		ChatNotifier.getInstance().clear();
		eventManager
				.removeListener(this, "com.cyvaza.date.http.ConnectionError");

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedTodayCell = savedInstanceState.getParcelable("todayCell");
		savedEarlyCell = savedInstanceState.getParcelable("earlyCell");
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventManager
				.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("todayCell", savedTodayCell);
		outState.putParcelable("earlyCell", savedEarlyCell);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		((MyListView) view).setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
