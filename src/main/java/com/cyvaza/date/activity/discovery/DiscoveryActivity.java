/*
 * Shows a pull-to-refresh list of dynamics. Without a topic_id extra it is the general square,
 * with user and sort filters; with one it shows only that topic's items. onCreate wires the
 * account session, a data-access object that holds this activity and a main-thread handler, and a
 * refresh-event listener, then builds the views, the filter bar when there is no topic, and the
 * click listeners before starting the first load. Filter choices, pull gestures, the static
 * needRefresh flag and refresh events all lead to dynamicAdapter.refreshData, and adapter.loading
 * keeps onRefresh and onLoadMore from overlapping. Results from a screen opened for a row edit
 * that row in place.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.discovery.DiscoveryListAdapter;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.ui.NavBar;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.XListView;
import com.cyvaza.date.widget.popupwindow.DeleteDynamicPopupWindow;
import com.cyvaza.date.widget.popupwindow.MoreMenuPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;
import com.cyvaza.date.widget.popupwindow.TypePopWindow;
import com.cyvaza.date.widget.popupwindow.UserSearchPopupWindow;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 发现列表Activity
 */
public class DiscoveryActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener, OnItemSelectedListener {
	Context context;
	XListView listView;
	/** 数据处理类 */
	private DiscoveryDataAccess dataAccess;
	/** 列表适配器 */
	private DiscoveryListAdapter dynamicAdapter;
	/**
	 * Static, so it is shared by every instance: other code can set it, and the next onResume
	 * reloads the list and clears it.
	 */
	public static boolean needRefresh = false;

	/** title_bar */
	private View titleBar;
	/** 关闭界面 */
	private View backButton;
	private Button doButton;
	private String topicId;
	private String topicName;

	/** 过滤条件导航栏 */
	NavBar filterHolder;
	/** 显示用户条件筛选布局 */
	UserSearchPopupWindow userSearchPopup;
	/** 排序条件筛选布局 */
	TypePopWindow typePopup;
	/** 当前选中的数据位置 */
	int selectedPosition = 0;
	/** 用户信息session **/
	UserManager userSession;
	/** ui线程处理handler */
	UiHandler handler = new UiHandler(this);

	/**
	 * The handler sets this back to 1 when it receives message 9999.
	 */
	int pageNumber = 1;

	/**
	 * 在主线程中执行
	 */
	static class UiHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep a finished activity alive; handleMessage
		 * returns early once the reference is cleared.
		 */
		WeakReference<DiscoveryActivity> activityRef;

