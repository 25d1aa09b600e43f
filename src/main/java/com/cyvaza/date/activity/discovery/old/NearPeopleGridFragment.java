/*
 * Shows a pull-to-refresh grid of nearby people with a rotating one-person ad strip above it, and
 * lets the user open a profile or like someone from either place. Page and like requests go
 * through a DiscoveryDataAccess whose replies arrive on SearchResultHandler. That handler fills
 * gridData, keeps uidToIndex in step with it and drives the ad strip. Paging state (curPageNum,
 * hasMoreData, isPullDownRefresh) is set here before a request and overwritten by the handler's
 * reply. The static selectedGridPos and NearPeopleActivity.likeChanged carry the chosen person and
 * like state across the profile screen opened with request code 9000.
 */
package com.cyvaza.date.activity.discovery.old;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.activity.discovery.NearPeopleActivity;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.PullToRefreshListener;
import com.cyvaza.date.widget.PullToRefreshGridView;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, grid-item, event-bus and pull-to-refresh listener, so one instance
 * handles every input source; its package-private fields are read and written directly by
 * SearchResultHandler.
 */
public class NearPeopleGridFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, EventListener,
		PullToRefreshListener {
	private ViewGroup rootView;
	PullToRefreshGridView refreshGrid;
	GridView gridView;
	private View noDataView;
	private ImageView tipIcon;
	private TextView tipText;
	private Button tipButton;
	NearPeopleAdapter adapter;
	Context context;
	private ImageLoader imageLoader;
	private String clickSource;
	private String adHeadSource = "ad_head";
	private String gridHeadSource = "grid_head";
	/**
	 * Ten minutes in milliseconds (10 × 60 × 1000 = 600000); scheduleRefresh uses it as the window
	 * between ad reloads.
	 */
	private final long refreshInterval = 10 * 60 * 1000;
	/**
	 * Delay between ad strip items; each rotation message re-posts itself after this long.
	 */
	private final int adRotateDelay = 5000;// ms
	private SharedPreferences preferences = null;
	int curPageNum = 0;
	int totalPage = 0;
	private int totalCount = 0;
	private int newDataFlag;
	ArrayList<NearPeopleBean> gridData;
	/**
	 * Maps each uid in gridData to its index there, so an ad person can be found in the grid; null
	 * until the first page with data arrives and rebuilt whenever an entry is removed.
	 */
	HashMap<String, Integer> uidToIndex;
	/**
	 * Cleared by the handler once curPageNum reaches totalPage or a page comes back empty; the
	 * load methods check it before requesting.
	 */
	boolean hasMoreData = true;
	/**
	 * True when the next page reply should replace the grid instead of being appended; set from
	 * the pull direction in onRefresh.
	 */
	boolean isPullDownRefresh = true;
	private String searchCondition = "";
	private String conditionTip = "";
	boolean serverError = false;
	/**
	 * Set after the first grid reply triggers the ad request; until then initData does nothing and
	 * onResume won't start the reload timer.
	 */
	boolean adRequested = false;
	/**
	 * Index into nearPeople of the person shown in the ad strip; advanced by message 10 and
	 * wrapped back to 0.
	 */
	int adIndex = 0;
	private String pendingLikeUid = null;
	private DialogWaiting waitingDialog;
	private EventBus eventBus;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	private DiscoveryDataAccess dataAccess;
	RelativeLayout adLayout;
	private ImageView adHeadImage;
	private TextView adNickname;
	private Button adLikeButton;
	List<NearPeopleBean> nearPeople;

	@SuppressLint("HandlerLeak")
	Handler handler = new SearchResultHandler(this);
	/**
	 * Zero means no refresh window is open; scheduleRefresh sets and clears it.
	 */
	long lastRefreshTime = 0;
	long refreshDelay = 0;
	/**
	 * Grid index of the person last opened or liked, or -1 when the ad person is not in the grid;
	 * static, so it is shared by every instance and survives the profile screen round trip.
	 */
	public static int selectedGridPos = -1;

	/**
	 * Runs an IndexUpdateTask for the bean on a new background thread; the handler calls this when
	 * a page arrives while uidToIndex is null.
	 */
	void sendLikeRequest(NearPeopleBean baseBean) {
		IndexUpdateTask task = new IndexUpdateTask(this, baseBean);
		new Thread(task).start();
	}

	/**
	 * The like background follows isLike, padding is set again because changing a background
	 * resource can reset it, and the placeholder image goes in before the loader fetches headUrl
	 * so the previous face does not stay visible.
	 */
	void showAdItem(int idx) {
		if (nearPeople.get(idx).isLike) {
			adLikeButton
					.setBackgroundResource(R.drawable.bg_boygirl_more_like_red);
		} else {
			adLikeButton.setBackgroundResource(R.drawable.selector_boy_girl_more_btn_like);
		}
		adLikeButton.setPadding(CommonUtils2.dpToPx(context, 15f),
				CommonUtils2.dpToPx(context, 5f),
				CommonUtils2.dpToPx(context, 15f),
				CommonUtils2.dpToPx(context, 5f));
		adHeadImage.setImageResource(R.drawable.icon_loading_img);
		imageLoader.displayImage(adHeadImage, nearPeople.get(idx).headUrl);
		adNickname.setText(nearPeople.get(idx).nickName);
	}

	/**
	 * Also what message 20 runs when the reload timer fires.
	 */
	final void loadAdData() {
		dataAccess.getADData();
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		if (hasMoreData) {
			curPageNum = curPageNum + 1;
			dataAccess.setCurPageNum(curPageNum);
			dataAccess.getDefaultDataByUsersView();
		} else {
			refreshGrid.onRefreshComplete();
			ToastUtils.showToast(context,
					getString(R.string.toast_have_no_more_date));
		}
	}

	/**
	 * Same paging as loadNextPage, but also passes searchCondition and uses the search request.
	 */
	private void loadNextSearchPage() {
		if (hasMoreData) {
			curPageNum = curPageNum + 1;
			dataAccess.setCurPageNum(curPageNum);
			dataAccess.setCondition(searchCondition);
			dataAccess.getDefaultDataByUserSearch();
		} else {
			refreshGrid.onRefreshComplete();
			ToastUtils.showToast(context,
					getString(R.string.toast_have_no_more_date));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Context, image loader, event bus and preferences are set up here, before onCreateView
		// and initView need the context.
		context = getActivity();
		imageLoader = new ImageLoader(context);
		eventBus = ServiceManager.getInstance(context).getErrorReporter();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_search_grid,
				container, false);
		// initView must run first because initListener uses the views it looks up.
		initView();
		initListener();
		return rootView;
	}

	/**
	 * Posts message 10 after adRotateDelay; the handler shows the next ad person and calls this
	 * again, forming a 5-second loop until cancelAdRotation removes the pending message.
	 */
	final void scheduleAdRotation() {
		Message msg = Message.obtain();
		msg.what = 10;
		handler.sendMessageDelayed(msg, adRotateDelay);
	}

	final void cancelAdRotation() {
		if (handler.hasMessages(10)) {
			handler.removeMessages(10);
		}
	}

	/**
	 * Returns paging, grid data, ad state and refresh timer to their start values and drops the
	 * adapter; the pending rotation message is removed first so the handler won't index nearPeople
	 * afterwards.
	 */
	private void resetState() {
		handler.removeMessages(10);
		curPageNum = 0;
		dataAccess.setRef("1");
		hasMoreData = true;
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		if (gridData != null) {
			gridData.clear();
			gridData = null;
		}
		if (uidToIndex != null) {
			uidToIndex.clear();
			uidToIndex = null;
		}
		NearPeopleActivity.likeChanged = false;
		adRequested = false;
		adIndex = 0;
		lastRefreshTime = 0;
		refreshDelay = 0;
	}

	/**
	 * Works out when message 20 should fire. The first call opens a window and waits the full ten
	 * minutes; a call 4 minutes into the window waits 10 − 4 = 6 minutes; a call after the window
	 * has passed fires at once and resets lastRefreshTime to 0 so the next call opens a new
	 * window.
	 */
	final void scheduleRefresh() {
		long now = System.currentTimeMillis();

		if (lastRefreshTime == 0) {
			refreshDelay = refreshInterval;
			lastRefreshTime = now;
		} else if (now - lastRefreshTime < refreshInterval) {
			refreshDelay = refreshInterval - (now - lastRefreshTime);
		} else {
			refreshDelay = 0;
			lastRefreshTime = 0;
		}
		handler.sendEmptyMessageDelayed(20, refreshDelay);
	}

	final void cancelRefresh() {
		if (handler.hasMessages(20)) {
			handler.removeMessages(20);
		}
	}

	/**
	 * The title is a centred white TextView; the span colours characters 0 to 4, the whole
	 * four-character positive label, orange, and the positive button is handled by
	 * OnRetryClickListener for this fragment.
	 */
	final void showMutualLikeDialog() {
		String positive = "立即约会";
		SpannableString spanableInfo = new SpannableString(positive);
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setText("互相喜欢");
		spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 2)), 0,
				4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		new AlertDialog.Builder(getActivity())
				.setCustomTitle(tv)
				.setMessage(
						getResources().getString(R.string.owner_date_dialog_msg))
				.setPositiveButton(spanableInfo, new OnRetryClickListener(this))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * saveDateTarget runs before startActivity, so the preferences already hold the chosen person
	 * when DateReleaseList starts.
	 */
	final void startDateRelease() {
		SearchMain.filterActive = false;
		StatisticsReporter.report(getActivity(), "SearchSingleDoDate",
				getString(R.string.baidu_SearchSingleDoDate));
		Intent intent = new Intent(getActivity(), DateReleaseList.class);
		intent.putExtra("searchType", "202");
		intent.putExtra("source", "date_for_one");
		saveDateTarget();
		startActivity(intent);
	}

	private void saveDateTarget() {
		SharedPreferences.Editor editor = preferences.edit();
		// 广告条中喜欢的人不在网格中时（selectedGridPos 为 -1），约会对象取广告条当前的人
		NearPeopleBean target = selectedGridPos == -1 ? nearPeople.get(adIndex) : gridData.get(selectedGridPos);
		editor.putString("dateTargetUid", target.uid);
		editor.putString("dateTargetNick", target.nickName);
		// commit writes synchronously, so the values are stored before startDateRelease goes on.
		editor.commit();
	}

	/**
	 * Unlike showAdItem, this redraws only the like button, fading the liked background in over
	 * 200 ms with LikeAnimationListener.
	 */
	final void updateAdLikeState() {
		if (nearPeople.get(adIndex).isLike) {
			adLikeButton.setBackgroundResource(R.drawable.bg_boygirl_more_like_red);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(200);
			alphaAnimation
					.setAnimationListener(new LikeAnimationListener(this));
			adLikeButton.startAnimation(alphaAnimation);
		} else {
			adLikeButton.setBackgroundResource(R.drawable.selector_boy_girl_more_btn_like);
		}
		adLikeButton.setPadding(CommonUtils2.dpToPx(context, 15f),
				CommonUtils2.dpToPx(context, 5f),
				CommonUtils2.dpToPx(context, 15f),
				CommonUtils2.dpToPx(context, 5f));
	}

	@Override
	protected View createView() {
		// The layout is inflated in onCreateView instead.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here and handed the handler so every reply reaches SearchResultHandler;
		// initEvent then starts the first load.
		dataAccess = new DiscoveryDataAccess(context);
		dataAccess.setUiHandler(handler);
		if (!adRequested) {
			dataAccess.setRef("1");
		}
		initEvent();
	}

	/**
	 * Return from a profile opened with request 9000: likeChanged, seeded with the person's like
	 * state before opening, is copied to the ad person and/or the grid cell depending on
	 * clickSource.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 9000:
			if (clickSource.equals(adHeadSource)) {
				if (NearPeopleActivity.likeChanged) {
					nearPeople.get(adIndex).isLike = true;
				} else {
					nearPeople.get(adIndex).isLike = false;
				}
				updateAdLikeState();
				// The ad person may also be in the grid; selectedGridPos, found through uidToIndex
				// at click time, names that cell.
				if (selectedGridPos != -1) {
					if (NearPeopleActivity.likeChanged) {
						gridData.get(selectedGridPos).isLike = true;
					} else {
						gridData.get(selectedGridPos).isLike = false;
					}
					adapter.notifyDataSetChanged();
				}
			}
			if (clickSource.equals(gridHeadSource)) {
				if (NearPeopleActivity.likeChanged) {
					gridData.get(selectedGridPos).isLike = true;
				} else {
					gridData.get(selectedGridPos).isLike = false;
				}
				adapter.notifyDataSetChanged();
			}
			// Result code 1 with isNoFeelSuc true removes the grid person; every later entry
			// shifts down one (removing index 2 of 5 moves the uid at 3 to 2), so uidToIndex is
			// rebuilt from scratch.
			if (resultCode == 1 && data != null) {
				if (selectedGridPos != -1 && data.getBooleanExtra("isNoFeelSuc", false)) {
					gridData.remove(selectedGridPos);
					if (uidToIndex != null) {
						uidToIndex.clear();
						for (int i = 0; i < gridData.size(); i++) {
							uidToIndex.put(gridData.get(i).uid, i);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			switch (v.getId()) {
			case R.id.ad_img_head:
				// Ad head click: resolves the ad person's grid index (-1 if absent), sets sex
				// opposite to the current user's, seeds likeChanged and opens the profile for
				// request 9000.
				clickSource = adHeadSource;
				SearchMain.filterActive = false;
				if (uidToIndex != null
						&& uidToIndex.get(nearPeople.get(adIndex).uid) != null) {
					selectedGridPos = uidToIndex
							.get(nearPeople.get(adIndex).uid);
				} else {
					selectedGridPos = -1;
				}
				NearPeopleBean baseBean = nearPeople.get(adIndex);
				if (ServiceManager.getInstance(context).getAccountManager()
						.getCurrentUser().sex.equals("1")) {
					baseBean.sex = "0";
				} else {
					baseBean.sex = "1";
				}
				if (baseBean.isLike) {
					NearPeopleActivity.likeChanged = true;
				} else {
					NearPeopleActivity.likeChanged = false;
				}
				Intent intent2 = new Intent(context, OtherMain.class);
				intent2.putExtra("isOwner", false);
				intent2.putExtra("source", "search_ad_head");
				intent2.putExtra("uid", baseBean.uid);
				intent2.putExtra("nick", baseBean.nickName);
				intent2.putExtra("sex", baseBean.sex);
				startActivityForResult(intent2, 9000);
				break;
			case R.id.ad_bt_like:
				// 百度统计
				StatisticsReporter.report(context, "TaJuniorLike",
						getString(R.string.TaJuniorLike));
				// Repeated fast clicks are ignored, and an ad person already liked is not liked
				// again.
				if (!CommonUtils2.isFastRepeatClick()) {
					if (!nearPeople.get(adIndex).isLike) {
						if (uidToIndex != null
								&& uidToIndex.get(nearPeople.get(adIndex).uid) != null) {
							selectedGridPos = uidToIndex
									.get(nearPeople.get(adIndex).uid);
						} else {
							selectedGridPos = -1;
						}
						likeAd(nearPeople.get(adIndex).uid);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fades the strip in (0→1) or out (1→0) over 800 ms; VisibilityAnimationListener receives the
	 * same flag.
	 */
	public void animateAdLayout(boolean flag) {
		AlphaAnimation alphaAnimation;
		if (flag) {
			alphaAnimation = new AlphaAnimation(0, 1);
		} else {
			alphaAnimation = new AlphaAnimation(1, 0);
		}
		alphaAnimation.setDuration(800);
		alphaAnimation.setAnimationListener(new VisibilityAnimationListener(
				this, flag));
		adLayout.startAnimation(alphaAnimation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		resetState();
	}

	/**
	 * Turns the two bus actions into handler messages -1 and 101 so the view work runs on the
	 * handler's thread.
	 */
	@Override
	public void onEvent(Object sender, String action) {
		if (action.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
		if (action.equals("NETWORK_CONNECTION_ON")) {
			handler.sendEmptyMessage(101);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			// Grid click: records the cell index as selectedGridPos, seeds likeChanged and opens
			// the profile for request 9000.
			clickSource = gridHeadSource;
			SearchMain.filterActive = false;
			selectedGridPos = position;
			NearPeopleBean baseBean = adapter.getItems().get(position);
			if (baseBean.isLike) {
				NearPeopleActivity.likeChanged = true;
			} else {
				NearPeopleActivity.likeChanged = false;
			}
			Intent intent = new Intent(context, OtherMain.class);
			intent.putExtra("isOwner", false);
			intent.putExtra("source", "search_grid_head");
			intent.putExtra("uid", baseBean.uid);
			intent.putExtra("nick", baseBean.nickName);
			intent.putExtra("sex", baseBean.sex);
			startActivityForResult(intent, 9000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners are removed here and re-added in onResume; both pending timers are cancelled
		// so no rotation or ad reload runs while paused.
		eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		eventBus.removeListener(this, "NETWORK_CONNECTION_ON");
		cancelAdRotation();
		cancelRefresh();
		SearchMain.filterActive = false;
	}

	@Override
	public void onRefresh() {
		setNoDataVisible(false);
		// Direction 1 restarts from page 0 and replaces the grid; direction 2 keeps curPageNum and
		// appends; any other value leaves isPullDownRefresh as it was.
		int curMode = refreshGrid.getPullDirection();
		dataAccess.setRef("1");
		if (curMode == 1) {
			curPageNum = 0;
			hasMoreData = true;
			isPullDownRefresh = true;
		} else if (curMode == 2) {
			isPullDownRefresh = false;
		}
		if (searchCondition == null || searchCondition.equals("")) {
			loadNextPage();
		} else {
			loadNextSearchPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
		eventBus.addListener(this, "NETWORK_CONNECTION_ON");
		// Restarts rotation if the strip is showing; otherwise, once ads were requested, restarts
		// the reload timer, which continues any open window.
		if (adLayout.getVisibility() == View.VISIBLE
				&& !handler.hasMessages(10)) {
			scheduleAdRotation();
		} else if (!handler.hasMessages(20)
				&& adRequested) {
			scheduleRefresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curPageNum", curPageNum);
		outState.putInt("totalPage", totalPage);
		outState.putInt("totalCount", totalCount);
		outState.putInt("isHaveNewData", newDataFlag);
		outState.putBoolean("hasMoreDatas", hasMoreData);
		outState.putBoolean("isPullDownRefresh", isPullDownRefresh);
		// The grid list is stored as a parcelable list beside the paging counters.
		outState.putParcelableArrayList("gridData", gridData);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * When shown, a pending server error takes precedence and is consumed; otherwise an empty
	 * result under a search condition shows the condition tip, with conditionTip appended when
	 * present; tipButton is always hidden.
	 */
	public void setNoDataVisible(boolean visible) {
		if (visible) {
			noDataView.setVisibility(View.VISIBLE);
			tipButton.setVisibility(View.GONE);
			if (serverError) {
				tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
				tipText.setText(R.string.tip_server_error);
				serverError = false;
			} else if (StringUtils.isNotEmpty(searchCondition)
					&& (adapter == null || adapter.getItems() == null || adapter
							.getItems().size() == 0)) {
				tipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
				if (StringUtils.isEmpty(conditionTip)) {
					tipText.setText(R.string.tip_condition_more);
				} else {
					tipText.setText(getString(R.string.tip_condition_more_str)
							+ conditionTip);
				}
			}
		} else {
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting a condition and resetting the page makes the next load use the search request from
	 * page 1.
	 */
	public void showTypeOneTip(String requestCondition) {
		searchCondition = requestCondition;
		curPageNum = 0;
	}

	public void showTypeTwoTip(String requestTip) {
		conditionTip = requestTip;
	}

	@Override
	protected void initView() {
		refreshGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.search_result_grid);
		gridView = refreshGrid.getRefreshableView();
		refreshGrid.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);
		noDataView = rootView.findViewById(R.id.view_no_data_tip);
		tipIcon = (ImageView) noDataView.findViewById(R.id.icon_tip);
		tipText = (TextView) noDataView.findViewById(R.id.text_tip);
		tipButton = (Button) noDataView.findViewById(R.id.button_tip);
		waitingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		adLayout = (RelativeLayout) rootView
				.findViewById(R.id.ad_rl_wrapcontent);
		adHeadImage = (ImageView) rootView.findViewById(R.id.ad_img_head);
		adNickname = (TextView) rootView.findViewById(R.id.ad_tv_nickname);
		adLikeButton = (Button) rootView.findViewById(R.id.ad_bt_like);
	}

	@Override
	protected void initListener() {
		adLikeButton.setOnClickListener(this);
		adHeadImage.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Reloads only after the ads have been requested, that is, after the first grid reply.
		dataAccess.setRef("1");
		if (adRequested) {
			hasMoreData = true;
			curPageNum = 0;
			gridData.clear();
			showWaiting();
			if (StringUtils.isEmpty(searchCondition)) {
				loadNextPage();
			} else {
				loadNextSearchPage();
			}
		}
	}

	@Override
	public void initEvent() {
		// When disconnected only a toast is shown and nothing is requested.
		if (NetStatusWatcher.isDisconnected) {
			ToastUtils.showIconToast(context, R.drawable.icon_tip_toast_net_error,
					context.getString(R.string.tip_toast_net_error));
		} else {
			showWaiting();
			if (StringUtils.isNotEmpty(searchCondition)) {
				reloadSearch();
			} else {
				loadNextPage();
			}
		}
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * Same as likeUser but uses the ad like request; dataAccess is created here if
	 * onActivityCreated has not run yet.
	 */
	public void likeAd(String uid) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showWaiting();
			if (dataAccess == null) {
				dataAccess = new DiscoveryDataAccess(getActivity());
			}
			dataAccess.likeOtherAD(uid);
		}
	}

	public void likeUser(String uid) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showWaiting();
			if (dataAccess == null) {
				dataAccess = new DiscoveryDataAccess(getActivity());
			}
			dataAccess.likeOther(uid);
		}
	}

	public void cancelLike(String uid) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showWaiting();
			dataAccess.cancelLikeOther(uid);
		}
	}

	boolean checkBlack(int black, String nickName) {
		return showTip(black, nickName);
	}

	public void setPendingLikeUid(String uid) {
		this.pendingLikeUid = uid;
	}

	/**
	 * The dialog is created lazily if initView has not built it.
	 */
	public void showWaiting() {
		if (this.waitingDialog == null) {
			this.waitingDialog = new DialogWaiting(getActivity(),
					R.style.DialogWaiting);
		}
		this.waitingDialog.show();
	}

	public void hideWaiting() {
		if (this.waitingDialog != null && this.waitingDialog.isShowing())
			this.waitingDialog.dismiss();
	}

	/**
	 * A pending like uid is consumed and resets the ref; the adapter is emptied and paging
	 * restarted before the first page is requested.
	 */
	public void reloadSearch() {
		if (this.pendingLikeUid != null) {
			dataAccess.setRef("1");
			this.pendingLikeUid = null;
		}
		if (this.adapter != null) {
			this.adapter.clearItems();
		}
		this.curPageNum = 0;
		this.hasMoreData = true;
		showWaiting();
		if (StringUtils.isNotEmpty(this.searchCondition))
			loadNextSearchPage();
		else
			loadNextPage();
	}

	public String getSearchCondition() {
		return this.searchCondition;
	}
}
