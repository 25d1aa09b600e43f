/*
 * Shows the current user's friends in a pull-to-refresh XListView and opens a chat screen when a
 * row is tapped. Loading is delegated to FriendListAdapter: onRefresh and onLoadMore call its
 * refresh and loadMore. The adapter is given this activity and its FriendListHandler.
 * Connection-error events from the event bus are turned into message -1 on that same handler, and
 * are received only between onResume and onPause. onCreate must assign context before initView,
 * because the adapter is constructed with it.
 */
package com.cyvaza.date.activity.center.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.chat.Chat;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.XListView;

import java.util.List;

/**
 * 好友列表
 */
public class FriendList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, EventListener,
		XListView.IXListViewListener {

	public static int pageNo;
	public static int pageSize;

	XListView listView;
	FriendListAdapter adapter;

	private Context context;
	private RelativeLayout titleBarLayout;

	private LinearLayout tipLayout;
	private ImageView tipIcon;
	private TextView tipText;
	private Button tipButton;

	private EventBus eventManager;
	List<FriendItem> friends;

	/**
	 * onRefresh sets refreshing. hasMore decides in updateListState whether pull-to-load is
	 * enabled, and in onLoadMore whether the adapter is asked for more. serverError selects which
	 * tip setTipVisible shows.
	 */
	boolean refreshing = false;
	boolean hasMore = true;
	boolean serverError = false;

	/**
	 * Built at field initialisation with this activity, so it exists before onCreate hands it to
	 * the adapter.
	 */
	private Handler handler = new FriendListHandler(this);

	/**
	 * 设置是否可视状态
	 */
	void setTipVisible(boolean v) {
		// Both tip variants hide the action button and differ only in icon and text. Hiding the
		// tip leaves those views as they were.
		if (v) {
			tipLayout.setVisibility(View.VISIBLE);
			if (serverError) {
				tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
				tipText.setText(R.string.tip_server_error);
				tipButton.setVisibility(View.GONE);
			} else {
				tipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
				tipText.setText(R.string.not_friends);
				tipButton.setVisibility(View.GONE);
			}
		} else {
			tipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEvent(Object sender, String message) {
		// Only the connection-error topic is handled; any other message is ignored.
		if (message.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	protected void initView() {
		titleBarLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);

		findViewById(R.id.button_do).setVisibility(View.GONE);

		((TextView) findViewById(R.id.text_title))
				.setText(R.string.text_friend_list);

		listView = (XListView) findViewById(R.id.xlv_friends_list);
		listView.setXListViewListener(this);

		// Uses the context field set in onCreate. If initView ran earlier, the adapter would
		// receive null.
		adapter = new FriendListAdapter(context);
		adapter.setHandler(handler);
		adapter.setActivity(this);
		listView.setAdapter(adapter);

		tipLayout = (LinearLayout) findViewById(R.id.set_view_tag);
		tipIcon = (ImageView) findViewById(R.id.icon_tip);
		tipText = (TextView) findViewById(R.id.text_tip);
		tipButton = (Button) findViewById(R.id.button_tip);

	}

	@Override
	protected void initListener() {
		titleBarLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Call after each load or refresh finishes. It turns pull-to-load on or off to match hasMore,
	 * then stops both the refresh and the load-more indicators.
	 */
	public void updateListState() {
		if (hasMore) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		listView.stopRefresh();
		listView.stopLoadMore();

		// 设置刷新时间
		if (DateUtil.getTimeFormatSetting(context) != null
				&& DateUtil.getTimeFormatSetting(context).equals("24")) {
			listView.setRefreshTime(DateUtil.getNowDateTime());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code used by onItemClick to open Chat. Returning with RESULT_OK
		// reloads the friend list from the first page.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				onRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bt_back:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.push(this);
		context = this;
		setContentView(R.layout.activity_friend_list);
		eventManager = ServiceManager.getInstance(context).getErrorReporter();
		initView();
		initListener();
		// Runs after initListener, so the XListView listener is attached before the first load is
		// started.
		listView.startLoadMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (friends != null) {
			friends.clear();
			friends = null;
		}

		if (adapter != null) {
			adapter.release();
		}
		ActivityStack.pop(this);
	}

	/**
	 * 好友列表点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The offset of one skips the list's header row. Tapping position 1 therefore opens the
		// first friend in the adapter, at index 0.
		FriendItem tmp = adapter.getFriends().get(position - 1);
		Intent intent = new Intent(context, Chat.class);
		intent.putExtra("uid", tmp.getUid());
		intent.putExtra("isReaded", false);
		intent.putExtra("nickName", tmp.getNickName());
		intent.putExtra("source", "friendlist");
		// The result comes back in onActivityResult under the same code, 1001.
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onLoadMore() {
		if (!NetworkUtils.isConnected(context)) {
			if (hasMore) {
				// When hasMore is false, no request is made. The toast is shown and the footer's
				// loading state is stopped so it does not stay spinning.
				adapter.loadMore();
			} else {
				ToastUtils.show(context,
						context.getString(R.string.toast_have_no_more_date));
				listView.stopLoadMore();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the addListener in onResume, so connection errors are only handled while the
		// screen is in the foreground.
		eventManager
				.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onRefresh() {
		refreshing = true;
		adapter.refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventManager
				.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

}
