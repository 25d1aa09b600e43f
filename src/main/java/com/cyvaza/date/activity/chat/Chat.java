/*
 * Runs the screen for one chat conversation. It loads the contact and recent history from the chat
 * session, shows them through ChatListAdapter, and sends text and image messages. Images picked in
 * the album are queued in pendingImagePaths and shown at once as placeholder rows, then uploaded
 * through ownerDataAccess, which reports to the same handler. Status 1000 marks a message being
 * sent and 1001 a failed one, and the resend, delete and shutdown paths all key on these two
 * codes. Session, socket and network callbacks do no UI work themselves: they only post numbered
 * messages to the handler.
 */
package com.cyvaza.date.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.photoalbum.PhotoAlbumActivity;
import com.cyvaza.date.chat.adapter.ChatListAdapter;
import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.chat.ChatUtils;
import com.cyvaza.date.entity.chat.EmojiItemClickListener;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.chat.ChatListItem;
import com.cyvaza.date.service.chat.ChatManager;
import com.cyvaza.date.service.chat.ChatSessionListener;
import com.cyvaza.date.service.chat.EmojiManager;
import com.cyvaza.date.service.chat.EventDispatcher;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.socket.SocketListener;
import com.cyvaza.date.service.socket.protocol.Protocol;
import com.cyvaza.date.service.socket.protocol.SetChatReadedProtocol;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.ChatNotifier;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.MyListView;
import com.cyvaza.date.widget.dialog.BlackTipDialog;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.dialog.EmojiDialog;
import com.cyvaza.date.widget.dialog.ReadToDestroyTipDialog;
import com.cyvaza.date.widget.popupwindow.MoreMenuPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListenerForSelfCenter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天详细
 */
