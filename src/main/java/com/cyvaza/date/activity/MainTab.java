/*
 * Hosts three tab activities in one container, switching them through the local activity manager,
 * and turns app-wide events into tab changes. onCreate builds the bottom bar, registers for every
 * name in EVENTS, shows tab 0 and then applies the launch intent's extras. onNewIntent applies
 * later extras the same way. Most events and extras become a showTab call, where a non-null extras
 * intent forces the tab to be recreated with those values. Logout and login_success discard every
 * tab and rebuild tab 0. onDestroy undoes the event registrations and the ActivityStack entry.
 */
package com.cyvaza.date.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.date.R;
import com.cyvaza.date.AbstractMyActivityGroup;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.activity.login.Login;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;

/**
 * 主界面: 底部导航栏 nav_main_tab 下的三个子界面(约会, 发现, 我的)
 */
public class MainTab extends AbstractMyActivityGroup implements EventListener, View.OnClickListener {
	/** 退出登录后为 true, 各界面据此刷新 */
	public static boolean loggedOutFlag = false;
	/**
	 * Indices match the order of tabViews. The class name is also the id that the local activity
	 * manager starts and destroys the tab under, so showTab(2, ...) always means the owner tab.
	 */
	static final String[] TABS = {"com.cyvaza.date.activity.date.home.DateHome",
			"com.cyvaza.date.activity.discovery.DiscoveryActivity", "com.cyvaza.date.activity.center.OwnerMain"};
	static final String[] EVENTS = {"foward_my_owner_profile", "foward_my_owner_profile_love_me",
			"foward_my_owner_profile_look_me", "foward_my_date_page", "foward_my_owner_date_page",
			"foward_message_center", "foward_hot_reccomand", "foward_date_ta", "foward_discovery",
			"foward_search_main", "exit_app_date", "login_success", "foward_my_date_page_finish",
			"foward_my_date_page_switch_owner", "foward_my_date_page_finish_switch_owner"};
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	private FrameLayout container;
	private LinearLayout[] tabViews;
	private EventBus eventBus;
	/**
	 * -1 means no tab is showing, so the next showTab always starts its activity even without
	 * extras.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		container = (FrameLayout) findViewById(R.id.main_tab_container);
		tabViews = new LinearLayout[] {(LinearLayout) findViewById(R.id.tab_date),
				(LinearLayout) findViewById(R.id.tab_search), (LinearLayout) findViewById(R.id.tab_owner)};
		for (LinearLayout tab : tabViews)
			tab.setOnClickListener(this);
		// Every name in EVENTS is registered on this bus, and the same reference is used in
		// onDestroy to unregister.
		eventBus = ServiceManager.getInstance(this).getErrorReporter();
		for (String event : EVENTS)
			eventBus.addListener(this, event);
		ActivityStack.push(this);
		// Tab 0 is shown first so handleExtras can then replace it, for example with tab 2 for a
		// message notification.
		showTab(0, null);
		handleExtras(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the launch intent.
		setIntent(intent);
		handleExtras(intent);
	}

	/**
	 * 通知栏进入: uid(+chat) 打开聊天, mid+msgType+go 打开消息中心, reLogin 提示重新登录
	 */
	void handleExtras(Intent intent) {
		// Only one branch runs: uid wins over mid, and reLogin is checked only when neither is
		// present.
		if (intent.hasExtra("uid")) {
			Intent chat = new Intent().setClassName(this, "com.cyvaza.date.activity.chat.Chat");
			chat.putExtra("uid", intent.getStringExtra("uid"));
			startActivity(chat);
		} else if (intent.hasExtra("mid")) {
			Intent forward = new Intent();
			forward.putExtra("forward", "foward_message_center");
			forward.putExtra("msgType", intent.getStringExtra("msgType"));
			forward.putExtra("mid", intent.getStringExtra("mid"));
			forward.putExtra("go", intent.getStringExtra("go"));
			showTab(2, forward);
		} else if (intent.getBooleanExtra("reLogin", false)) {
			logout(true, false);
		}
	}

