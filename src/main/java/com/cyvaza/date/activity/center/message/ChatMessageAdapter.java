/*
 * Feeds a ListView of chat conversations mixed with date separator rows. getView inflates one of
 * two row layouts and keeps their child views in a holder stored as the view tag, then calls
 * bindView to fill the text, avatar, unread badge and a friendly time from the MessageCell at that
 * position. setMessages replaces the list and getMessages returns it directly, so a caller that
 * changes it must call notifyDataSetChanged. Tapping an avatar opens the other user's profile
 * page, except for cells with status 0 or 1.
 */
package com.cyvaza.date.activity.center.message;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表适配器。
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener {
	protected Context context;
	protected LayoutInflater inflater;
	protected UserManager userInfo;
	/**
	 * Starts empty, so getCount returns 0 before setMessages is called; setMessages assigns the
	 * caller's list rather than copying it.
	 */
	protected List<MessageCell> messages = new ArrayList<MessageCell>();
	protected ImageLoader imageLoader;

	public ChatMessageAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userInfo = ServiceManager.getInstance(context).getAccountManager();
		// The image loader gets its resources and is initialised here, once per adapter, before
		// any bindView call uses it.
		imageLoader = new ImageLoader(context);
		imageLoader.setResources(context.getResources());
		imageLoader.init();
	}

	protected final int viewTypeDay = 0; 			// 日期分隔线
	protected final int viewTypeChat = 1; 			// 聊天用户列表项

	private void bindView(int position, View item, int type) {
		MessageCell item_data = messages.get(position);
		switch (type) {
		case viewTypeDay:
			DayViewHolder dayHolder = (DayViewHolder) item.getTag();
			dayHolder.dayText.setText(item_data.getSubtitle());
			break;
		case viewTypeChat:
			ChatViewHolder chatHolder = (ChatViewHolder) item.getTag();
			// A default avatar chosen by the current user's sex is set first, so a recycled row
			// does not keep the previous cell's picture while the new one loads; the male icon is
			// used only when sex is "1".
			int resId = (userInfo != null && userInfo.getCurrentUser() != null && userInfo.getCurrentUser().sex.equals("1")) ? R.drawable.icon_default_male: R.drawable.icon_default_female;
			chatHolder.avatar.setImageResource(resId);
			// Status 1 keeps a fixed icon instead of loading the cell's image from getLocation.
			if ((1) == item_data.getStatus()) {
				chatHolder.avatar.setImageResource(R.drawable.icon_predestinatio);
			} else {
				imageLoader.loadImage(chatHolder.avatar, item_data.getLocation());
			}
			chatHolder.nickName.setText(item_data.getNickName());
			String message = item_data.getSubtitle();
			if(message != null) {
				// Flags 1 and 2 show a placeholder text instead of the message body; other bodies
				// go through the chat manager's toSpannable for the emoji view.
				if (item_data.getFlag() == 1 || item_data.getFlag() == 2) {
					chatHolder.content.setText("[图片]");
				} else {
					SpannableString s = ServiceManager.getInstance(context).getChatManager().toSpannable(message);
					chatHolder.content.setText(s);
				}
			} else {
				chatHolder.content.setText("");
			}
			chatHolder.distance.setText(item_data.getMsgType());
			Log.i("time", "cell.getTime() === " + item_data.getTimestamp());
			// Status 2 timestamps are already in milliseconds; others are seconds, so three zeros
			// are appended as text, e.g. "1400000000" becomes 1400000000000 ms. A non-numeric
			// timestamp makes parseLong throw.
			String time = (2 == item_data.getStatus()) ? DateUtil.formatDateTime(Long.parseLong(item_data.getTimestamp())) : DateUtil.formatDateTime(Long.parseLong(item_data.getTimestamp() + "000"));
			 //聊天中的点对点接口所给的数据为 长度为10得时间戳
			
			chatHolder.time.setText(DateUtil.getFriendlyTime(time, context));
			// getTime carries the unread count here: "0" hides the badge, and any other string is
			// shown as it is.
			if (!item_data.getTime().equals("0")) {
				chatHolder.unreadCount.setText(item_data.getTime());
				chatHolder.unreadCount.setVisibility(View.VISIBLE);
			} else {
				chatHolder.unreadCount.setVisibility(View.GONE);
			}
			// The position is stored as the avatar's tag so that onClick can look up the cell;
			// this adapter is the one listener for every row.
			chatHolder.avatar.setOnClickListener(this);
			chatHolder.avatar.setTag(position);
			break;
		}
	}

	public MessageCell getMessage(int position) {
		return messages.get(position);
	}

	public List<MessageCell> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageCell> messages) {
		this.messages = messages;
	}

	public int getCount() {
		return this.messages.size();
	}

	public Object getItem(int position) {
		return getMessage(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows whose user id is "0" are date separators; every other row, including one with a null
	 * id, is a chat row.
	 */
	@Override
	public int getItemViewType(int postion) {
		MessageCell msg = messages.get(postion);
		int type;
		if ( (msg.getUserId() != null)
				&& (msg.getUserId().equals("0")) ) {
			type = viewTypeDay;
		} else {
			type = viewTypeChat;
		}
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen from getMessageType, while ListView picks recycled views by
		// getItemViewType, so the two must agree for the holder cast in bindView to hold.
		int type = messages.get(position).getMessageType();
		View v = convertView;
		if (v == null) {
			switch (type) {
			case viewTypeDay:
				v = this.inflater.inflate(R.layout.item_message_list_day, parent, false);
				DayViewHolder dayHolder = new DayViewHolder();
				dayHolder.dayText = (TextView) v.findViewById(R.id.text_day);
				v.setTag(dayHolder);
				break;

			case viewTypeChat:
				v = inflater.inflate(R.layout.item_message_chat_list, parent, false);
				ChatViewHolder chatHolder = new ChatViewHolder();
				chatHolder.avatar = (ImageView) v.findViewById(R.id.img_head);
				chatHolder.nickName = (TextView) v.findViewById(R.id.text_nick_name);
				chatHolder.time = (TextView) v.findViewById(R.id.text_time);
				chatHolder.content = (EmojiconTextView) v.findViewById(R.id.text_msg_content);
				chatHolder.unreadCount = (TextView) v.findViewById(R.id.text_unread_count);
				chatHolder.distance = (TextView) v.findViewById(R.id.tv_distance);
				v.setTag(chatHolder);
				break;
			}
		} else {
			switch (type) {
			case viewTypeDay:
				DayViewHolder dayHolder = (DayViewHolder) v.getTag();
				break;
			case viewTypeChat:
				ChatViewHolder chatHolder = (ChatViewHolder) v.getTag();
				break;
			}
		}

		bindView(position, v, type);

		return v;
	}

	public int getViewTypeCount() {
		// BaseAdapter reports one view type by default, so this returns 3, which covers the type
		// values 0 and 1.
		return super.getViewTypeCount() + 2;
	}

	class DayViewHolder {
		TextView dayText;
	}

	class ChatViewHolder {
		ImageView avatar;
		TextView nickName;
		TextView time;
		EmojiconTextView content;
		TextView unreadCount;
		TextView distance;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_head:
			// The tag is the row position set in bindView, and it indexes the current messages
			// list.
			int tag = (Integer) v.getTag();
			MessageCell cell = messages.get(tag);
			if( (cell.getStatus() == 0) || (cell.getStatus() == 1) ) {
				return;
			}
			intent = new Intent(context, OtherMain.class);// 添加访问用户信息
			intent.putExtra("isOwner", false);
			intent.putExtra("uid", cell.getAvatar());
			// The sex extra is the opposite of the current user's: "1" gives "0", and anything
			// else gives "1".
			intent.putExtra("sex", "1".equals(userInfo.getCurrentUser().sex) ? "0" : "1");
			intent.putExtra("nick", cell.getNickName());
			context.startActivity(intent);
			break;
		}
	}
}