		public UiHandler(DiscoveryActivity activity) {
			this.activityRef = new WeakReference<DiscoveryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscoveryActivity activity = activityRef.get();
			// 界面已被回收时不再处理
			if (activity == null) {
				return;
			}
			// Runs for every message before the switch, so initData is called whatever the code;
			// 9999 then resets paging, and -1 ends the adapter's load and shows the network-error
			// toast.
			activity.refresh();
			switch (msg.what) {
			case 9999:
				activity.pageNumber = 1;
				break;
			case -1:
				activity.dynamicAdapter.onLoadFinished();
				ToastUtils.showToast(activityRef.get(), R.drawable.icon_tip_toast_net_error, activityRef.get().getString(R.string.tip_toast_net_error));
				break;
			}
		}
	};

	/** 筛选点击回调方法 */
	@Override
	public void onChangeValue(int resId, OptionCell item) {
		switch (resId) {
		case R.id.view_close:
			typePopup.dismiss();
			filterHolder.closeView.setSelected(false);
			filterHolder.closeText.setText(item.getName());
			dynamicAdapter.setSortType(item.getId());
			showWaitingDialog(context);
			createView();
			break;
		case R.id.view_user:
			userSearchPopup.dismiss();
			filterHolder.userView.setSelected(false);
			filterHolder.userText.setText(item.getName());
			String searchPrefix = null;
			// Item ids are parsed as integers, so a non-numeric id throws NumberFormatException.
			// Id 0 keeps the current user's sex code and id 1 takes the other one: with sex "0",
			// id 0 gives "0" and id 1 gives "1"; with sex "1", id 0 gives "1" and id 1 gives "0".
			// Any other sex value gives "1" for both ids.
			switch (Integer.valueOf(item.getId())) {
			case 0:
				searchPrefix = "0".equals(userSession.getCurrentUser().sex) ? "0"
						: "1";
				break;
			case 1:
				searchPrefix = "1".equals(userSession.getCurrentUser().sex) ? "0"
						: "1";
				break;
			case 2:
				searchPrefix = AppFlags.placeholder;
				break;
			default:
				// Ids above 2 are passed through unchanged as the prefix.
				searchPrefix = item.getId();
				break;
			}
			dynamicAdapter.setSearchPrefix(searchPrefix);
			showWaitingDialog(context);
			// createView reloads through onRefresh, so a new filter only loads if no load is
			// already running.
			createView();
			break;
		}
	}

	void selectFilterView(View view) {
		filterHolder.userView.setSelected(false);
		filterHolder.closeView.setSelected(false);
		view.setSelected(true);
	}

	/** 关闭等待框 */
	public void refresh() {
		initData();
	}

	/** 加载数据列表 */
	private void loadList(boolean isRefresh) {
		// When offline only the toast is shown and no request starts.
		if (NetStatusWatcher.disconnected) {
			ToastUtils.showToast(context, R.drawable.icon_tip_toast_net_error, context.getString(R.string.tip_toast_net_error));
		} else {
			showWaitingDialog(context);
			listView.setPullLoadEnable(false);
			dynamicAdapter.refreshData(true);
		}
	}

	/** 初始化过滤工具条 */
	private void initFilterPopups() {
		filterHolder = new NavBar();
		filterHolder.bind(this, new TabClickListener(this));
		// Section 2 is hidden; this screen uses the user tab (userView) and the sort tab
		// (closeView).
		filterHolder.hideSection(2);

		List<OptionCell> sortOptions = OptionCellHelper.buildOptionsFromArray(
				getApplication(), R.array.discovery_user_type,
				R.array.date_user_type_code);
		userSearchPopup = new UserSearchPopupWindow(getApplication(),
				R.id.view_user, filterHolder.userView, this, sortOptions, true);
		userSearchPopup.setWhichNeedHide(2);
		// Each tab label starts as the first option of its list, so both option arrays must be
		// non-empty or get(0) throws.
		filterHolder.userText.setText(sortOptions.get(0).getName());
		// 排序筛选
		sortOptions = OptionCellHelper.buildIndexedOptions(getApplication(),
				R.array.discovery_list_search_type_close,
				R.array.discovery_sort_code);
		typePopup = new TypePopWindow(getApplication(), R.id.view_close,
				filterHolder.closeView, this, sortOptions,
				"DiscoveryActivity", true);
		typePopup.hideMiddleInvisibleView();
		filterHolder.closeText.setText(sortOptions.get(0).getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		context = this;
		userSession = ServiceManager.getInstance(context).getAccountManager();
		dataAccess = new DiscoveryDataAccess(context);
		dataAccess.setActivity(this);
		dataAccess.setUiHandler(handler);
		// Added here and removed in onDestroy so that events stop reaching a destroyed activity;
		// onEvent handles them.
		connectionMonitor.addListener(this, "event_discovery_list_refresh");

		Intent intent = this.getIntent();
		topicId = intent.getStringExtra("topic_id");
		topicName = intent.getStringExtra("topic_name");
		// initView runs only after topicId is read, because it uses topicId to choose between the
		// topic layout and the square layout. The filter bar and its popups are created only when
		// no topic id was passed.
		initView();
		if (TextUtils.isEmpty(topicId)) {
			initFilterPopups();
		}
		initListener();
		loadList(true); // 第一次进入，加载数据
	}

	
	@Override
	protected void onDestroy() {
	    connectionMonitor.removeListener(this, "event_discovery_list_refresh");//移除侦听事件
		super.onDestroy();
	}

	/** 初始化组件 */
	@Override
	protected void initView() {
		titleBar = findViewById(R.id.rl_title);
		backButton = findViewById(R.id.rl_bt_back);
		doButton = (Button) findViewById(R.id.button_do);
		// 如果是话题进来的隐藏从广场发布按钮
		if (!TextUtils.isEmpty(topicId)) {
			doButton.setVisibility(View.GONE);
			findViewById(R.id.nav_search_bar).setVisibility(View.GONE);
			TextView titleText = (TextView) findViewById(R.id.text_title);
			titleText.setText("#"+topicName+"#");
		} else {
			// 设置发表按钮和标题
			((TextView) findViewById(R.id.text_title))
					.setText(R.string.discovery_title);
			// On the square the back button is hidden and only the publish button shows.
			backButton.setVisibility(View.GONE);
			doButton.setText(R.string.discovery_nav_btn_text);
		}
		listView = (XListView) findViewById(R.id.discovery_listview);
		listView.setPullRefreshEnable(true);// 下拉刷新可用
		listView.setPullLoadEnable(false);// 上拉加载默认不可用
		MoreMenuPopWindow moreMenuPopupWindow = new MoreMenuPopWindow(context,
				R.id.dicovery_list_btn_more_menu, listView,
				OptionCellHelper.getDiscoveryMoreMenuOptions(context), 1);
		// 列表项删除自己动态弹出框
		DeleteDynamicPopupWindow deleteDynamicPopupWindow = new DeleteDynamicPopupWindow(
				this, listView);
		// The adapter receives the topic id, so it can load topic items, and the delete and
		// more-menu popups, both anchored to the list.
		dynamicAdapter = new DiscoveryListAdapter(this, screenWidth,
				102000, deleteDynamicPopupWindow,
				moreMenuPopupWindow, topicId);
		dynamicAdapter.setActivity(this);
		dynamicAdapter.setListView(listView);
		listView.setAdapter(dynamicAdapter);
	}

	@Override
	protected void initListener() {
		doButton.setOnClickListener(new SearchClickListener(this));
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new DynamicItemClickListener(this));
		titleBar.setOnClickListener(new ScrollToTopClickListener(this));
		backButton.setOnClickListener(new CloseClickListener(this));
	}

	@Override
	public void createView() {
		// Puts the list into its loading state, then reloads the first page through onRefresh.
		listView.isLoading();
		onRefresh();
	}

	/** XListView上拉加载数据回调方法 */
	@Override
	public void onLoadMore() {
		// Skipped while the adapter is already loading, so repeated pull-ups do not stack
		// requests.
		if (!dynamicAdapter.loading) {
			dynamicAdapter.refreshData(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			createView();
			needRefresh = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 下拉刷新回调方法 */
	@Override
	public void onRefresh() {
		// Empty branch: a pull during a running load does nothing and lets that load continue.
		if (dynamicAdapter.loading) {

		} else {

			listView.setPullLoadEnable(false); // 默认不可上拉加载更多

			dynamicAdapter.refreshData(true); // 刷新加载数据
		}
	}

	/** 界面回调方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request 1001 refer to the row at selectedPosition. 5003 removes it and
		// notifies other listeners through dispatch, 5004 copies back the like state, and 5001
		// reloads the list.
		if (requestCode == 1001) {
			if (resultCode == 5003) {
				dynamicAdapter.getDataList().remove(selectedPosition);
				dynamicAdapter.notifyDataSetChanged();
				// 刷新动态数据
				connectionMonitor.dispatch(this, "action_update_dynamic");
				// 刷新照片墙数据
				connectionMonitor.dispatch(this, "action_update_photowall");
			} else if (resultCode == 5004 && data != null) {
				DynamicBean bean = dynamicAdapter.getDataList().get(
						selectedPosition);
				boolean isLike = data.getBooleanExtra("isLike", false);
				if (isLike) {
					bean.setIsLike(1);
					// The count is copied only when liked; an unlike keeps the stored count, and a
					// missing extra sets it to 0.
					int likeCount = data.getIntExtra("likeCount", 0);
					bean.setLikesCount(likeCount);
				} else {
					bean.setIsLike(0);
				}
				dynamicAdapter.notifyDataSetChanged();
			} else if (resultCode == 5001) {
				// 重新加载数据
				showWaitingDialog(context);
				onRefresh();
			}

		}
		// Called for every request code, after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dismiss() {
		filterHolder.userView.setSelected(false);
		filterHolder.closeView.setSelected(false);

	}

	@Override
	public void onEvent(Object source, String action) {
		if (action.equals("com.cyvaza.date.http.ConnectionError")) {
			// Posted as message -1 so that the toast and the adapter's load end run on the
			// handler's main thread.
			handler.sendEmptyMessage(-1);
		}
		// Not an else-if, so both actions are checked for every event.
		if(action.equals("event_discovery_list_refresh")){
			//刷新动态列表,加载第一页数据
			showWaitingDialog(context);
			dynamicAdapter.refreshData(true);
		}
	}

}