	/**
	 * 切换到第 index 个子界面; extras 不为空时重新创建该界面并带上参数
	 */
	public void showTab(int index, Intent extras) {
		Intent intent = new Intent().setClassName(this, TABS[index]);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null)
			intent.putExtras(extras);
		// getHeight is 0 while the bar has not been laid out yet, as on the first call from
		// onCreate.
		intent.putExtra("bottomHeight", findViewById(R.id.main_tab_bottom).getHeight());
		// The same tab with no extras keeps its current window. For example, showTab(1, null)
		// while tab 1 is showing only refreshes the selected states.
		if (extras != null || index != currentTab) {
			if (extras != null)
				getLocalActivityManager().destroyActivity(TABS[index], true);
			Window window = getLocalActivityManager().startActivity(TABS[index], intent);
			container.removeAllViews();
			container.addView(window.getDecorView());
		}
		currentTab = index;
		for (int i = 0; i < tabViews.length; i++)
			tabViews[i].setSelected(i == index);
	}

	@Override
	public void onClick(View v) {
		// Tabs 1 and 2 need a current user. Without one, dialog 202 asks the user to log in, while
		// tab 0 always opens.
		for (int i = 0; i < tabViews.length; i++)
			if (v == tabViews[i] && i > 0 && ServiceManager.getInstance(this).getAccountManager().getCurrentUser() == null)
				showDialog(202);
			else if (v == tabViews[i])
				showTab(i, null);
	}

	@Override
	public void onEvent(Object sender, String event) {
		if (event.equals("exit_app_date")) {
			ActivityStack.getInstance(this).finishAll();
			finish();
		} else if (event.equals("login_success")) {
			loggedOutFlag = false;
			// Clearing all tab activities and resetting currentTab makes showTab rebuild tab 0 for
			// the new user.
			getLocalActivityManager().removeAllActivities();
			currentTab = -1;
			showTab(0, null);
		} else if (event.equals("foward_hot_reccomand") || event.equals("foward_date_ta")) {
			showTab(0, null);
		} else if (event.equals("foward_discovery") || event.equals("foward_search_main")) {
			showTab(1, null);
		} else {
			Intent forward = new Intent();
			// Date-page variants collapse to one value: foward_my_date_page_switch_owner and
			// foward_my_owner_date_page both become foward_my_date_page. Other events, such as
			// foward_message_center, pass to tab 2 unchanged.
			forward.putExtra("forward", event.equals("foward_my_owner_date_page") || event.startsWith("foward_my_date_page")
					? "foward_my_date_page" : event);
			showTab(2, forward);
		}
	}

	/**
	 * 退出登录: 清除当前用户和自动登录, 断开聊天连接, 回到约会页
	 * @param showLogin 之后打开登录界面
	 * @param exit 之后关闭应用
	 */
	public void logout(boolean showLogin, boolean exit) {
		ServiceManager serviceManager = ServiceManager.getInstance(this);
		UserManager userManager = serviceManager.getAccountManager();
		// Auto-login, the current user id and the user are cleared, and the socket and chat
		// session are shut down, on both the exit and non-exit paths.
		userManager.setAutoLogin("");
		userManager.setCurrentUserId("");
		userManager.setCurrentUser(null);
		serviceManager.getSocketManager().stop();
		serviceManager.getChatSession().release();
		loggedOutFlag = true;
		// With exit true the activity finishes without rebuilding tabs, and showLogin is ignored.
		if (exit) {
			finish();
			return;
		}
		getLocalActivityManager().removeAllActivities();
		currentTab = -1;
		showTab(0, null);
		if (showLogin)
			startActivity(new Intent(this, Login.class));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 202 is the login prompt shown from onClick. OK opens Login, and Cancel only closes
		// the dialog.
		if (id == 202) {
			return new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip)
					.setMessage(R.string.dialog_please_login)
					.setPositiveButton(R.string.text_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(MainTab.this, Login.class));
						}
					}).setNegativeButton(R.string.text_button_cancel, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// Removes every name added in onCreate, so the bus holds no reference to this finished
		// activity.
		for (String event : EVENTS)
			eventBus.removeListener(this, event);
		ActivityStack.remove(this);
		super.onDestroy();
	}
}
