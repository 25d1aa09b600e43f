/*
 * Feeds a ListView of system notices mixed with date separator rows, using the same holder-in-tag
 * recycling as the chat list. bindView fills the avatar, time, text and an optional title, and
 * connects the avatar, a forward button and the message body back to this adapter. Tapping the
 * avatar opens the sender's profile. The forward button runs handleItemClick, which maps the
 * cell's mid to a target screen or action. A long press on the body goes to the
 * ItemLongClickListener with the row position. setMode switches all rows between a fixed icon and
 * a loaded avatar.
 */
package com.cyvaza.date.activity.center.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.center.PersonDynamicDetailActivity;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.commendation.AdWeb;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.date.pay.EditAddress;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.activity.date.release.ReleaseDateGuide;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表适配器。
 */
public class SystemMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	protected Activity activity;
	protected LayoutInflater inflater;
	protected UserManager userInfo;
	protected List<MessageCell> messages = new ArrayList<MessageCell>();
	protected ImageLoader imageLoader;
	protected MessageCell selectedCell = null;
	private SharedPreferences preferences;
	private ItemLongClickListener listener;
	/**
	 * Read on every bind: 1 shows the fixed icon on all avatars, and any other value loads each
	 * cell's image.
	 */
	private int mode;

	/**
	 * Callback for long presses on a row body; it receives the row position and the pressed view.
	 */
	public interface ItemLongClickListener {
		public void onItemLongClick(int position, View v);
	}

	public SystemMessageAdapter(Activity a) {
		super();
		activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userInfo = ServiceManager.getInstance(activity).getAccountManager();
		imageLoader = new ImageLoader(activity);
		imageLoader.setResources(activity.getResources());
		imageLoader.init();
		preferences = PreferenceManager.getDefaultSharedPreferences(a);
	}


	protected final int viewTypeDay = 0; 				// 日期分隔线
	protected final int viewTypeChat = 1; 				// 聊天用户列表项

	private void bindView(int position, View item, int type) {
		MessageCell cell = messages.get(position);
		switch (type) {
		case viewTypeDay:
			DayViewHolder dayHolder = (DayViewHolder) item.getTag();
			dayHolder.dayText.setText(cell.getSubtitle());
			break;
		case viewTypeChat:
			SystemViewHolder systemViewHolder = (SystemViewHolder) item.getTag();
			int resId = (userInfo != null && userInfo.getCurrentUser() != null && userInfo.getCurrentUser().sex.equals("1")) ? R.drawable.icon_default_male : R.drawable.icon_default_female;
			// The avatar and forward button carry the MessageCell as their tag, which onClick
			// reads back; the body carries the position, which onLongClick reads back.
			systemViewHolder.avatar.setTag(cell);
			systemViewHolder.avatar.setOnClickListener(this);
			// The default icon, chosen by the current user's sex, is set before loading, so a
			// recycled view does not keep the previous row's image; the male icon is used only for
			// sex "1".
			systemViewHolder.avatar.setImageResource(resId);		
			
			if((mode == 1)){
				systemViewHolder.avatar.setImageResource(R.drawable.icon_predestinatio);
			}else{
				imageLoader.loadImage(systemViewHolder.avatar, cell.getLocation());
			}
			// The timestamp text is shown as stored, without parsing or friendly formatting.
			systemViewHolder.time.setText(cell.getTimestamp());
			systemViewHolder.distance.setText(cell.getMsgType());
			systemViewHolder.contentText.setText(cell.getSubtitle());
			// Only mids 206 and 207 show a title line, filled from getContent; every other row
			// hides it, so a recycled view does not keep it visible.
			if("207".equals(cell.getMid()) ||"206".equals(cell.getMid())){
				systemViewHolder.title.setVisibility(View.VISIBLE);
				systemViewHolder.title.setText(cell.getContent());
				
			}else{
				systemViewHolder.title.setVisibility(View.GONE);
			}
			systemViewHolder.forwardButton.setTag(cell);
			systemViewHolder.forwardButton.setOnClickListener(this);
			// The forward button is hidden for mid 208, for an empty or null mid, and for "0".
			// Every other mid shows it, including mids that handleItemClick has no branch for,
			// which then start nothing.
			if ( "208".equals(cell.getMid())
					|| (TextUtils.isEmpty(cell.getMid())) 
					|| ("0".equals(cell.getMid())) ) {
				systemViewHolder.forwardButton.setVisibility(View.GONE);
			} else {
				systemViewHolder.forwardButton.setVisibility(View.VISIBLE);
			}
			systemViewHolder.messageLayout.setOnLongClickListener(this);	
			systemViewHolder.messageLayout.setTag(position);
			break;
		}
	}

	/**
	 * Routes on the cell's mid. Most branches build an Intent and pass the remark as an id or URL,
	 * and one startActivity at the end launches it. Branches that leave intent null, such as 204,
	 * 404, 206, 207, 290 and 412 to 417, only run their side effect or do nothing. Mid 4 starts
	 * its own screen. An unknown mid or a null cell starts nothing.
	 */
	private void handleItemClick(MessageCell cell) {
		Intent intent = null;
		if(cell != null) {
			String messageId = cell.getMid();
			// 103/415 and 104/414 open detail screens with the remark as the id, marked as opened
			// from a message.
			if ("103".equals(messageId)	|| "415".equals(messageId)) {
				intent = new Intent(activity, DateDetail.class);
				intent.putExtra("mid", cell.getRemark());
				intent.putExtra("isShare", true);
				intent.putExtra("isMessageStart", true);
			} else if ("104".equals(messageId) || "414".equals(messageId)) {
				intent = new Intent(activity, GiftBookDetail.class);
				intent.putExtra("g_id", cell.getRemark());
				intent.putExtra("isShare", true);
				intent.putExtra("isMessageStart", true);
			} else if ("400".equals(messageId)) { // 约会和礼物搜索结果页
				intent = new Intent(activity, DateReleaseList.class);
			}  else if ("901".equals(messageId)) { // 转到寄送地址填写页面
				intent = new Intent(activity, EditAddress.class);
				intent.putExtra("giftid", cell.getRemark()); 
			} else if ("204".equals(messageId)) { // 不跳转
			} else if ("208".equals(messageId)) { // 访问用户信息
				intent = new Intent(activity, OtherMain.class);
				intent.putExtra("isOwner", false);
				intent.putExtra("uid", cell.getAvatar());
				// The sex extra is the opposite of the current user's: "1" gives "0", and anything
				// else gives "1".
				if ("1".equals(userInfo.getCurrentUser().sex)) {
					intent.putExtra("sex", "0");
				} else {
					intent.putExtra("sex", "1");
				}
				
			} else if ("206".equals(messageId)) { // 谁喜欢我
				// These set the shared MainTab.loggedOutFlag and send a named key through the
				// error reporter, instead of starting a screen here.
				MainTab.loggedOutFlag = true;
				ServiceManager.getInstance(activity).getErrorReporter().send(this, "foward_my_owner_profile_love_me");
			} else if ("207".equals(messageId)) { // 谁看过我
				MainTab.loggedOutFlag = true;
				ServiceManager.getInstance(activity).getErrorReporter().send(this, "foward_my_owner_profile_look_me");
			} else if ("902".equals(messageId)) {  // 网页链接
				intent = new Intent(activity, AdWeb.class);
				intent.putExtra("url", cell.getRemark());
			}  else if ("300".equals(messageId)) {   // 查看个人信息
				intent = new Intent(activity, OtherMain.class);
				intent.putExtra("isOwner", false);
				intent.putExtra("uid", cell.getRemark());
			}  else if ("290".equals(messageId)) {
				ServiceManager.getInstance(activity).getErrorReporter().send(this, "foward_my_owner_profile");
			}  else if ("400".equals(messageId)) { // 搜索结果页
				intent = new Intent(activity, DateReleaseList.class);
			} else if ("401".equals(messageId)) { // 搜索结果页
				intent = new Intent(activity, DateReleaseList.class);
				intent.putExtra("searchType", "207");
				intent.putExtra("subCategory", "207");
				intent.putExtra("adType", "edate_android_4_top_gift");
			}  else if ("402".equals(messageId)) { // 搜索结果页
				intent = new Intent(activity, DateReleaseList.class);
				intent.putExtra("searchType", "202");
				intent.putExtra("subCategory", "202");
				intent.putExtra("adType", "edate_android_4_top_eat");
			}  else if ("403".equals(messageId)) { // 搜索结果页
				intent = new Intent(activity, DateReleaseList.class);
				intent.putExtra("searchType", "211");
				intent.putExtra("subCategory", "211");
				intent.putExtra("adType", "edate_android_4_top_movie");
			} else if ("404".equals(messageId)) { // 不跳转
			} else if ("410".equals(messageId)) { // 约会活动跳转到有合作商
				// The remark must hold two comma-separated parts, e.g. "12,34" gives activeId "12"
				// and storeId "34"; with no comma, the second index throws.
				String[] messageStr = cell.getRemark().split(",");
				intent = new Intent(activity, BusinessesDetail.class);
				intent.putExtra("activeId", messageStr[0]);
				intent.putExtra("storeId", messageStr[1]);
			} else if ("411".equals(messageId)) { // 约会活动跳转到无合作商
				intent = new Intent(activity, GiftDetail.class);
				intent.putExtra("activeId", cell.getRemark());
			} else if ("4".equals(messageId)) {
				// Plays a sound, reports the event and starts the guide directly, so that
				// overridePendingTransition follows its own startActivity; intent stays null.
				SoundPlayer.getInstance(activity).play(R.raw.start_publish);
				StatisticsReporter.report(activity, "Publish", activity.getString(R.string.Publish));
				Intent guideIntent = new Intent(activity, ReleaseDateGuide.class);
				activity.startActivity(guideIntent);
				activity.overridePendingTransition(R.anim.roll_up, R.anim.roll); // 发布页面匀速向上出现动画
			} else if ("413".equals(messageId) || "412".equals(messageId)) {
				ServiceManager.getInstance(activity).getErrorReporter().send(2, "foward_my_owner_date_page");
			} else if ("416".equals(messageId) || "417".equals(messageId)) {
					ServiceManager.getInstance(activity).getErrorReporter().send(2, "foward_my_owner_date_page");
			}else if("209".equals(messageId)){//新动态 跳转到具体会员的动态页面
				intent  = new Intent(activity, PersonDynamicDetailActivity.class);
				intent.putExtra("tId", cell.getRemark());
			}
			
			if(intent != null) { // 系统消息转场
				activity.startActivity(intent); 
			}
		}
	}
	
	public MessageCell getMessage(int position) {
		return messages.get(position);
	}

	public List<MessageCell> getMessages() {
		return messages;
	}
	
	/**
	 * Only one listener is held: a later call replaces it, and null turns off long-press
	 * forwarding.
	 */
	public void setItemLongClickListener(ItemLongClickListener listener) {
		this.listener = listener;
	}

	public void setMessages(List<MessageCell> messages) {
		this.messages = messages;
	}

	/**
	 * Affects only rows bound afterwards; rows already on screen change when they are bound again,
	 * e.g. after notifyDataSetChanged.
	 */
	public void setMode(int mode) {
		this.mode = mode;				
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
	 * User id "0" marks a date separator; any other id, or null, is a system row.
	 */
	@Override
	public int getItemViewType(int postion) {
		MessageCell msg = messages.get(postion);
		int type;
		if ( msg.getUserId() != null
				&& msg.getUserId().equals("0") ) {
			type = viewTypeDay;
		} else {
			type = viewTypeChat;
		}
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// As in the chat adapter, the layout comes from getMessageType while recycling is keyed by
		// getItemViewType, so the two values must agree for the holder cast to hold.
		int type = messages.get(position).getMessageType();
		View v = convertView;
		if (v == null) {
			switch (type) {
			case viewTypeDay:
				v = this.inflater.inflate(R.layout.item_message_list_day,parent, false);
				DayViewHolder dayHolder = new DayViewHolder();
				dayHolder.dayText = (TextView) v.findViewById(R.id.text_day);
				v.setTag(dayHolder);
				break;

			case viewTypeChat:
				v = inflater.inflate(R.layout.item_system_message_list,parent, false);
				SystemViewHolder systemViewHolder = new SystemViewHolder();
				systemViewHolder.avatar = (ImageView) v.findViewById(R.id.img_head);
				systemViewHolder.time = (TextView) v.findViewById(R.id.text_time);
				systemViewHolder.distance = (TextView) v.findViewById(R.id.text_distance);
				systemViewHolder.title=(TextView)v.findViewById(R.id.tv_title);
				systemViewHolder.contentText = (TextView) v.findViewById(R.id.text_context);
				systemViewHolder.forwardButton = (Button) v.findViewById(R.id.button_forward);
				systemViewHolder.messageLayout = (LinearLayout)v.findViewById(R.id.ll_message_left);
				v.setTag(systemViewHolder);
				break;
			}
		} else {
			switch (type) {
			case viewTypeDay:
				DayViewHolder dayHolder = (DayViewHolder) v.getTag();
				break;
			case viewTypeChat:
				SystemViewHolder systemViewHolder = (SystemViewHolder) v.getTag();
				break;
			}
		}

		bindView(position, v, type);

		return v;
	}

	public int getViewTypeCount() {
		// BaseAdapter's default of 1 plus 2 gives 3 types, which covers the values 0 and 1.
		return super.getViewTypeCount() + 2;
	}

	class DayViewHolder {
		TextView dayText;
	}

	class SystemViewHolder {
		ImageView avatar;
		TextView time;
		TextView distance;
		TextView title;
		TextView contentText;
		Button forwardButton;
		LinearLayout messageLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			// The tag is the cell set in bindView. The sex extra is "1" only when the current
			// user's sex is "0", and "0" otherwise.
			MessageCell cell = (MessageCell) v.getTag();
			if(cell != null) {
				Intent intent = new Intent(activity, OtherMain.class);// 添加访问用户信息
				intent.putExtra("isOwner", false);
				intent.putExtra("uid", cell.getAvatar());
				intent.putExtra("nick", cell.getNickName());
				if ("0".equals(userInfo.getCurrentUser().sex)) {
					intent.putExtra("sex", "1");
				} else {
					intent.putExtra("sex", "0");
				}
				activity.startActivity(intent);
			}
			break;
		case R.id.button_forward:
			// The forward button's tag is the cell, so routing uses the cell as it was at bind
			// time.
			handleItemClick((MessageCell) v.getTag());
			break;	
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The tag is the row position stored in bindView. Only the body view gets this listener,
		// so the cast finds an Integer.
		int pendingCount = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.ll_message_left:
			if (listener != null) {
				listener.onItemLongClick(pendingCount, v);
			}
			break;
		}
		// Returning false tells the view system the long press was not consumed.
		return false;
	}
}
