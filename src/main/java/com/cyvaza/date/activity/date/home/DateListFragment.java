/*
 * Fragment showing a paged, pull-to-refresh list of date and gift posts backed by a
 * DateSearchAdapter. The setter methods store filter strings that initData, initEvent and
 * onLoadMore copy into the adapter before it loads. While resumed, it listens on the event bus for
 * connection errors, which pass through ConnectionErrorHandler to finishLoading and the
 * server-error empty tip. Tapping an item opens a detail screen with request code 1001. When that
 * screen returns and needsCommentRefresh is set, the tapped cell's comment count is fetched again
 * through CommentCountCallback.
 */
package com.cyvaza.date.activity.date.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.date.DateCell;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.XListView;
import com.sohu.cyan.android.sdk.api.CyanSdk;

public class DateListFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener,
		XListView.IXListViewListener {
	/**
	 * Static flag read and cleared in onActivityResult; when it is set on return from a detail
	 * screen, the tapped cell's comment count is refetched.
	 */
	public static boolean needsCommentRefresh;
	private Activity activity;
	private ViewGroup contentView;
	private XListView listView;
	DateSearchAdapter adapter;
	private EventBus eventBus;
	/**
	 * Appended to the empty-list tip when any filter differs from its default.
	 */
	private String conditionTip;
	/**
	 * Set through setCityCode and handed to the adapter as its channel id.
	 */
	private String sexFilter;
	/**
	 * Filters default to "0" (areaLocation to ""); showEmptyTip treats any other value as an
	 * active filter.
	 */
	private String userType = "0";
	private String searchType = "0";
	private String sortType = "0";
	private String areaLocation = "";
	private View emptyTipView;
	private ImageView tipIcon;
	private TextView tipText;
	private Button tipButton;
	/**
	 * Set by initEvent so that its first load is not started a second time.
	 */
	private boolean isLoadingMore;
	/**
	 * True from initData until updateFooterState; onLoadMore does nothing while it is set, so a
	 * page load cannot overlap the refresh.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by ConnectionErrorHandler; the next showEmptyTip(true) shows the server-error tip and
	 * clears the flag.
	 */
	public boolean serverError = false;
	/**
	 * Adapter index of the last tapped item, -1 when none; onActivityResult uses it and resets it.
	 */
	private int clickedPosition = -1;
	/**
	 * Event-bus callbacks post here, so the error handling runs on this handler's looper rather
	 * than in the bus callback itself.
	 */
	protected Handler handler = new ConnectionErrorHandler(this);

	@Override
	protected View createView() {
		return null;
	}

	/**
	 * Opens another user's home screen for the cell's uid, nickname and sex, with isOwner false.
	 */
	public void openUserHome(DateCell cell) {
		final Intent intent = new Intent(activity, OtherMain.class);
		intent.putExtra("isOwner", false);
		intent.putExtra("uid", cell.uid);
		intent.putExtra("nick", cell.nickname);
		intent.putExtra("sex", cell.sex);
		startActivity(intent);
	}

	/**
	 * Only the connection-error event is handled, and only by posting message -1; the views are
	 * updated later by the handler.
	 */
	@Override
	public void onEvent(Object data, String event) {
		if (event.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	public void setDateType(String str) {
		searchType = str;
	}

	/**
	 * Does nothing before initView has found the tip view. When shown, the button is hidden and
	 * the message is either the server-error text (which consumes the flag) or, if any filter is
	 * off its default, the condition text plus conditionTip. With no error and default filters,
	 * the icon and text keep whatever was set before.
	 */
	public void showEmptyTip(boolean isShow) {
		if (emptyTipView != null) {
			if (isShow) {
				emptyTipView.setVisibility(View.VISIBLE);
				tipButton.setVisibility(View.GONE);
				if (serverError) {
					tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
					tipText.setText(R.string.tip_server_error);
					serverError = false;
				} else {
					if (!"0".equals(userType) || !"0".equals(sortType) || !"0".equals(searchType) || !"".equals(areaLocation)) {
						tipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
						tipText.setText(getString(R.string.tip_condition_more_str) + conditionTip);
					}
				}
			} else {
				emptyTipView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs from onCreateView right after inflation, so contentView is set. It wires a new adapter
	 * to the list, registers this fragment as the pull, scroll and click listener, and looks up
	 * the empty-tip views.
	 */
	@Override
	protected void initView() {
		listView = (XListView) contentView.findViewById(R.id.date_default_search_list);
		adapter = new DateSearchAdapter(activity);
		adapter.setListener(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		emptyTipView = contentView.findViewById(R.id.view_no_data_tip);
		tipIcon = (ImageView) emptyTipView.findViewById(R.id.icon_tip);
		tipText = (TextView) emptyTipView.findViewById(R.id.text_tip);
		tipButton = (Button) emptyTipView.findViewById(R.id.button_tip);
	}

	public void setSortType(String str) {
		sortType = str;
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Stores the value in sexFilter, which initData and initEvent pass to the adapter as its
	 * channel id.
	 */
	public void setCityCode(String fil) {
		sexFilter = fil;
	}

	/**
	 * Full reload: clears the tip and the error flag, and marks refreshing so onLoadMore stays
	 * idle. It creates the adapter if missing, pushes all five filters, shows the footer spinner
	 * and starts the adapter's refresh.
	 */
	@Override
	public void initData() {
		showEmptyTip(false);
		serverError = false;
		isRefreshing = true;
		if (adapter == null) {
			adapter = new DateSearchAdapter(activity);
			adapter.setListener(this);
			adapter.setListView(listView);
			listView.setAdapter(adapter);
		}
		adapter.setChannelId(sexFilter);
		adapter.setSexLimit(userType);
		adapter.setActivityType(searchType);
		adapter.setSearchType(sortType);
		adapter.setExtraQuery(areaLocation);
		listView.setPullLoadEnable(true);
		listView.startLoadMore();
		adapter.refresh();
		StatisticsReporter.report(activity, "DateListFresh", getString(R.string.baidu_DateListFresh));
	}

	public void setFilterText(String details) {
		conditionTip = details;
	}

	/**
	 * First load, run from onActivityCreated. Unlike initData, it does not pass areaLocation, and
	 * it resets loading instead of refreshing. isLoadingMore keeps it from running twice.
	 */
	@Override
	public void initEvent() {
		if (!isLoadingMore) {
			adapter.setChannelId(sexFilter);
			adapter.setSexLimit(userType);
			adapter.setActivityType(searchType);
			adapter.setSearchType(sortType);
			listView.startLoadMore();
			adapter.resetLoading();
			isLoadingMore = true;
		}
	}

	public void setUserType(String type) {
		userType = type;
	}

	@Override
	public View getRootView() {
		return contentView;
	}

	/**
	 * Stops both pull indicators and re-enables load-more; the refresh-time label is updated only
	 * when the time-format setting is "24".
	 */
	public void finishLoading() {
		listView.setPullLoadEnable(true);
		listView.stopRefresh();
		listView.stopLoadMore();
		if (DateUtil.getTimeFormatSetting(activity) != null && DateUtil.getTimeFormatSetting(activity).equals("24")) {
			listView.setRefreshTime(DateUtil.getNowDateTime());
		}
	}

	/**
	 * Ends the refreshing state and enables load-more only while the adapter reports more pages;
	 * an empty result disables it and shows the empty tip.
	 */
	public void updateFooterState() {
		isRefreshing = false;
		if (!adapter.hasMore()) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		if (adapter.getDateCells().size() == 0) {
			listView.setPullLoadEnable(false);
			showEmptyTip(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initEvent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used by onItemClick. The position and the static flag are both
		// cleared, so a later return does not refetch.
		if ((requestCode == 1001) && needsCommentRefresh) {
			if (clickedPosition != -1) {
				final DateCell cell = adapter.getDateCell(clickedPosition);
				// Comment topics are keyed by item kind: "m_" for dates, "g_" for gifts
				final String topic_id = cell.dateType == 0 ? "m_" + cell.dateId : "g_" + cell.dateId;
				final CyanSdk sdk = CyanSdk.getInstance(activity);
				// The callback writes the new count into this same cell and redraws the list.
				// Example: a date cell with dateId 42 queries topic "m_42".
				sdk.getCommentCount(topic_id, null, 0L, new CommentCountCallback(this, cell));
				clickedPosition = -1;
			}
			needsCommentRefresh = false;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		activity = getActivity();
		// Only userType is read back from saved state; the other keys written in
		// onSaveInstanceState are not read here.
		if (bundle != null && bundle.getString("userType") != null) {
			userType = bundle.getString("userType");
		}
		eventBus = ServiceManager.getInstance(activity).getErrorReporter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.activity_date_list_default, container, false);
		initView();
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (NetStatusWatcher.isDisconnected) {
			ToastUtils.showToast(activity, R.drawable.icon_tip_toast_net_error, getString(R.string.tip_toast_net_error));
		} else if ((position - 1 >= 0) && (position - 1 < adapter.getCount())) {
			final DateCell cell = adapter.getDateCell(position - 1);
			if (cell == null) {
				return;
			}
			clickedPosition = position - 1;
			Intent intent = null;
			// dateType 0 opens the date detail keyed by mid; any other type opens the gift-book
			// detail keyed by g_id.
			if (cell.dateType == 0) {
				intent = new Intent(activity, DateDetail.class);
				intent.putExtra("mid", cell.dateId);
				intent.putExtra("pubSex", cell.sex);
			} else {
				intent = new Intent(activity, GiftBookDetail.class);
				intent.putExtra("g_id", cell.dateId);
				intent.putExtra("pubSex", cell.sex);
			}
			if (intent != null) {
				startActivityForResult(intent, 1001);
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!isRefreshing) {
			adapter.setActivityType(searchType);
			adapter.setSearchType(sortType);
			adapter.setExtraQuery(areaLocation);
			adapter.loadNextPage();
			StatisticsReporter.report(activity, "DateListMore", getString(R.string.baidu_DateListMore));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		adapter.stopVoice();
		eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void refresh() {
		initData();
	}

	@Override
	public void onRefresh() {
		serverError = false;
		showEmptyTip(false);
		listView.setPullLoadEnable(false);
		adapter.reload();
		StatisticsReporter.report(activity, "DateListFresh", getString(R.string.baidu_DateListFresh));
	}

	@Override
	public void onResume() {
		super.onResume();
		eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userType", userType);
		outState.putString("searchType", searchType);
		outState.putString("sortType", sortType);
		outState.putBoolean("isRefreshing", isRefreshing);
		outState.putString("areaLocation", areaLocation);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setPaused(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setPaused(false);
			break;
		}
	}
}
