/*
 * Shows either the system message list (msgType 0) or an operation message list (msgType 1),
 * opened with the type and the newest message's read status. onCreate opens the per-user chat
 * database and gives MessageListHandler to the data access as its UI handler. When that status is
 * 0 it starts a MarkReadThread, then shows waiting dialog 201 and runs LoadMessagesTask on a new
 * thread. AddDayMessage converts MessageTable rows into MessageCell rows for SystemMessageAdapter.
 * Dialog 234 is a menu whose choice goes to DeleteConfirmListener, and it is rebuilt on each
 * showing.
 */
package com.cyvaza.date.activity.center.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.db.schema.MessageTable;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.utils.ChatNotifier;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.widget.MyListView;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.ArrayList;
import java.util.List;

public class MessageListContext extends BaseActivity implements OnClickListener,
		OnScrollListener {

	private EventBus user;
	private UserManager loginInfo;
	private Context context;
	ChatDatabase messageManager;
	MyListView listView;
	SystemMessageAdapter adapter;
	int pageSize = 20;
	int pageNo = 0;
	boolean loading = false;
	int msgType;
	int pendingCount;
	/**
	 * Created with the field, so it already exists when onCreate hands it to the data access.
	 */
	Handler handler = new MessageListHandler(this);

	private RelativeLayout backLayout;
	private TextView titleView;

	/**
	 * Runs a MarkReadThread for this type on its own thread; onCreate does not wait for it.
	 */
	private void loadMessages(int msgType) {
		new MarkReadThread(this, msgType).start();
	}

	private MyListView.OnRefreshListener refreshListener = new RefreshListener(this);

	private SystemMessageAdapter.ItemLongClickListener adapterListener = new ShowDeleteDialogListener(this);
	List<MessageTable> messages = new ArrayList<MessageTable>();

	/**
	 * Replaces the adapter's rows rather than appending, so each call must pass the full set.
	 */
	void AddDayMessage(List<MessageTable> messages) {
		adapter.setMessages(buildCells(messages));
		adapter.notifyDataSetChanged();
	}

	OwnerDataAccess dataAccess;

	// 主数据池数据添加到列表
	private List<MessageCell> buildCells(List<MessageTable> ms) {
		List<MessageCell> cells = new ArrayList<MessageCell>();

		for (MessageTable m : ms) {
			// createdAt is in seconds, so it is multiplied by 1000 before formatting; 1 becomes
			// 1000 ms.
			String date = DateUtil.formatDateTime(Long.valueOf(m.getCreatedAt())
					.longValue()*1000);
			String now = DateUtil.getNowDateTime();
			String time;
			java.util.Date d = DateUtil.parseDate(date,
					"yyyy-MM-dd HH:mm:ss");
			if (DateUtil.isSameDay(date, now)) {
				time = date.substring(10);
			} else {
				time = DateUtil.formatDate(d, "yyyy-MM-dd HH:mm:ss");
			}
			// Fields are stored under other names: the row id goes to userId, the message id to
			// title, the uid to avatar, the avatar to location, the message type to extra, the
			// distance to msgType and the go value to mid.
			MessageCell message = new MessageCell();
			message.setUserId(m.getId() + "");
			message.setTitle(m.getMsgId());
			message.setAvatar(m.getUid());
			message.setContent(m.getMessage());
			message.setSubtitle(m.getTitle());
			message.setNickName(m.getNickname());
			message.setTimestamp(date);
			message.setLocation(m.getAvatar());
			// Every cell built here has message type 1.
			message.setMessageType(1);
			message.setExtra(m.getMsgType());
			message.setRemark(m.getMGId());
			// The read status string is parsed into messageCount; a non-numeric value throws
			// NumberFormatException.
			message.setMessageCount(Integer.valueOf(m.getReadStatus())
					.intValue());
			message.setMsgType(m.getDistance());
			message.setMid(m.getGo());
			cells.add(message);
		}

		return cells;
	}


	
	/**
	 * Starts a new thread on each call, so LoadMessagesTask runs off the UI thread.
	 */
	final void startBackgroundLoad() {
		
			Thread loadThread = new Thread(new LoadMessagesTask(this));
			loadThread.start();		
		
	}

	

	@Override
	protected void initView() {
		this.adapter = new SystemMessageAdapter(MessageListContext.this);
		this.adapter.setItemLongClickListener(this.adapterListener);
		// The adapter mode comes from msgType, so msgType must be read from the intent before
		// initView runs, as onCreate does.
		this.adapter.setMode(this.msgType);
		this.listView = ((MyListView) findViewById(R.id.system_message__list));
		this.listView.setAdapter(this.adapter);
		this.listView.setonRefreshListener(this.refreshListener);
		// The activity is its own scroll listener so the list learns its first visible row.
		this.listView.setOnScrollListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		titleView = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void initListener() {
		// Valid only after initView has found backLayout.
		backLayout.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.push(this);
		context = this;
		setContentView(R.layout.activity_owner_system_message);

		this.user = ServiceManager.getInstance(context).getErrorReporter();

		loginInfo = ServiceManager.getInstance(context).getAccountManager();

		// The chat database is opened for the current user's id, so a signed-in user is required
		// here.
		messageManager = ChatDatabase.getInstance(context, loginInfo
				.getCurrentUser().userId);

		dataAccess = new OwnerDataAccess(context);
		dataAccess.setUiHandler(handler);

		Intent intent = getIntent();

		msgType = intent.getIntExtra("msgType", 0);
		// The newest message's read status decides marking: 0 starts a MarkReadThread, any other
		// value skips it.
		if (msgType == 0) {
			String lastSysMsgId = intent.getStringExtra("lastSysMsgId");
			int lastSysMsgReadStatus = intent.getIntExtra(
					"lastSysMsgReadStatus", 0);
			if (lastSysMsgReadStatus == 0) {
				loadMessages(msgType);
			}
		} else {
			// Any type other than 0 reads the operation message extras.
			String lastOperationMsgId = intent
					.getStringExtra("lastOperationMsgId");
			int lastOperationMsgReadStatus = intent.getIntExtra(
					"lastOperationMsgReadStatus", 0);
			if (lastOperationMsgReadStatus == 0) {
				loadMessages(msgType);
			}
		}
		initView();
		initListener();
		// Only operation lists use the passed nickname as the title.
		if (msgType == 1) {
			String nickName = intent.getStringExtra("nickName");// 获取昵称
			titleView.setText(nickName);
		}

		// Waiting dialog 201 is shown before the background load starts.
		showDialog(201);
		

		startBackgroundLoad();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 201:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		case 234:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Menu entries come from menu_system_message, and the chosen index goes to
			// DeleteConfirmListener.
			String[] items = MessageListContext.this.getResources()
					.getStringArray(R.array.menu_system_message);

			builder.setTitle(R.string.text_msg).setItems(items,
					new DeleteConfirmListener(this));

			AlertDialog alertDialog = builder.create();
			dialog = alertDialog;
			// A touch outside cancels the menu without choosing an entry.
			alertDialog.setCanceledOnTouchOutside(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the push in onCreate.
		ActivityStack.remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels all notifications shown through ChatNotifier.
		ChatNotifier.getInstance().cancelAll();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 234:
			// Removing the managed dialog makes the next showDialog(234) build it again through
			// onCreateDialog.
			removeDialog(id);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_bt_back:
			finish();
			break;

		default:
			break;
		}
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