@SuppressLint("HandlerLeak")
public class Chat extends BaseActivity implements
		View.OnClickListener,
		AbsListView.OnScrollListener,
		ChatListAdapter.OnItemClickListener,
		EmojiItemClickListener,
		EventListener,
		ChatSessionListener,
		SocketListener,
		MyListView.OnRefreshListener,
		OnItemSelectedListenerForSelfCenter {

	LogSink logger = LoggerFactory.getLogger(getClass());
	
	/** 数据列表 */
	ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
	/** 当前聊天的UID */
	String chatUid = "";
	/** 聊天用户性别 */
	private String sex = "";
	/** 对方的昵称 */
	String nickName = "";
	/** 当前聊天用户头像URL */
	String headUrl = "";
	/** 通知进入是否已读 */
	private boolean isReaded = false;
	/** 是否是在当前聊天页面 */
	private boolean isActive = true;
	/** 当前聊天对象的实体 */
	ChatListItem chatListItem;
	/** 记录是否是从推送消息进入 */
	private boolean isFromPush;

	/** 网络状态监听者 */
	private EventBus networkListener;
	/** 是否有网络 */
	boolean isNetworkOk = true;

	/** 聊天Adapter */
	ChatListAdapter chatAdapter;

	/** 当前聊天的Session */
	ChatManager chatSession;
	/** 数据访问层 */
	OwnerDataAccess ownerDataAccess;
	/** 是否需要手动建立一个ChatSession */
	private boolean needCreateSession = false;

	// 记录ChatItem显示的最新时间
	/** 上次显示的时间 毫秒单位 */
	private long lastShowTimeMillis = 0;
	/** 早先显示的时间 毫秒单位 */
	private long firstItemTimeMillis = 0;
	/** 时间显示在ChatItem上面的最小间隔 毫秒单位 */
	private long timeIntervalMillis = 5 * 60 * 1000;

	/**
	 * Stays -1 until loadContact copies the contact's black state; it is passed to showTip on
	 * every click.
	 */
	int pendingCount = -1;
	/** 是否开启阅后即焚模式 */
	private boolean readMode = false;
	/**
	 * Set to this in onCreate before anything else runs; used as the Context for toasts, dialogs,
	 * the database and ServiceManager.
	 */
	Activity activity;

	/** 记录图片消息在列表中的位置 */
	LinkedList<Integer> imageIndexes = new LinkedList<Integer>();
	LinkedList<Integer> pendingIndexes = new LinkedList<Integer>();
	/** 记录待上传的图像路径 */
	LinkedList<String> pendingImagePaths = new LinkedList<String>();

	/** 压缩后的图片地址 */
	private String compressedUrl;

	/** 返回 */
	private RelativeLayout backLayout;
	/** 对象名称 */
	private TextView titleView;
	/** 聊天列表 */
	MyListView listView;

	/** 更多功能底部panel */
	LinearLayout moreFunctionLayout;
	/** 发送图片 */
	private ImageView sendImageIcon;
	/** 阅后即焚 */
	private ImageView readModeIcon;
	/** 发送图片 */
	private TextView sendImageText;
	/** 阅后即焚文本 */
	private TextView readModeText;
	/** 上传图片时是否为阅后即焚模式 */
	private boolean readModeOn;
	/** 来源 */
	String source;

	/** 输入框 */
	private EditText messageInput;
	/** 发送按钮 */
	Button sendButton;
	/** 增加图片 */
	Button addButton;
	/** 表情 */
	private ImageView expressionIcon;

	/** 是否可以发送，图片上传中为false */
	boolean canSendText = true;
	/** 长按Item的position */
	int selectedIndex;
	/** item is selected */
	ChatItem selectedItem;
	/** 剪贴板引用 */
	ClipboardManager clipboardManager;
	/** 右上角按钮：更多然后弹出拉黑和举报 */
	private Button doButton;
	UserInfo userProfile;
	/** 当前用户实体 */
	private UserInfo currentUser;

	/**
	 * Built in initView from OptionCellHelper's chat options; the choice the user picks comes back
	 * through onChangeValue.
	 */
	private MoreMenuPopWindow morePopWindow;

	/** handler处理事件 */
	private Handler handler = new ChatHandler(this);

	/** on item long click listener */
	private ChatListAdapter.OnItemLongClickListener adapterListener = new ChatItemClickListener(
			this);

	int timeoutCount = 0;
	/**键盘是否显示**/
	boolean keyboardShowing = false;

	/**
	 * 发送一条消息
	 * 
	 * @param item
	 */
	final void resendItem(ChatItem item) {
		// Sends through the current session without changing the list or the item's status;
		// chatSession must already be non-null.
		chatSession.sendChatItem(item, activity);

	}

	/**
	 * 用上传结果填充图片消息的URL和fid，阅后即焚图片使用压缩图地址
	 * @param fileInfo
	 * @param item
	 */
	ChatItem buildReadyItem(JSONObject fileInfo, ChatItem item) {
		// fileInfo is the upload response: its url becomes both the fsk and the default display
		// URL, and its fid the file id.
		String afsk = JsonUtils.getJsonString(fileInfo, "url");
		String afid = JsonUtils.getJsonString(fileInfo, "fid");
		item.setFsk(afsk);
		item.setFid(afid);
		item.setImageUrl(afsk);
		
		// Read-to-destroy images (type 2) get the compressed address as their display URL instead.
		if (item.getImageType() == 2)
		{
			// The cut is at the last dot, so the url must contain one. Example: .../abc.jpg
			// becomes .../abc_mosc_w.jpg. The result is also kept in compressedUrl.
			int lastIndex = afsk.lastIndexOf(".");
			compressedUrl = afsk.substring(0,lastIndex).concat("_mosc_w.jpg");
			item.setImageUrl(compressedUrl);
		}		
		return item;
	}

	/**
	 * 立即发送一条消息 mimeType="text/plain" OR mimeType="image/jpeg"
	 * 
	 * @param mimeType
	 * @param picPath
	 */
	private void sendMessage(String mimeType, String picPath) {

		// A conversation with no stored session opens one here, on its first send. When the screen
		// was entered from a push, loadContact has already opened it.
		if (needCreateSession) {
			if (!isFromPush) {
				chatSession = (ChatManager) ServiceManager
						.getInstance(activity)
						.getChatSession()
						.openNewChat(chatListItem,
								System.currentTimeMillis() + "");
				needCreateSession = false;
			}
		}

		// 如果是文本的判断是否为空
		String message = "";
		// Only text reads the input field; an empty message shows a toast and nothing is built or
		// sent.
		if (!mimeType.equals("image/jpeg")) {
			message = messageInput.getText().toString();
			if (StringUtils.isEmpty(message)) {
				ToastUtils.show(activity,
						getString(R.string.chat_msg_is_null));
				return;
			}
		}

		// The time is the current epoch milliseconds as a string, which markShowTime and
		// loadHistory later parse as a long. Read state 0 and "selfMsg" mark it as an unread
		// message of our own.
		ChatItem newItem = new ChatItem();
		newItem.setUid(chatUid);
		newItem.setTime(String.valueOf(System.currentTimeMillis()));
		newItem.setMimeType(mimeType);
		newItem.setMsgFrom("selfMsg");
		newItem.setReadState(0);
		if (mimeType.equals("image/jpeg")) {
			// 图片本地路径url先加上
			newItem.setChatMsg("[图片]");

			// The local path is kept so that resendMessage can upload the file again if the first
			// upload fails. Read mode gives image type 2; otherwise the type is 1.
			newItem.setLocalPath(picPath);

			if (readMode) {

				newItem.setImageType(2);

			} else {

				newItem.setImageType(1);

			}

		}
		// 文字
		else {
			newItem.setChatMsg(message);
		}

		// 网络异常时，显示失败
		if (isNetworkOk) {
			// 1000 means in flight; with no network the item starts at 1001, failed, so the row
			// can be resent later from the long-press menu.
			newItem.setStatus(1000);
		} else {
			newItem.setStatus(1001);
			ToastUtils.show(activity,
					getString(R.string.chat_net_work_error));
		}
		// Images are only appended to the list here and are sent after their upload returns; text
		// is sent and appended in one step. With no session, nothing is shown at all.
		if (chatSession != null) {
			if (mimeType.equals("image/jpeg")) {
				appendItem(newItem);
				

			} else {
				
				showSentItem(newItem, true);
				
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param picPath
	 *            图片路径
	 */
	void uploadThumbnail(String picPath) {
		// The upload flag is 1 when the batch was picked in read mode (readModeOn) and 0
		// otherwise; a path with no loadable stream is skipped silently.
		InputStream is = ImageUtils.loadCompressedStream(picPath);
		if (is != null) {
			if (readModeOn) {
				ownerDataAccess.uploadFile("0", is, 1);
			} else {
				ownerDataAccess.uploadFile("0", is, 0);
			}
		}
	}

	/**
	 * 重发时上传图片
	 * 
	 * @param picPath
	 *            图片路径
	 * @param type
	 *            图片类型，2为阅后即焚图片
	 */
	private void uploadImage(String picPath, int type) {
		// Used by the resend path. The flag comes from the item's own image type rather than the
		// current read mode, so a resent image keeps the mode it was created with.
		InputStream is = ImageUtils.loadCompressedStream(picPath);
		if (is != null) {
			if (type == 2) {
				ownerDataAccess.uploadFileForResend("0", is, 1);
			} else {
				ownerDataAccess.uploadFileForResend("0", is, 0);
			}
		} else {
			Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 将项目添加到列表中
	 * 
	 * @param itemToAdd
	 */
	private void appendItem(ChatItem itemToAdd) {
		// Items without a local id (0) are first written to the per-user chat database, and the
		// returned row id is stored. onSessionChanged, onRefresh and loadNewMessages rely on these
		// ids.
		if (itemToAdd.getId() == 0) {
			ChatDatabase db = ChatDatabase.getInstance(activity,
					currentUser.userId);
			long insertChatItem = db.insertChatItem(itemToAdd);

			// 保存本地ID
			itemToAdd.setId((int) insertChatItem);
		}

		// 在要显示的项目上设置显示时间属性
		markShowTime(itemToAdd);
		// The index recorded is the list size before the add, i.e. the row the image is about to
		// occupy; with 3 rows shown the new image gets index 3.
		if (itemToAdd.getMimeType().equals("image/jpeg")) {
			imageIndexes.add(chatItems.size());
		}

		// 更新列表
		chatItems.add(itemToAdd);
		chatAdapter.updateItems(chatItems, headUrl);
		chatAdapter.notifyDataSetChanged();


		// The list scrolls to the newest row only when it holds more than 10 rows; with 10 or
		// fewer the position is left as is.
		if (listView.getAdapter().getCount() > 10) {
			listView.setSelection(listView.getAdapter().getCount() - 1);
		}

	}

	/**
	 * 加载聊天对象和聊天记录
	 */
	private void loadChatData() {

		// openChat gives the stored session for this uid. If there is none, or it has no
		// friendInfo, the waiting dialog is shown and the user info is requested instead.
		ServiceManager service = ServiceManager.getInstance(getApplicationContext());
		chatSession = service.getChatSession().openChat(chatUid);

		if (chatSession != null && chatSession.friendInfo != null) {
			
			// 获取用户的头像
			ownerDataAccess.getUserAvatar(chatUid);
			// 是否在封禁列表中
			loadBlackRelation();

			// The session's contact data is copied into a ChatListItem. Here lastMsgId carries the
			// nickname and time carries the avatar URL; the title and headUrl read them back from
			// those fields.
			ChatListItem itemFriend = new ChatListItem();
			itemFriend.contactUid = chatSession.getUid();
			itemFriend.lastMsgId = chatSession.getNickName();
			if (StringUtils.isEmpty(nickName)) {
				nickName = itemFriend.lastMsgId;
			}
			itemFriend.type = chatSession.getAge();
			itemFriend.lastContent = chatSession.getAgeUnit();
			itemFriend.count = chatSession.getHeight();
			itemFriend.sortIndex = chatSession.getExtraFirst();
			itemFriend.flag = chatSession.getExtraSecond();
			itemFriend.level = chatSession.getEducation();
			itemFriend.priority = chatSession.getIncome();
			itemFriend.time = chatSession.getAvatar();
			itemFriend.title = chatSession.getLastMessage();
			itemFriend.readStatus = chatSession.getUnreadCount();
			headUrl = itemFriend.time;
			this.chatListItem = itemFriend;
			chatAdapter.setChatListItem(itemFriend);
			
			titleView.setText(String.format(
					getString(R.string.chat_title_msg), itemFriend.lastMsgId));

			// 首次设置已读
			setChatReaded();
			
			refreshList();

			// isReaded comes from the intent. When it is set, the session's last message is also
			// reported as read to the server.
			if (isReaded) {
				ownerDataAccess.setMsgReaded(chatSession.getLastMsgId(), "0");
			}

		} else {
			// 201 is the waiting dialog in onCreateDialog.
			showDialog(201);
			ownerDataAccess.getUserInfo(chatUid);
		}

	}

	/**
	 * 设置已读
	 */
	private void setChatReaded() {
		// The string that getContent returns for the contact's uid is sent in a
		// SetChatReadedProtocol over the socket. chatListItem must be set before this runs.
		String uids = ServiceManager.getInstance(activity)
				.getChatSession().getContent(chatListItem.contactUid);
		SetChatReadedProtocol sendReaded = new SetChatReadedProtocol();
		sendReaded.setReadedUids(activity, uids,
				"Normal");
		ServiceManager.getInstance(activity).getSocketManager()
				.sendProtocol(sendReaded);
	}

	/**
	 * This only restyles the panel in red and stores the readMode field. The caller must flip
	 * readMode first, as onClick does, or the old value is saved.
	 */
	private void openReadMode() {
		sendImageIcon.setImageResource(R.drawable.selector_chat_pic_red);
		readModeIcon
				.setImageResource(R.drawable.selector_chat_pic_read_mode_red);
		readModeText.setText(R.string.chat_close_read_mode);
		readModeText.setTextColor(Color.rgb(228, 79, 6));
		sendImageText.setTextColor(Color.rgb(228, 79, 6));
		// save read mode
		AppPreferences.setChatReadMode(readMode);
	}

	/**
	 * This is the grey counterpart of openReadMode, with the same rule: readMode must already be
	 * false when this runs.
	 */
	private void closeReadMode() {
		sendImageIcon.setImageResource(R.drawable.selector_chat_pic);
		readModeIcon.setImageResource(R.drawable.selector_chat_pic_read_mode);
		readModeText.setText(R.string.chat_open_read_mode);
		readModeText.setTextColor(Color.rgb(153, 153, 153));
		sendImageText.setTextColor(Color.rgb(153, 153, 153));
		// save read mode
		AppPreferences.setChatReadMode(readMode);
	}

	/**
	 * 上传下一个图像
	 */
	final void uploadNextImage() {
		// 取出队列头的图片路径
		String lastImagePathPopped = pendingImagePaths.pop();
		// 加载压缩流
		InputStream is = ImageUtils.loadCompressedStream(lastImagePathPopped);
		// pop throws on an empty queue, so callers must queue at least one path first. A path
		// whose compressed stream cannot be loaded is dropped without any upload.
		if (is != null) {
			if (readModeOn) {
				ownerDataAccess.uploadFile("0", is, 1);
			} else {
				ownerDataAccess.uploadFile("0", is, 0);
			}
		}
	}

	/**
	 * Each toggle swaps the add button's icon to match whether the more-function panel is open.
	 */
	final void toggleMoreFunction() {
		if (moreFunctionLayout.getVisibility() == View.GONE) {
			addButton
					.setBackgroundResource(R.drawable.selector_chat_close_more_function);
			moreFunctionLayout.setVisibility(View.VISIBLE);
		} else {
			addButton.setBackgroundResource(R.drawable.selector_chat_more_function);
			moreFunctionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts on the row chosen by long press, at selectedIndex in the adapter.
	 */
	final void resendMessage() {

		// 修改UI
		ChatItem sentItem = (ChatItem) chatAdapter.getItem(selectedIndex);
		
		// The status is set both on the adapter's list entry and on the fetched item before the
		// rows are redrawn.
		if (isNetworkOk) {
			// 修改UI
			chatAdapter.getChatItems().get(selectedIndex).setStatus(1000);
			sentItem.setStatus(1000);
		} else {
			// 修改UI
			chatAdapter.getChatItems().get(selectedIndex).setStatus(1001);
			sentItem.setStatus(1001);
			ToastUtils.show(activity,
					getString(R.string.chat_net_work_error));
		}
		chatAdapter.notifyDataSetChanged();

		// An image with neither URL nor fid never finished uploading, so its local file is
		// uploaded again and text sending is blocked meanwhile. Otherwise only the message is
		// re-sent. Text goes through resendChatItem instead of sendChatItem.
		if (sentItem.getMimeType().equals("image/jpeg")) {
			if (StringUtils.isEmpty(sentItem.getImageUrl())
					&& StringUtils.isEmpty(sentItem.getFid())) {
				// 图片没上传上去，重新上传
				canSendText = false;
				uploadImage(sentItem.getLocalPath(), sentItem.getImageType());
			} else {
				chatSession.sendChatItem(sentItem, activity);
			}
		} else {
			chatSession.resendChatItem(sentItem, activity);
		}

	}

	/**
	 * 清除通知
	 */
	private void clearChatNotice() {
		// chatListItem must be set; the unread count is cleared for its contact uid.
		ServiceManager.getInstance(getApplicationContext()).getChatSession()
				.clearUnread(chatListItem.contactUid);
	}

	/**
	 * Removes selectedItem from the session, then removes the row at selectedIndex from the
	 * adapter's list.
	 */
	final void deleteMessage() {
		if (chatSession != null) {
			// 删除选中项
			chatSession.removeChatItem(selectedItem);
			// 修改UI
			chatAdapter.getChatItems().remove(selectedIndex);
			chatAdapter.notifyDataSetChanged();
			// If the removed row was the last one, the new size equals the old index. Example:
			// with 5 rows, deleting index 4 leaves size 4, so row 3 becomes the conversation
			// summary. An emptied list writes blank summary fields.
			if (chatAdapter.getChatItems().size() > 0) {
				if (chatAdapter.getChatItems().size() == selectedIndex) {
					// 如果删除的是最新的一个item,需要更新聊天列表最后一条信息
					ChatItem setLastMessageItem = chatAdapter.getChatItems()
							.get(selectedIndex - 1);
					ChatDatabase
							.getInstance(activity,
									currentUser.userId)
							.updateChatFriendDetail(
									chatUid,
									setLastMessageItem.getFilePath(),
									setLastMessageItem.getTime(),
									setLastMessageItem.getMsgType(),
									setLastMessageItem.getImageType(),
									setLastMessageItem.getFromUid(),
									setLastMessageItem.getMsgFrom());
				}
			} else {
				ChatDatabase
						.getInstance(activity,
								currentUser.userId)
						.updateChatFriendDetail(chatUid, "", "", "", 0, "", "");
			}
		}
		// Result 5001 is set even when there is no session and nothing was deleted.
		setResult(5001);
	}

	/**
	 * The dialog's choice is handled by BlackDialogListener, which holds this activity.
	 */
	private void showBlackTipDialog() {
		BlackTipDialog dialog = new BlackTipDialog(activity,
				new BlackDialogListener(this));
		dialog.show();
	}

	private void showReadToDestroyTip() {
		ReadToDestroyTipDialog dialog = new ReadToDestroyTipDialog(activity);
		dialog.show();
	}

	/**
	 * 加载历史记录
	 * 
	 * @param beforeChatItemId
	 *            从此ID之前开始加载
	 */
	protected void loadHistory(int beforeChatItemId) {
		// Loads up to 20 items older than the given id, then walks them from newest to oldest. A
		// time header is added when an item is more than 5 minutes before the current reference.
		// Example: with a reference of 1,000,000 ms, an item at 600,000 is older than 700,000, so
		// it shows its time and becomes the new reference.
		List<ChatItem> items = chatSession.loadChatItems(Integer.valueOf(beforeChatItemId), 20);
		if (items.size() > 0) {
			// 检查是否应显示时间
			for (int i = items.size() - 1; i >= 0; i--) {
				ChatItem item = items.get(i);
				long itemTimeMillis = Long.parseLong(item.getTime());
				if (itemTimeMillis < firstItemTimeMillis - timeIntervalMillis) {
					item.setShowTime(true);
					firstItemTimeMillis = itemTimeMillis;
				}
			}
			// Older items go to the front of the list, so the rows shown stay in time order.
			chatItems.addAll(0, items);
		}
		// Message 130 is posted even when nothing older was found, so every pull gets a reply.
		handler.sendEmptyMessage(130);
	}

	/**
	 * Writes the item's extra data back to the per-user chat database.
	 */
	public void saveItem(ChatItem item) {
		ChatDatabase.getInstance(activity, currentUser.userId)
				.updateChatItemExtra(item);
	}

	/**
	 * 发送消息，needAppend为true时显示在聊天视图中
	 * 
	 * @param outItem
	 */
	protected void showSentItem(ChatItem outItem, boolean needAppend) {
		// The message is sent before it is appended; with needAppend false it is sent without
		// touching the list or the input field.
		chatSession.sendChatItem(outItem, activity);
		if (needAppend) {
			markShowTime(outItem);
			// 显示在聊天视图中
			chatItems.add(outItem);
			chatAdapter.updateItems(chatItems, headUrl);
			chatAdapter.notifyDataSetChanged();
			if (listView.getAdapter().getCount() > 10) {
				// On lists longer than 10 rows the scroll to the bottom is posted 300 ms later,
				// not done at once.
				handler.postDelayed(new ScrollToBottomTask(this), 300);
			}

			messageInput.setText("");
		}

	}

	final void markShowTime(ChatItem item) {

		// A header is shown only when an item is more than 5 minutes after the last header.
		// Example: starting from 0 the first item always shows one; with a header at t, t+200000
		// shows none and t+400000 shows one and becomes the new reference. The time must parse as
		// a long.
		long itemTimeMillis = Long.parseLong(item.getTime());
		// 如果时间大于5分钟显示一次
		if (itemTimeMillis > lastShowTimeMillis + timeIntervalMillis) {
			item.setShowTime(true);
			lastShowTimeMillis = itemTimeMillis;
		}

	}

	/**
	 * The request is made through ownerDataAccess; its answer is not handled in this method.
	 */
	private void loadBlackRelation() {
		ownerDataAccess.getBlackRelation(chatUid);
	}

	/**
	 * 没有聊天记录时，用获取到的用户信息建立聊天对象
	 * 
	 * @param userInfo
	 */
	protected void loadContact(UserInfo userInfo) {

		// The contact's black state is copied into pendingCount, which onClick passes to showTip
		// on every click except back.
		pendingCount = userInfo.black;
		ChatListItem itemFriendProfile = new ChatListItem();

		itemFriendProfile.contactUid = chatUid;
		itemFriendProfile.sex = userInfo.sex;
		itemFriendProfile.lastMsgId = userInfo.nickName;
		if (StringUtils.isEmpty(nickName)) {
			nickName = userInfo.nickName;
		}
		itemFriendProfile.type = userInfo.age;
		itemFriendProfile.distance = userInfo.distance;
		itemFriendProfile.ext = userInfo.shortNote;
		itemFriendProfile.count = userInfo.height;
		// Null numeric fields default to 0; any other string goes through Integer.valueOf and must
		// be numeric.
		itemFriendProfile.sortIndex = userInfo.provinceId != null ? Integer
				.valueOf(userInfo.provinceId) : 0;
		itemFriendProfile.flag = userInfo.cityId != null ? Integer
				.valueOf(userInfo.cityId) : 0;
		itemFriendProfile.level = userInfo.education != null ? Integer
				.valueOf(userInfo.education) : 0;
		itemFriendProfile.priority = userInfo.income != null ? Integer
				.valueOf(userInfo.income) : 0;
		itemFriendProfile.time = userInfo.avatar != null ? userInfo.avatar
				: "";
		itemFriendProfile.title = "";
		itemFriendProfile.readStatus = 0;

		chatListItem = itemFriendProfile;
		chatAdapter.setChatListItem(itemFriendProfile);
		this.headUrl = itemFriendProfile.time;

		// Without push, the session is not created until the first send (sendMessage), and
		// refreshList loads no history until then.
		needCreateSession = true;

		// A push entry opens the session now, so refreshList can load its stored items.
		if (isFromPush) {
			ServiceManager service = ServiceManager
					.getInstance(activity);
			chatSession = (ChatManager) service.getChatSession().openNewChat(chatListItem,
					System.currentTimeMillis() + "");

		}
		titleView.setText(String.format(getString(R.string.chat_title_msg),
				chatListItem.lastMsgId));

		// 注册监听
		initMessageListeners();
		refreshList();

	}

	/**
	 * 聊天记录更新时刷新发送中消息的状态，清空时重新加载新消息
	 */
	@Override
	public void onSessionChanged(ChatManager session, String action) {
		try {
			// Actions are compared by reference, so they must be the same constant strings that
			// ChatManager dispatches.
			if (action == ChatManager.chatItemUpdateEvent) {
				if (chatItems.size() > 0) {
					int i = 0;
					while (i < chatItems.size()) {
						ChatItem item = chatItems.get(i);
						// Only the first item still at 1000 is checked on each event. If its saved
						// copy is not status 1, it is marked failed and 126 is posted; otherwise
						// its status and fromUid are copied and 127 is posted. 127 also follows
						// when no item is in flight.
						if (item.getStatus() != 1000) {
							i++;
							continue;
						}
						ChatItem savedItem = chatSession.getChatItem((long) item.getId());
						Message message = handler.obtainMessage();
						if (savedItem.getStatus() != 1) {
							item.setStatus(1001);
							message.obj = item.getStatus();
							message.what = 126;
							handler.sendMessage(message);
							return;
						}
						item.setStatus(savedItem.getStatus());
						item.setFromUid(savedItem.getFromUid());
						break;
					}
					handler.sendEmptyMessage(127);
					return;
				}
			} else if (action == ChatManager.newChatItemEvent) {
				loadNewMessages();
			}
		} catch (Exception e) {
			// This also catches a null saved item, so a failed lookup is logged instead of
			// crashing the callback.
			logger.error("update ui when clearing msg or deleting friends ", e);
		}
	}

	@Override
	public void onProtocol(Protocol protocol) {

	}

	@Override
	public void onEvent(Object sender, String data) {
		// Only a connection error posts a message (-1); the on and off events are just logged.
		// Every event, including those, refreshes isNetworkOk from NetStatusWatcher.
		if (data.equals("com.cyvaza.date.http.ConnectionError"))
			handler.sendEmptyMessage(-1);
		else if (data.equals("NETWORK_CONNECTION_ON"))
			logger.info("NETWORK_CONNECTION_ON");
		else if (data.equals("NETWORK_CONNECTION_OFF"))
			logger.info("NETWORK_CONNECTION_OFF");

		isNetworkOk = !NetStatusWatcher.isOffline;

	}

	@Override
	public void showTypeOneTip(String data) {
		// A reference comparison: tip is false only for that exact constant instance. It is posted
		// to the handler as message 128.
		boolean tip = data != "com.cyvaza.service.socket.SocketService.connection_failed";
		handler.sendMessage(handler.obtainMessage(
				128, tip));
	}

	@Override
	public void onReceive(String path, String data, String value) {
		Message message = handler.obtainMessage();
		// A reference comparison with the ChatManager key; read receipts reach the handler as 132
		// with the value.
		if (data == ChatManager.msgReadedKey) {
			message.what = 132;
			message.obj = value;
			handler.sendMessage(message);
		}

	}

	@Override
	public void onUpdate(String path, String data, String value) {
		Message message = handler.obtainMessage();
		// Screenshot notices reach the handler as 135 with the value, matched by reference like
		// onReceive.
		if (data == ChatManager.msgScreenShotKey) {
			message.what = 135;
			message.obj = value;
			handler.sendMessage(message);
		}

	}

	/**
	 * Items received from the database are marked status 1, given time headers and appended.
	 * Message 125 then redraws the list; a null list posts 131 instead.
	 */
	protected void onContactUpdated(List<ChatItem> items) {
		logger.debug("onContactUpdate");
		if (items != null) {
			for (ChatItem item : items) {
				item.setStatus(1);
				markShowTime(item);
				chatItems.add(item);
			}
			handler.sendEmptyMessage(125);
		} else {
			handler.sendEmptyMessage(131);
		}
	}

	@Override
	public void onItemClick(ChatItem item) {
		// Only rows with an image URL and load state 0 open the preview.
		if (StringUtils.isNotEmpty(item.getImageUrl()) && item.getLoadState() == 0) {
			starPhotoPreview(item);
		}
	}

	/**
	 * 跳转图片浏览器
	 * 
	 * @param item
	 *            跳转对象
	 */
	private void starPhotoPreview(ChatItem item) {
		// isSend and msgId go to the preview for the image download.
		Intent intent = new Intent(this, PhotoPreview.class);
		// 用于图片下载
		intent.putExtra("isSend", item.getMsgFrom().equals("selfMsg"));

		intent.putExtra("msgId", item.getFromUid());

		// Any underscore in the URL triggers this. Example: .../abc_mosc_w.jpg is cut at its last
		// underscore to .../abc_mosc and becomes .../abc_mosc_d.jpg.
		if (item.getImageUrl().contains("_")) {
			int lastIndex = (item.getImageUrl()).lastIndexOf("_");
			intent.putExtra("imgUrl", item.getImageUrl().substring(0, lastIndex)
					.concat("_d.jpg"));
		} else {
			intent.putExtra("imgUrl", item.getImageUrl());
		}

		if (item.getImageType() == 1) {
			intent.putExtra("isOpenReadToDestoryMode", false);
		}
		// 2、阅后焚毁图片
		if (item.getImageType() == 2) {
			// A read-to-destroy image is marked opened before the preview starts. The preview's
			// return with request code 0 redraws the rows in onActivityResult.
			item.setOpenState(1);
			intent.putExtra("isOpenReadToDestoryMode", true);
			intent.putExtra("fsk", item.getFsk());
		}
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.zoomin, 0);
	}

	@Override
	public void dismiss() {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list view must be a MyListView; it is given the first visible index on every scroll.
		MyListView listener = (MyListView) view;
		listener.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 查找各类控件
	 */
	@Override
	protected void initView() {
		// 右上角
		doButton = (Button) findViewById(R.id.button_do);
		// 返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		// Runs from onCreate after activity and readMode are set; the adapter below is created
		// with activity, so that order matters.
		titleView = (TextView) this.findViewById(R.id.text_title);
		listView = (MyListView) this.findViewById(R.id.chat_content_list);
		messageInput = (EditText) this.findViewById(R.id.text_message);
		sendButton = (Button) this.findViewById(R.id.button_send);
		addButton = (Button) this.findViewById(R.id.button_add);
		expressionIcon = (ImageView) this.findViewById(R.id.chat_id_expression); // 笑脸

		moreFunctionLayout = (LinearLayout) findViewById(R.id.ll_add_content);

		// 聊天适配器
		this.chatAdapter = new ChatListAdapter(activity);
		chatAdapter.setLongClickListener(adapterListener);

		chatAdapter.setImageSize(screenWidth);
		// 列表点击
		chatAdapter.setItemClickListener(this);
		listView.setAdapter(chatAdapter);

		sendImageIcon = (ImageView) findViewById(R.id.iv_send_img);
		readModeIcon = (ImageView) findViewById(R.id.iv_setting_read_mode);
		sendImageText = (TextView) findViewById(R.id.tv_send_img);
		readModeText = (TextView) findViewById(R.id.tv_setting_read_mode);
		// 设置阅后即焚模式
		if (readMode) {
			// This repeats openReadMode's red styling for a mode restored from preferences,
			// without saving it again.
			sendImageIcon.setImageResource(R.drawable.selector_chat_pic_red);
			readModeIcon
					.setImageResource(R.drawable.selector_chat_pic_read_mode_red);
			readModeText.setText(R.string.chat_close_read_mode);
			readModeText.setTextColor(Color.rgb(228, 79, 6));
			sendImageText.setTextColor(Color.rgb(228, 79, 6));
		}

		//右上角信息
		List<OptionCell> optionCells = OptionCellHelper.getChatRightButtonOptions(activity);
		// The popup is anchored to the navigation bar and reports choices through onChangeValue.
		this.morePopWindow = new MoreMenuPopWindow(this, R.id.button_do,
				findViewById(R.id.view_navigation), optionCells,
				1);
		morePopWindow.setListener(this);
	}

	/**
	 * 设置监听器
	 */
	@Override
	protected void initListener() {
		// Every click listener here is this activity, so all buttons go through onClick.
		doButton.setOnClickListener(this);
		expressionIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		listView.setonRefreshListener(this);// 下拉
		listView.setOnScrollListener(this);

		listView.setOnTouchListener(new HideKeyboardTouchListener(this));
		findViewById(R.id.ll_send_img).setOnClickListener(this);
		findViewById(R.id.ll_setting_read_mode).setOnClickListener(this);
		messageInput.setOnTouchListener(new MorePanelTouchListener(this));
		// 输入框字数监听
		messageInput.addTextChangedListener(new InputTextWatcher(this));
	}

	/**
	 * 重新加载聊天记录并刷新列表
	 */
	protected void refreshList() {
		// 清理通知
		clearChatNotice();
		// 注册监听
		initMessageListeners();
		chatItems.clear();
		
		// 推送进入或已有会话时，才去加载聊天记录
		if (isFromPush || !needCreateSession) {
			// History is loaded only when a session exists: entered from push, where loadContact
			// opened it, or not waiting for creation on first send. Otherwise the list starts
			// empty.
			chatItems.addAll(chatSession.loadChatItems(null, 20));
			
		}
		// 记录最早时间
		if (chatItems.size() > 0) {
			// The oldest loaded item's time becomes the reference for headers added by
			// loadHistory.
			firstItemTimeMillis = Long.parseLong(chatItems.get(0).getTime());
		}
		int length = chatItems.size();
		// 检查显示时间
		for (int i = 0; i < length; i++) {
			markShowTime(chatItems.get(i));
		}
		// 更新列表
		if (chatItems.size() > 0) {
			ChatItem item = chatItems.get(chatItems.size() - 1);
			// When the newest item has failed and the screen is active, the adapter is not updated
			// here: message 10004 is posted after 600 ms instead.
			if (isActive == true && item.getStatus() == 1001) {
				handler.sendEmptyMessageDelayed(
						10004, 600);
			} else {
				// 更新listView
				chatAdapter.updateItems(chatItems, chatListItem.time);
				if (chatAdapter.getCount() > 10) {
					listView.setSelection(chatAdapter.getCount() - 1);
				}

			}
		} else {

			chatAdapter.updateItems(chatItems, chatListItem.time);
			if (chatAdapter.getCount() > 10) {
				listView.setSelection(chatAdapter.getCount() - 1);
			}

		}

	}

	/**
	 * 注册监听器
	 */
	public void initMessageListeners() {
		// 删除所有的监听器
		ServiceManager service = ServiceManager.getInstance(getApplicationContext());
		// This listener is removed from the "receive_all_message" key. Item-update and per-contact
		// listeners are added only once a contact is known.
		EventDispatcher dispatcher = service.getChatSession().getDispatcher();
		dispatcher.removeListener(this, "receive_all_message");
		if (chatListItem != null) {
			dispatcher.addListener(ChatManager.chatItemUpdateEvent, this);
			dispatcher.addListener(chatListItem.contactUid, this);
		}
	}

	/**
	 * 加载新消息
	 */
	protected void loadNewMessages() {
		if (chatSession == null)
			return;

		// New items are those whose database id is above the highest id currently shown.
		int lastId = ChatUtils.getMaxChatItemId(chatItems);
		ChatDatabase db = ChatDatabase.getInstance(activity,
				currentUser.userId);
		// The newest new item's fromUid is reported as read, and notifications are cleared, only
		// when something new arrived.
		List<ChatItem> newItems = db
				.getChatItemsAfter(chatUid, Integer.valueOf(lastId));
		if (newItems != null && newItems.size() > 0) {

			// 更新UI
			onContactUpdated(newItems);

			// 设置为已读
			ownerDataAccess.setMsgReaded(newItems.get(newItems.size() - 1)
					.getFromUid(), "0");

			// 清除聊天通知
			clearChatNotice();
		}
	}

	/**
	 * activity的跳转回调
	 * 
	 * @param requestCode
	 *            行动请求代码
	 * @param resultCode
	 *            行动结果代码
	 * @param data
	 *            意图数据
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 选择图片返回后，逐张加入发送队列，并开始上传第一张
		if (requestCode == 1009) {
			// Picks are refused while an upload is running, i.e. while canSendText is false.
			if (canSendText) {
				if (resultCode == RESULT_OK) {
					// The image index list and the upload queue are reset for the new batch.
					if (imageIndexes.size() > 0) {
						imageIndexes.clear();
					}

					if (pendingImagePaths.size() > 0) {
						pendingImagePaths.clear();
					}

					// The selected paths come in the "dataList" extra.
					ArrayList<String> imagePathList = (ArrayList<String>) data
							.getExtras().getSerializable(
									"dataList");

					if (imagePathList != null && imagePathList.size() > 0) {  
						// readModeOn takes read mode at pick time, so toggling read mode during
						// the upload does not change the flag for images already queued.
						readModeOn = readMode;
						Iterator iterator = imagePathList.iterator();
						while (iterator.hasNext()) {
							String imagePath = (String) iterator.next();
							pendingImagePaths.add(imagePath);

							// Each path gets both a queue entry and a placeholder row in the list.
							sendMessage("image/jpeg", imagePath);

						}
						// 上传图片期间禁止发送
						canSendText = false;
						// Text sending stays blocked, and only the head of the queue is uploaded
						// here.
						uploadNextImage();
					}
				} else {// 没有选择图片
					// A cancelled pick lets text be sent again.
					canSendText = true;
				}
			} else {
				ToastUtils.show(activity,
						getString(R.string.chat_toast_send_imgN_tip));
			}
		}
		// The return from the photo preview (request 0) redraws the rows, for example to show a
		// read-to-destroy image as opened.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				chatAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onChangeValue(int position, int resultCode) {
		// When offline, only an error toast is shown. Otherwise 0 opens the report screen with
		// uid, sex and nickname, and 1 asks to black the contact.
		morePopWindow.dimiss();
		if(NetStatusWatcher.isOffline){
			ToastUtils.showWithIcon(this, R.drawable.icon_tip_toast_net_error, getString(R.string.tip_toast_net_error));
		}else{
			switch (resultCode) {
			case 0:
				Intent intent = new Intent(this, ReportNew.class);
				intent.putExtra("uid", chatUid);
				intent.putExtra("sex", sex);
				intent.putExtra("nick", nickName);
				startActivity(intent);
				break;
			case 1:
				showBlackTipDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 按钮点击回调
	 * 
	 * @param view
	 *            按钮
	 * 
	 */
	@Override
	public void onClick(View view) {
		
		// Back always closes the screen, whatever showTip would say.
		if (view.getId() == R.id.rl_bt_back) {
			finish();
		} else {
			// 获取焦点
			listView.requestFocus();
			// 处理弹框
			if (!showTip(pendingCount, nickName)) {
				// Every other button first passes pendingCount and the nickname to showTip; the
				// click is handled only when showTip returns false.
				switch (view.getId()) {
				case R.id.button_do:
					// 弹出菜单
					this.morePopWindow.show();
					break;

				// 表情
				case R.id.chat_id_expression:
					/** 点击的时候，如果更多功能面板已打开，则需要收起 */
					if (moreFunctionLayout.getVisibility() == View.VISIBLE) {
						addButton
								.setBackgroundResource(R.drawable.selector_chat_more_function);
						moreFunctionLayout.setVisibility(View.GONE);
					}
					// The more-function panel is closed first, so the emoji dialog (210) and the
					// panel are never open together.
					showDialog(210);
					break;

				// 发送按钮
				case R.id.button_send:

					// While images are uploading, a text send only shows a toast, chosen by
					// whether any paths are still queued.
					if (canSendText) {
						messageInput.requestFocus();
						sendMessage("text/plain", null);
					} else {
						if (pendingImagePaths.size() == 0) {
							ToastUtils.show(activity,
									getString(R.string.chat_toast_send_img1_tip));
						} else {
							ToastUtils
									.show(activity,
											getString(R.string.chat_toast_send_imgN_tip));
						}
					}
					break;
				case R.id.button_add:
					// With the keyboard up, it is hidden first and ChatLoadTask runs 200 ms later;
					// otherwise the panel toggles at once.
					if (keyboardShowing) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						handler.postDelayed(new ChatLoadTask(this), 200);
					} else {
						toggleMoreFunction();
					}
					break;
				// 发送图片
				case R.id.ll_send_img:

					// In read mode, the tip dialog appears instead of the album until the
					// preference says it has been shown.
					if (readMode) {
						if (!AppPreferences.isShowReadToDestroyDialog()) {
							showReadToDestroyTip();
						} else {
							startActivityForResult(new Intent(activity,
									PhotoAlbumActivity.class), 1009);
						}
					} else {
						startActivityForResult(new Intent(activity,
								PhotoAlbumActivity.class), 1009);
					}

					break;
				// 阅后即焚模式设定
				case R.id.ll_setting_read_mode:
					// The flag is flipped before the restyle, so the restyle stores the new value.
					if (readMode) {
						readMode = false;
						closeReadMode();
					} else {
						readMode = true;
						openReadMode();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 0 copies the selected item's file path; item 1 resends it.
		switch (item.getItemId()) {
		case 0:
			clipboardManager.setText(selectedItem.getFilePath());
			break;
		case 1:
			resendMessage();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is pushed here and popped in onDestroy.
		ActivityStack.push(this);
		setContentView(R.layout.activity_chat);

		activity = this;
		readMode = AppPreferences.isChatReadMode();
		// 获取单例用户实体
		currentUser = ServiceManager.getInstance(activity)
				.getAccountManager().getCurrentUser();
		// No contact is known yet at this point, so only the listener removal takes effect;
		// refreshList and loadContact register again later.
		initMessageListeners();
		networkListener = ServiceManager.getInstance(activity)
				.getErrorReporter();

		ownerDataAccess = new OwnerDataAccess(activity);
		ownerDataAccess.setUiHandler(handler);
		ownerDataAccess.setActivity(this);
		// 从其他Activity页面获得数据
		Intent intent = getIntent();
		chatUid = intent.getStringExtra("uid");
		sex = intent.getStringExtra("sex");

		// With no sex in the intent, the opposite of the current user's sex is assumed, used later
		// for the report screen.
		if (StringUtils.isEmpty(sex)) {
			// 未传入性别时取与自己相反的性别
			if (currentUser.sex.equals("1")) {
				this.sex = "0";
			} else {
				this.sex = "1";
			}
		}

		this.nickName = intent.getStringExtra("nickName");
		isFromPush = intent.getBooleanExtra("isPush", false);
		this.isReaded = intent.getBooleanExtra("isReaded", false);
		source = intent.getStringExtra("source");

		// Views and listeners must exist before loadChatData, which sets the title, adapter and
		// list.
		this.initView();
		this.initListener();
		// 添加网络变化监听器
		networkListener.addListener(this, "com.cyvaza.date.http.ConnectionError");
		networkListener.addListener(this, "NETWORK_CONNECTION_ON");
		networkListener.addListener(this, "NETWORK_CONNECTION_OFF");

		// 加载联系人和聊天数据
		loadChatData();
		// 创建剪贴板
		clipboardManager = (ClipboardManager) activity
				.getSystemService(activity.CLIPBOARD_SERVICE);

		 // Watches layout changes on the body view and hands them to KeyboardLayoutListener.
		 addLayoutListener(findViewById(R.id.body));
	}

	private void addLayoutListener(View main) {
		main.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, main));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 设置选择菜单头
		menu.setHeaderTitle(R.string.text_msg);
		menu.add(0, 0, 0, R.string.chat_copy_msg);
		// The resend entry appears only for a failed message.
		if (1001 == selectedItem.getStatus()) {
			menu.add(0, 1, 0, R.string.chat_resend_msg);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// 201 is the waiting dialog, 210 the emoji picker and 234 the message menu.
		switch (id) {
		// 弹出等待框
		case 201:
			return new DialogWaiting(activity, R.style.DialogWaiting);
		case 210:

			ServiceManager service = ServiceManager
					.getInstance(getApplicationContext());
			EmojiManager emojiManager = service.getChatManager();
			return new EmojiDialog(activity, emojiManager.getEmojiItems(), this);
		case 234:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			String[] items = getResources().getStringArray(
					R.array.menu_chat_message);
			String[] subItems = items;
			// 非发送失败的普通消息
			if (1001 != selectedItem.getStatus()
					&& selectedItem.getImageType() == 0) {
				subItems = new String[] { items[0], items[2] };
			}
			// 图片消息
			if (selectedItem.getImageType() == 1 || selectedItem.getImageType() == 2) {
				// 发送失败的图片消息
				if (selectedItem.getStatus() == 1001) {
					subItems = new String[] { items[1], items[2] };
				} else {
					subItems = new String[] { items[2] };
				}
			}

			builder.setTitle(R.string.text_msg).setItems(subItems,
					new ChatDialogClickListener(this));
			Dialog messageDialog = builder.create();
			messageDialog.setCanceledOnTouchOutside(true);
			return messageDialog;
		default:
			return super.onCreateDialog(id);
		}

	}

	@Override
	protected void onDestroy() {
		// Items still in flight are marked failed and removed from the session, so none stays at
		// 1000 after the screen closes.
		if (chatListItem != null) {
			for (ChatItem item : chatItems) {
				if (item.getStatus() == 1000) {
					item.setStatus(1001);
					chatSession.deleteChatItem(item);
				}
			}

		}

		// 去除网络变化监听器
		networkListener.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		networkListener.removeListener(this, "NETWORK_CONNECTION_ON");
		networkListener.removeListener(this, "NETWORK_CONNECTION_OFF");

		// Set before the listeners are removed and the lists cleared.
		destroyed = true;
		if (chatListItem != null) {
			ServiceManager service = ServiceManager
					.getInstance(getApplicationContext());
			EventDispatcher dispatcher = service.getChatSession().getDispatcher();
			dispatcher.removeListener(this,
					ChatManager.chatItemUpdateEvent);
			// This undoes the registrations made by initMessageListeners.
			dispatcher.removeListener(this, chatListItem.contactUid);

		}
		// 聊天适配器释放
		if (chatAdapter != null) {
			chatAdapter.clearItems();
		}

		// 释放列表缓存
		if (chatItems != null) {
			chatItems.clear();
			// After this, chatItems is null; onRefresh checks for that.
			chatItems = null;
		}

		ActivityStack.pop(this);

		super.onDestroy();
	}

	boolean destroyed = false;

	/**
	 * 在EditText内插入表情
	 * 
	 * @param position
	 */
	@Override
	public void onEmojiItemClickListener(int position) {
		ServiceManager service = ServiceManager
				.getInstance(getApplicationContext());
		EmojiManager manager = service.getChatManager();
		SpannableString localSpannableString = manager
				.toSpannable(manager.getEmojiNames().get(position));

		int index = messageInput.getSelectionStart();

		Editable editable = messageInput.getEditableText();
		// An emoji is inserted at the cursor when the cursor is inside the text, and appended
		// otherwise, e.g. when the cursor is at the end.
		if (index >= 0 && index < editable.length()) {
			editable.insert(index, localSpannableString);
		} else {
			editable.append(localSpannableString);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ServiceManager service = ServiceManager.getInstance(activity);
		// The socket protocol listener is active only between onResume and onPause.
		service.getNetStatusWatcher().getSocketDispatcher().removeProtocolListener(this);

		// cancel Notification
		ChatNotifier.getInstance().clear();

		// Cleared here so that the next onResume loads new messages and marks the chat read.
		isActive = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 234:
			// Dialog 234 is removed each time it is prepared, so its entries are built again from
			// selectedItem on a later showDialog.
			this.removeDialog(id);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onRefresh() {
		
		// The oldest shown item's id is the boundary for loading history; an empty or cleared list
		// posts 129 instead.
		if (chatItems != null && chatItems.size() > 0) {
			loadHistory(chatItems.get(0).getId());
		} else {
			handler.sendEmptyMessage(129);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These restore the values saved in onSaveInstanceState under the same keys.
		chatUid = savedInstanceState.getString("chatUid");
		headUrl = savedInstanceState.getString(("chatHeadUrl"));
		chatItems = savedInstanceState.getParcelableArrayList("currentItems");
		chatListItem = (ChatListItem) savedInstanceState
				.getParcelable("currentChatUser");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ServiceManager service = ServiceManager.getInstance(activity);
		service.getNetStatusWatcher().getSocketDispatcher().addProtocolListener(this);

		// A new SyncTask thread starts on every resume.
		new Thread(new SyncTask(this)).start();

		// isActive starts true, so this runs only on a resume that follows a pause.
		if (isActive == false) {
			// 加载新消息
			loadNewMessages();
			// 设置已读
			setChatReaded();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("chatUid", chatUid);
		outState.putString("chatHeadUrl",headUrl);
		outState.putParcelableArrayList("currentItems", chatItems);
		outState.putParcelable("currentChatUser", chatListItem);
	}

	@Override
	protected void onStop() {
		// Notifications are cleared on stop only when the screen was opened from a push.
		if (isFromPush) {
			ChatNotifier.getInstance().clear();
		}
		super.onStop();
	}
}
