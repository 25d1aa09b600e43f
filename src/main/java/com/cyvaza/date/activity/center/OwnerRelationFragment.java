package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.cyvaza.date.relation.adapter.RelationAdapter;
import com.cyvaza.date.entity.center.RelationCell;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.widget.XListView;

@SuppressLint("NewApi")
public class OwnerRelationFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private ViewGroup rootView;
	private Button wholookButton; // 谁看过我button
	private Button ilikeButton; // 我关注的人button
	private Button likemeButton; // 谁喜欢我button
	private XListView listView;
	private RelationAdapter adapter;
	/**
	 * True from initData until updateLoadState; while it is true, onLoadMore ignores pull-up.
	 */
	private boolean refreshing = false;
	private View emptyTipView;
	private ImageView tipIcon;
	private TextView tipText;
	private Button tipButton;
	/**
	 * Set by showTypeOneTip; when it is "messageCenter", tapping the already selected who-viewed
	 * or likes-me tab reloads that tab.
	 */
	private String source;
	/**
	 * Static, so every instance shares it; initData clears it, and showEmptyTip clears it once the
	 * error tip is shown.
	 */
	public static boolean isRefreshError = false;
	private boolean loadedOnce = false;
	/**
	 * Tab to open with: 2 selects likes-me and 0 selects who-viewed, while other values leave the
	 * tab as it is.
	 */
	private int mode;
	/**
	 * Adapter index of the last tapped row, used when that row's result comes back.
	 */
	private int clickedPosition = 0;
	/**
	 * Package-visible so RelationSearchClickListener can post on it.
	 */
	EventBus connectionManager;
	
	/**
	 * Coming from another tab, this restyles the buttons, points the adapter at the who-viewed
	 * request and reloads unless a refresh error is pending.
	 */
	private void selectWhoLook() {
		if (RelationAdapter.listType != 0) {
			RelationAdapter.listType = 0;
			resetTabColors();
			wholookButton.setBackgroundResource(R.drawable.shape_owner_relation_navbg_left);
			wholookButton.setTextColor(Color.WHITE);
			adapter.reset();
			adapter.setBaseUrl("findReadMeUserList");
			if (!isRefreshError) {
				this.initData();
			}
		} else {
			// When this tab is already selected, only a source of "messageCenter" forces a fresh
			// reload.
			if (source != null) {
				if (source.equals("messageCenter") && !isRefreshError) {
					adapter.reset();
					initData();
				}
			}
		}
	}

	/**
	 * Reports every tap, but unlike the other two tabs does nothing more when this tab is already
	 * selected.
	 */
	private void selectILike() {
		StatisticsReporter.report(getActivity(), "PersonalRelationlike", getString(R.string.PersonalRelationlike));
		if (RelationAdapter.listType != 1) {
			RelationAdapter.listType = 1;
			resetTabColors();
			ilikeButton.setBackgroundColor(getResources().getColor(R.color.activity_top_bg));
			ilikeButton.setTextColor(Color.WHITE);
			adapter.reset();
			adapter.setBaseUrl("findUserRelationList");
			if (!isRefreshError) {
				this.initData();
			}
		}
	}
	
	/**
	 * Returns all three buttons to transparent with grey text before the chosen one is
	 * highlighted.
	 */
	private void resetTabColors() {
		wholookButton.setBackgroundColor(Color.TRANSPARENT);
		ilikeButton.setBackgroundColor(Color.TRANSPARENT);
		likemeButton.setBackgroundColor(Color.TRANSPARENT);
		wholookButton.setTextColor(Color.rgb(100, 99, 99));
		ilikeButton.setTextColor(Color.rgb(100, 99, 99));
		likemeButton.setTextColor(Color.rgb(100, 99, 99));
	}

	private void selectLikeMe() {
		StatisticsReporter.report(getActivity(), "PersonalRelationliked", getString(R.string.PersonalRelationliked));
		if (RelationAdapter.listType != 2) {
			RelationAdapter.listType = 2;
			resetTabColors();
			likemeButton.setBackgroundResource(R.drawable.shape_owner_relation_navbg_right);
			likemeButton.setTextColor(Color.WHITE);
			adapter.reset();
			adapter.setBaseUrl("findUserRelationList");
			if (!isRefreshError) {
				this.initData();
			}
		} else {
			if (source != null) {
				if (source.equals("messageCenter") && !isRefreshError) {
					adapter.reset();
					initData();
				}
			}
		}
	}
	
	@Override
	protected View createView() {
		return null;
	}
	
	public void showTypeOneTip(String source) {
		this.source = source;
	}
	
	/**
	 * Does nothing before initView has found the tip view. A pending refresh error wins over the
	 * no-data message and is used up here, so the next empty result shows the tab's no-data text.
	 */
	public void showEmptyTip(boolean show) {
		if (emptyTipView != null) {
			if (show) {
				emptyTipView.setVisibility(View.VISIBLE);
				if (isRefreshError) {
					tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
					tipText.setText(R.string.tip_server_error);
					isRefreshError = false;
				} else {
					/* 没有数据提示 *** */
					tipIcon.setBackgroundResource(R.drawable.icon_tip_no_data);
					// A listType outside 0 to 2 keeps the previous tip text.
					switch (RelationAdapter.listType) {
					case 0:
						/** 最近看过我的 ---- */
						tipText.setText(R.string.owner_who_look_tip);
						break;
					case 1:
						tipText.setText(R.string.owner_like_tip);
						break;
					case 2:
						tipText.setText(R.string.owner_other_like_tip);
						break;
					}
				}
			} else {
				emptyTipView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void initView() {
		wholookButton = (Button) rootView.findViewById(R.id.button_wholook);
		int androidVersion = CommonUtils2.getAndroidVersionType();
		/** 版本类型小于4时使用2_3版的背景 **/
		if (androidVersion < 4) {
			wholookButton.setBackgroundResource(R.drawable.shape_owner_relation_navbg_left_2_3);
		} else {
			wholookButton.setBackgroundResource(R.drawable.shape_owner_relation_navbg_left);
		}
		ilikeButton = (Button) rootView.findViewById(R.id.button_ilike);
		likemeButton = (Button) rootView.findViewById(R.id.button_likeme);
		// The adapter starts on the who-viewed request, which matches listType 0.
		adapter = new RelationAdapter(getActivity());
		adapter.setBaseUrl("findReadMeUserList");
		listView = (XListView) rootView.findViewById(R.id.xlv_owner_relation);
		adapter.setOwner(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		emptyTipView = rootView.findViewById(R.id.view_no_data_tip);
		tipIcon = (ImageView) emptyTipView.findViewById(R.id.icon_tip);
		tipText = (TextView) emptyTipView.findViewById(R.id.text_tip);
		tipButton = (Button) emptyTipView.findViewById(R.id.button_tip);
		tipButton.setVisibility(View.VISIBLE);
		tipButton.setText(R.string.OwnerRelationToLook);
		// Applies a mode set before the view existed; mode 1 selects nothing here.
		if (2 == mode) {
			selectLikeMe();
		} else if (mode == 0) {
			selectWhoLook();
		}
	}
	
	/**
	 * Before onCreateView the buttons are null, so only mode is stored, and initView applies it
	 * later.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (2 == this.mode && likemeButton != null) {
			selectLikeMe();
		} else if (this.mode == 0 && wholookButton != null) {
			selectWhoLook();
		}
	}

	@Override
	protected void initListener() {
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		wholookButton.setOnClickListener(this);
		ilikeButton.setOnClickListener(this);
		likemeButton.setOnClickListener(this);
		tipButton.setOnClickListener(new RelationSearchClickListener(this));
	}

	@Override
	public void initData() {
		// Clears the error flag and marks refreshing before reloading, so onLoadMore loads no page
		// while the reload runs.
		isRefreshError = false;
		refreshing = true;
		listView.setPullLoadEnable(true);
		listView.startLoadMore();
		adapter.reload();
		StatisticsReporter.report(getActivity(), "DateListFresh", getString(R.string.baidu_DateListFresh));
	}

	@Override
	public void initEvent() {
		// Runs once per instance, from onActivityCreated, showing the load footer and resuming the
		// adapter.
		if (!loadedOnce) {
			listView.startLoadMore();
			adapter.resume();
			loadedOnce = true;
		}
	}

	@Override
	public View getRootView() {
		return null;
	}

	/**
	 * Ends both pull animations and enables pull-up again; the refresh time is updated only when
	 * the time format setting is "24".
	 */
	public void stopRefreshing() {
		/** 将刷新设置为可点击的 --- */
		listView.setPullLoadEnable(true);
		listView.stopRefresh();
		listView.stopLoadMore();
		/** 如果选择的是24小时的 --- */
		if (DateUtil.getTimeFormatSetting(getActivity()) != null) {
			if (DateUtil.getTimeFormatSetting(getActivity()).equals("24")) {
				listView.setRefreshTime(DateUtil.getNowDateTime());
			}
		}
	}

	/**
	 * Ends the refreshing state and keeps pull-up enabled only while the adapter has more. An
	 * empty adapter then also disables pull-up and shows the empty tip, overriding the hide just
	 * before.
	 */
	public void updateLoadState() {
		refreshing = false;
		if (adapter.hasMore() == false) {
			listView.setPullLoadEnable(false);
			showEmptyTip(false);
		} else {
			listView.setPullLoadEnable(true);
			showEmptyTip(false);
		}
		if (adapter.getCells().size() == 0) {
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
		// Acts only on result code 0, which is Activity.RESULT_CANCELED, and only when extras came
		// back.
		if (resultCode == 0 && data != null) {
			boolean isLiked = data.getBooleanExtra("isLiked", false);
			/** 没有喜欢之前在 我喜欢的里面 ---- */
			if (RelationAdapter.listType == 1) {
				if (!isLiked) {
					adapter.getCells().remove(clickedPosition);
					adapter.notifyDataSetChanged();
				}
			}
			/** 在喜欢我之中 ---- */
			if (RelationAdapter.listType == 2) {
				if (isLiked) {
					adapter.getCells().get(clickedPosition).setFriend(true);
				} else {
					adapter.getCells().get(clickedPosition).setFriend(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_wholook:
			selectWhoLook();
			break;
		case R.id.button_ilike:
			/** 只有当和之前选择的不一样才刷新 ---- */
			selectILike();
			break;
		case R.id.button_likeme:
			selectLikeMe();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionManager = ServiceManager.getInstance(getActivity()).getErrorReporter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_owner_relation, null);
		initView();
        initListener();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List position 0 is not a cell, so positions are shifted down by one: position 3 opens
		// cell 2, and position 0 is ignored.
		if ((position - 1) >= 0) {
			clickedPosition = position - 1;
			RelationCell cell = adapter.getCells().get(position - 1);
			Intent intent = new Intent(getActivity(), OtherMain.class);
			intent.putExtra("isOwner", false);
			intent.putExtra("nick", cell.getNickname());
			intent.putExtra("uid", cell.getUid());
			intent.putExtra("sex", String.valueOf(cell.getSex()));
			intent.putExtra("source", "relation");
			// Started from the activity with request code 0; onActivityResult finds the row again
			// through clickedPosition.
			getActivity().startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onLoadMore() {
		// Skipped while a reload started by initData is running.
		if (refreshing == false) {
			adapter.load();
			StatisticsReporter.report(getActivity(), "DateListMore", getString(R.string.baidu_DateListMore));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Pull-up is turned off during a refresh; with a pending error the refresh is ended at
		// once instead of being requested.
		listView.setPullLoadEnable(false);
		if (!isRefreshError) {
			adapter.refresh();
		} else {
			stopRefreshing();
		}
		StatisticsReporter.report(getActivity(), "DateListFresh", getString(R.string.baidu_DateListFresh));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling and any other state leave the adapter's scrolling flag as it was.
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			adapter.setScrolling(false);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			adapter.setScrolling(true);
			break;
		}
	}

}
