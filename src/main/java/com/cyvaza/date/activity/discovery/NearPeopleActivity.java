/*
 * Shows a paged grid of nearby people with a single rotating advertised user above it, and lets
 * the user open a profile or send a like. Requests go through DiscoveryDataAccess, which is given
 * this activity's handler. curPageNum is pre-incremented before each request, and an empty or
 * non-empty searchCondition chooses the default or the search request. Ad rotation (message 10)
 * and the timed reload (message 20) are delayed messages to that same handler. Profile visits use
 * request code 9000 and the filter screen 1001. onActivityResult copies like state back into
 * adList and gridData.
 */
package com.cyvaza.date.activity.discovery;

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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.discovery.NearPeopleAdapter;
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
import java.util.Map;

public class NearPeopleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener, PullToRefreshListener {
	/**
	 * Used only by saveDateTarget to store the chosen user's uid and nickname.
	 */
	private SharedPreferences prefs;

	Context context;
	/**
	 * Obtained from ServiceManager.getErrorReporter. Listeners are added in onResume and removed
	 * in onPause, so events arrive only while the screen is resumed.
	 */
	private EventBus eventBus;
	private ImageLoader imageLoader;

	private String adHeadSource = "ad_head";// 标记来自广告头像的点击
	private String gridHeadSource = "grid_head";// 标记来自列表头像的点击
	private String clickSource;// 标记点击来源
	/**
	 * Set from the clicked user's isLike before a profile opens and read back in onActivityResult.
	 * Because it is static, all instances of this activity share it.
	 */
	public static boolean likeChanged = false;// 添加了好感
	/**
	 * -1 means the advertised user was not found in the grid, and onActivityResult then skips the
	 * grid update for an ad click.
	 */
	public static int clickedGridIndex = -1;// 当前进行点击操作（好感）的用户在adapter中的索引
	
	private final long FIVE_MINITES_TIME = 600000;// 10分钟的间隔时间(10*60*1000)
	private final int FIVE_SECONDS_TIME = 5000;// 5秒钟切换一次广告
	
	PullToRefreshGridView refreshGrid; // 列表
	GridView gridView; // 列表
	NearPeopleAdapter gridAdapter; // 列表的基础适配器
	ArrayList<NearPeopleBean> gridData; // 列表加载到的用户数据
	List<NearPeopleBean> adList; // 接口中的广告数据
	/**
	 * Ad clicks use this map to find the same user in the grid. After a removal, every entry above
	 * the removed index moves down by one so it still matches gridData.
	 */
	HashMap<String, Integer> uidIndexMap; // uid到列表索引的映射

	private DiscoveryDataAccess dataAccess;
	/**
	 * Pre-incremented by loadDefaultData and loadSearchData, so resetting it to 0 makes the next
	 * request ask for page 1.
	 */
	int curPageNum = 0; // 接口请求参数
	int totalPage = 0; // 总页数
	private int totalCount = 0; // 服务器返回的用户数据总数 
	private int haveNewData;// 是否有新数据
	boolean hasMoreDatas = true; // 是否还有更多的列表数据，用于判断数据加载完毕
	boolean isPullDownRefresh = true;// 是否是下拉刷新
	private String searchCondition = ""; // 用户选择的筛选条件
	private String searchConditionStr = ""; // 筛选类型二中使用
	boolean dataInitialized = false; // 数据初始化
	protected LogSink logger24 = LoggerFactory.getLogger(getClass());
	
	private Button filterButton; // 顶部标题中的筛选按钮
	private View noDataView; // 暂无数据布局，通常在标题下方
	private ImageView noDataIcon; // 暂无数据布局 - 图片
	private TextView noDataText; // 暂无数据布局 - 文本
	private Button noDataButton; // 暂无数据布局 - 按钮
	private DialogWaiting waitingDialog;
	
	// 广告控件
	RelativeLayout adWrapper;
	private ImageView adHeadImage;
	private TextView adNickname;
	private Button adLikeButton;
	int adIndex = 0; // 广告数据索引值
	/**
	 * Fades the ad block in (alpha 0 to 1) or out (1 to 0) over 800 ms. Visibility is not changed
	 * here; the direction is handed to VisibilityAnimationListener.
	 */
	public void animateAdView(boolean show) {
		AlphaAnimation anim;
		if (show) {
			anim = new AlphaAnimation(0, 1);
		} else {
			anim = new AlphaAnimation(1, 0);
		}
		anim.setDuration(800);
		anim.setAnimationListener(new VisibilityAnimationListener(this, show));
		adWrapper.startAnimation(anim);
	}

	private String ref = null; // 筛选页面返回的ref，不为空时重新加载前将ref置为"1"

	@Override
	protected void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.text_title); 
		tvTitle.setText(R.string.discovery_nearpeople_title);
		filterButton = (Button) findViewById(R.id.button_do);
		// The text is cleared so the button shows only its selector background.
		filterButton.setText("");
		filterButton.setBackgroundResource(R.drawable.selector_boy_girl_search_filter);

		refreshGrid = (PullToRefreshGridView)findViewById(R.id.search_result_grid);
		gridView = refreshGrid.getRefreshableView();
		refreshGrid.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);

		noDataView = findViewById(R.id.view_no_data_tip);
		noDataIcon = (ImageView)noDataView.findViewById(R.id.icon_tip);
		noDataText = (TextView)noDataView.findViewById(R.id.text_tip);
		noDataButton = (Button)noDataView.findViewById(R.id.button_tip);

		// onCreate sets context before calling initView, so the dialog is built on this activity.
		waitingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		
		// 广告控件
		adWrapper = (RelativeLayout) findViewById(R.id.ad_rl_wrapcontent);
		adHeadImage = (ImageView) findViewById(R.id.ad_img_head);
		adNickname = (TextView) findViewById(R.id.ad_tv_nickname);
		adLikeButton = (Button) findViewById(R.id.ad_bt_like);
	}
	
	@Override
	protected void initListener() {
		findViewById(R.id.rl_bt_back).setOnClickListener(new BackClickListener(this)); 
		filterButton.setOnClickListener(new FilterButtonClickListener(this));
		adLikeButton.setOnClickListener(this);
		adHeadImage.setOnClickListener(this);
	}

	public void showWaiting() {
		if (waitingDialog == null) {
			waitingDialog = new DialogWaiting(this, R.style.DialogWaiting);
		}
		waitingDialog.show();
	}
	/**
	 * The argument is ignored; the dialog belongs to this activity.
	 */
	public void showWaiting(Context context) {
		showWaiting();
	}
	/**
	 * Returns showTip's result unchanged.
	 */
	boolean isBlack(int black, String nickName) {
		return showTip(black, nickName);
	}
	public void hideWaiting() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * The same instance is given to dataAccess in onCreate and carries the ad (10) and refresh
	 * (20) timer messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new NearPeopleHandler(this);

	/** 绑定广告数据 */
	void bindAdView(int index) {
		// index must be within adList.
		if (adList.get(index).isLike) {
			adLikeButton.setBackgroundResource(R.drawable.bg_boygirl_more_like_red);
		} else {
			adLikeButton.setBackgroundResource(R.drawable.selector_boy_girl_more_btn_like);
		}
		// Setting a background can reset the padding, so it is applied again in dp: 15 horizontal
		// and 5 vertical.
		adLikeButton.setPadding(CommonUtils2.dpToPx(context, 15), CommonUtils2.dpToPx(context, 5), CommonUtils2.dpToPx(context, 15), CommonUtils2.dpToPx(context, 5));
		// The placeholder stops the previous ad's head from showing while the new one loads.
		adHeadImage.setImageResource(R.drawable.icon_loading_img);
		imageLoader.display(adHeadImage, adList.get(index).headUrl);
		adNickname.setText(adList.get(index).nickName);
	}
	/** 在新线程中处理该用户数据 */
	void startLikeTask(NearPeopleBean bean) {
		new Thread(new MapIndexRunnable(this, bean)).start();
	}
	/** 好感 */
	public void likeUser(String uid) {
		// When offline, nothing is sent and no waiting dialog appears.
		if (!NetworkUtils.isNetworkUnavailable(this)){
			showWaiting();
			// This covers a null dataAccess; onCreate normally creates it first.
			if (dataAccess == null){
				dataAccess = new DiscoveryDataAccess(this);
			}
			dataAccess.likeOther(uid);
		}
	}
	/** 取消好感 */
	public void cancelLikeUser(String uid) {
		if (!NetworkUtils.isNetworkUnavailable(this)){
			showWaiting();
			dataAccess.cancelLikeOther(uid);
		}
	}
	/** 给广告用户好感 */
	public void likeAdUser(String uid) {
		if (!NetworkUtils.isNetworkUnavailable(this)){
			showWaiting();
			if (dataAccess == null){
				dataAccess = new DiscoveryDataAccess(this);
			}
			dataAccess.likeOtherAD(uid);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (NetworkUtils.isNetworkUnavailable(context)) {
			return;
		}

		switch (v.getId()) {

		case R.id.ad_img_head:// 点击广告头像
			
			clickSource = adHeadSource;// 进一步区分是点击广告还是列表
			
			// Finds whether the advertised user is also in the grid so a like made on the profile
			// can be mirrored there later.
			if (uidIndexMap != null && uidIndexMap.get(adList.get(adIndex).uid) != null) {
				clickedGridIndex = uidIndexMap.get(adList.get(adIndex).uid);
			} else {
				clickedGridIndex = -1;
			}

			// 当前广告用户
			NearPeopleBean item = adList.get(adIndex);
			// The ad user's sex is set opposite to the current user's: "1" gives "0" and any other
			// value gives "1". The result is passed to the profile below.
			if (ServiceManager.getInstance(context).getAccountManager().getUserInfo().sex.equals("1")) {
				item.sex = "0";
			} else {
				item.sex = "1";
			}
			// 设置是否添加了好感
			if(item.isLike){
				likeChanged = true;
			} else {
				likeChanged = false;
			}
			
			// 打开他人主页
			Intent intent = new Intent(context, OtherMain.class);
			intent.putExtra("isOwner", false);
			intent.putExtra("source", "search_ad_head");
			intent.putExtra("uid", item.uid);
			intent.putExtra("nick", item.nickName);
			intent.putExtra("sex", item.sex);
			startActivityForResult(intent, 9000);// 9000
			
			break;
		case R.id.ad_bt_like:// 添加好感
			StatisticsReporter.report(context, "TaJuniorLike", getString(R.string.TaJuniorLike));
			// Quick repeat taps and users already liked send no request.
			if (!CommonUtils2.isFastRepeatClick() && !adList.get(adIndex).isLike) {
				if (uidIndexMap != null && uidIndexMap.get(adList.get(adIndex).uid) != null) {
					clickedGridIndex = uidIndexMap.get(adList.get(adIndex).uid);
				} else {
					clickedGridIndex = -1;
				}
				likeAdUser(adList.get(adIndex).uid);
			}

			break;
		default:
			
			break;
		}
	}
	
	final void showLikeDialog() {
		String s1 = "立即约会";
		SpannableString spannableString = new SpannableString(s1);
		TextView tvTitle = new TextView(this);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(18);
		tvTitle.setText("互相喜欢");
		
		// The span covers characters 0 to 4, which is the whole four-character label. Changing the
		// text means changing the end index too.
		spannableString.setSpan( new ForegroundColorSpan(Color.rgb(255, 91,2)), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		new AlertDialog.Builder(this)
		.setCustomTitle(tvTitle)
		.setMessage(getResources().getString(R.string.owner_date_dialog_msg))
		.setPositiveButton(spannableString, new ConfirmDialogListener(this))
		.setNegativeButton("取消", null)
		.show();
	}
	/**
	 * Only stores the condition and resets curPageNum to 0; it changes no view.
	 */
	public void showTypeOneTip(String con) {
		searchCondition = con;
		curPageNum = 0;	
	}
	public void showNoDataTip(boolean visible) {
		if (visible) {
			noDataView.setVisibility(View.VISIBLE);
			noDataButton.setVisibility(View.GONE);
			// A server error takes priority over the empty-result message.
			if (NetStatusWatcher.isServerError) {
				noDataIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
				noDataText.setText(R.string.tip_server_error);
			} else {
				// With no search condition the tip becomes visible but keeps its current icon and
				// text.
				if("".equals(searchCondition)){
					
				} else if (gridAdapter == null || gridAdapter.getPeople() == null || gridAdapter.getPeople().size() == 0) {
					noDataIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
					if ("".equals(searchConditionStr)) {
						noDataText.setText(R.string.tip_condition_more);
					} else {
						noDataText.setText((this.getString(R.string.tip_condition_more_str)) + searchConditionStr);
					}
				}
			}
		} else {
			noDataView.setVisibility(View.GONE);
		}
	}
	public void showTypeTwoTip(String str) {
		searchConditionStr = str;
	}
	public void setRefSource(String ref) {
		this.ref = ref;
	}
	
	/** 加载约会广场的数据 */
	private void loadDefaultData() {
		if (hasMoreDatas) {
			// Example: from curPageNum 0 this requests page 1, and each later call requests the
			// next page.
			dataAccess.setCurPageNum(++curPageNum);
			dataAccess.getDefaultDataByUsersView();
		} else {
			// With no pages expected, the pull spinner is stopped and a toast replaces the
			// request.
			refreshGrid.onRefreshComplete();
			ToastUtils.showToast(context, getString(R.string.toast_have_no_more_date));
		}
	}
	/** 加载列表选择的数据 */
	private void loadSearchData() {
		if (hasMoreDatas) {
			dataAccess.setCurPageNum(++curPageNum);
			// The condition is set on every request so a changed filter applies from its first
			// page.
			dataAccess.setCondition(searchCondition);
			dataAccess.getDefaultDataByUserSearch();
		} else {
			refreshGrid.onRefreshComplete();
			ToastUtils.showToast(context, getString(R.string.toast_have_no_more_date));
		}
	}
	/** 广告数据的轮询 */
	final void loadAdData(){
		dataAccess.getADData();
	}
	/** 启动广告轮询 */
	final void startAdPolling() {
		// what = 10 lets stopAdPolling and onResume find this pending message.
		Message msg = Message.obtain();
		msg.what = 10;
		handler.sendMessageDelayed(msg, FIVE_SECONDS_TIME);
	}
	/** 停止广告轮询 */
	final void stopAdPolling() {
		if (handler.hasMessages(10)) {
			handler.removeMessages(10);
		}
	}
	/** 重置所有状态 */
	private void resetState() {
		handler.removeMessages(10);
		
		// 列表数据相关状态的初始化
		curPageNum = 0;
		// Every full reload in this class sets ref to "1" before paging restarts.
		dataAccess.setRef("1");
		hasMoreDatas = true;
		if (gridAdapter != null) {
			// The adapter is released before being dropped, and gridData and uidIndexMap are
			// emptied in place before being set to null.
			gridAdapter.release();
			gridAdapter = null;
		}
		if (gridData != null) {
			gridData.clear();
			gridData = null;
		}
		if (uidIndexMap != null) {
			uidIndexMap.clear();
			uidIndexMap = null;
		}
		likeChanged = false;
		dataInitialized = false;

		// 广告数据相关状态重置
		adIndex = 0;
		
		// Zeroing lastRefreshTime makes the next startRefreshTimer act as though the screen had
		// never been refreshed.
		lastRefreshTime = 0;
		refreshDelayMs = 0;
	}
	
	/** 启动超时重加载 **/
	final void startRefreshTimer() {
		// Example: a refresh 240000 ms ago gives a delay of 600000 - 240000 = 360000 ms. Once
		// 600000 ms or more have passed, the delay is 0 and lastRefreshTime is cleared, so the
		// next call starts a full period again.
		long now = System.currentTimeMillis();
		if (lastRefreshTime == 0) {// 从未刷新过
			refreshDelayMs = FIVE_MINITES_TIME;
			lastRefreshTime = now;
		} else if (now - lastRefreshTime >= FIVE_MINITES_TIME) {// 距离上次加载超过10分钟，马上重新加载
			refreshDelayMs = 0;
			lastRefreshTime = 0;
		} else {// 距离上次刷新时间不足10分钟，等相应的时长后，重新加载
			refreshDelayMs = FIVE_MINITES_TIME - (now - lastRefreshTime);
		}
		
		// Message 20 is what stopRefreshTimer removes and onResume checks for.
		handler.sendEmptyMessageDelayed(20, refreshDelayMs);
	}
	/** 停止定时刷新 */
	final void stopRefreshTimer() {
		if (handler.hasMessages(20)) {
			handler.removeMessages(20);
		}
	}
	// 定时刷新使用
	long lastRefreshTime = 0;
	long refreshDelayMs = 0;
	
	final void openSearchSingleDate() {
		StatisticsReporter.report(this, "SearchSingleDoDate", getString(R.string.baidu_SearchSingleDoDate));
		Intent intent = new Intent(this, DateReleaseList.class);
		intent.putExtra("searchType", "202");
		intent.putExtra("source", "date_for_one");
		// commit is synchronous, so the uid and nickname are stored before the next screen starts.
		saveDateTarget();
		startActivity(intent);
	}
	private void saveDateTarget() {
		SharedPreferences.Editor edit = prefs.edit();
		// clickedGridIndex must point into gridData here.
		edit.putString("dateTargetUid", gridData.get(clickedGridIndex).uid);
		edit.putString("dateTargetNick", gridData.get(clickedGridIndex).nickName);
		edit.commit();
	}
	/** 刷新好感按钮的状态 */
	final void updateAdLikeButton() {
		if (adList.get(adIndex).isLike) {
			adLikeButton.setBackgroundResource(R.drawable.bg_boygirl_more_like_red);
			
			AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
			alphaAnim.setDuration(200);
			// A liked state fades the red background in over 200 ms, and LikeAnimationListener is
			// told when the fade ends.
			alphaAnim.setAnimationListener(new LikeAnimationListener(this));
			adLikeButton.startAnimation(alphaAnim);
		} else {
			adLikeButton.setBackgroundResource(R.drawable.selector_boy_girl_more_btn_like);
		}
		adLikeButton.setPadding(CommonUtils2.dpToPx(context, 15), CommonUtils2.dpToPx(context, 5), CommonUtils2.dpToPx(context, 15), CommonUtils2.dpToPx(context, 5));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_grid);
		// Pushed here and removed in onDestroy.
		ActivityStack.getInstance(getApplication()).push(this);
		
		context = this;
		imageLoader = new ImageLoader(context);
		eventBus = ServiceManager.getInstance(context).getErrorReporter();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		dataAccess = new DiscoveryDataAccess(context);
		// Must run before loadData so responses are posted to this handler.
		dataAccess.setUiHandler(handler);
		//初始化控件和事件
		initView();
		initListener();

		// dataInitialized starts false, so a new instance always loads here with ref "1".
		if (!dataInitialized) {
			dataAccess.setRef("1");
			loadData();
		}
	}
	/** 加载数据 */
	public void loadData() {
		// During a known server error only a toast is shown, and no request is made.
		if(NetStatusWatcher.isServerError){
			ToastUtils.showToast(context, R.drawable.icon_tip_toast_net_error, context.getString(R.string.tip_toast_net_error));
		}else{
			showWaiting();
			// A non-empty condition goes through reloadData, which clears the adapter and restarts
			// paging.
			if(StringUtils.isNotEmpty(searchCondition)){
				reloadData();
			}else{
				loadDefaultData();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance(getApplication()).remove(this);
		// resetState also clears the static likeChanged, which other instances share.
		resetState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (NetworkUtils.isNetworkUnavailable(NearPeopleActivity.this)) {
			return;
		}
		
		clickSource = gridHeadSource;
		// onActivityResult applies this position to gridData, so the adapter's people and gridData
		// must be in the same order.
		clickedGridIndex = position;
		// 获取列表用户对象
		NearPeopleBean bean = gridAdapter.getPeople().get(position);
		
		if(bean.isLike){
			likeChanged = true;
		} else {
			likeChanged = false;
		}
		
		// 打开他人主页
		Intent intent = new Intent(context, OtherMain.class);
		intent.putExtra("isOwner", false);
		intent.putExtra("source", "search_grid_head");
		intent.putExtra("uid", bean.uid);
		intent.putExtra("nick", bean.nickName);
		intent.putExtra("sex", bean.sex);
		startActivityForResult(intent, 9000);// 9000
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度统计
		// Removing both listeners here matches the adds in onResume and stops events while paused.
		eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		eventBus.removeListener(this, "NETWORK_CONNECTION_ON");
		
		// Both timers are cancelled here; onResume starts one of them again.
		stopAdPolling();
		stopRefreshTimer();
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);// 百度统计
		eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
		eventBus.addListener(this, "NETWORK_CONNECTION_ON");
		
		// 用户在当前页面时，启动广告/定时刷新机制；
		if (adWrapper.getVisibility() == View.VISIBLE && !handler.hasMessages(10)) {
			startAdPolling();
		} else if (!handler.hasMessages(20) && dataInitialized) {
			startRefreshTimer();
		}
	}
	
	@Override
	public void onEvent(Object sender, String eventName) {
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			// Events become handler messages, -1 for a connection error and 101 when the network
			// returns, so the reaction runs on the handler's thread.
			handler.sendEmptyMessage(-1);
		}
		if (eventName.equals("NETWORK_CONNECTION_ON")) {
			handler.sendEmptyMessage(101);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9000//点击别人主页
		if (requestCode == 9000) {
			// clickSource was set by the click that opened the profile, so it tells which list to
			// update.
			if (clickSource.equals(adHeadSource)) {// 来自广告头像的点击
				// 验证是否添加了好感
				if (likeChanged) {
					adList.get(adIndex).isLike = true;
				} else {
					adList.get(adIndex).isLike = false;
				}
				updateAdLikeButton();
				/* 当前广告用户也在列表中时，同步列表中的好感状态 */
				if (clickedGridIndex != -1) {
					// 验证是否添加了好感
					if (likeChanged) {
						gridData.get(clickedGridIndex).isLike = true;
					} else {
						gridData.get(clickedGridIndex).isLike = false;
					}
					// Reached only when the ad user was also found in the grid, so both views show
					// the same like state.
					gridAdapter.notifyDataSetChanged();
				}

			}
			if (clickSource.equals(gridHeadSource)) {// 来自列表头像的点击
				// 验证是否添加了好感
				if (likeChanged) {
					gridData.get(clickedGridIndex).isLike = true;
				} else {
					gridData.get(clickedGridIndex).isLike = false;
				}
				gridAdapter.notifyDataSetChanged();
			}
			
			/* isNoFeelSuc时删除该用户，并刷新页面 */
			if(resultCode == 1){
				// Example: removing index 3 moves map entries 4 and 5 to 3 and 4, while entries
				// below 3 keep their values.
				if(data != null && data.getBooleanExtra("isNoFeelSuc", false) && clickedGridIndex != -1){
					NearPeopleBean removed = gridData.remove(clickedGridIndex);
					if (uidIndexMap != null) {
						uidIndexMap.remove(removed.uid);
						for (Map.Entry<String, Integer> entry : uidIndexMap.entrySet()) {
							if (entry.getValue() > clickedGridIndex) {
								entry.setValue(entry.getValue() - 1);
							}
						}
					}
					gridAdapter.notifyDataSetChanged();
				}
			}
		}
		// 1001 //筛选类型
		if (requestCode == 1001 && data != null) {
			// The returned Intent must carry a non-null condition, because equals is called on it
			// below.
			String condition = data.getStringExtra("condition");
			String conditionStr = data.getStringExtra("conditionStr");
			String ref = data.getStringExtra("ref");
			
			if (!condition.equals(searchCondition)) {
			}
			showTypeOneTip(condition);
			showTypeTwoTip(conditionStr);
			setRefSource(ref);
			// Stores the new condition and label, then reloads from page 1 with the new filter.
			reloadData();
		}
	}
	/** 筛选 **/
	public void reloadData() {
		// ref不为空时，将ref置为"1"
		if (ref != null) {
			dataAccess.setRef("1");
			ref = null;
		}

		if (gridAdapter != null) {
			// Clearing the adapter keeps its object, so the grid is emptied before the new first
			// page arrives.
			gridAdapter.clearData();
		}

		curPageNum = 0;
		hasMoreDatas = true;
		
		showWaiting();
		if(StringUtils.isNotEmpty(searchCondition)){
			loadSearchData();
		}else{
			loadDefaultData();
		}
	}

	/** 已初始化时清空列表并从第一页重新加载 */
	public void refreshAll() {
		// ref is set even when nothing loads because data is not yet initialized.
		dataAccess.setRef("1");
		if (dataInitialized) {
			hasMoreDatas = true;
			curPageNum = 0;
			// gridData is emptied in place, so the same list object keeps being used.
			gridData.clear();
			showWaiting();
			if (StringUtils.isEmpty(searchCondition)) {
				loadDefaultData();
			} else {
				loadSearchData();
			}
		}
	}
	
	
	
	//实现刷新监听
	@Override
	public void onRefresh() {
		showNoDataTip(false);
		
		// 1 is pull down and 2 is pull up. Any other value keeps the current page and direction
		// flag.
		int pullType = refreshGrid.getPullDirection();
		dataAccess.setRef("1");
		
		if (pullType == 1) {// 下拉刷新
			// A pull down restarts from page 1; a pull up continues from the current page.
			curPageNum = 0;
			hasMoreDatas = true;
			isPullDownRefresh = true;
		} else if (pullType == 2) {// 上拉加载
			isPullDownRefresh = false;
		}

		// null and "" both choose the default list.
		if (searchCondition == null || searchCondition.equals("")) {
			loadDefaultData();
		} else {
			loadSearchData();
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		
	}
	@Override
	public void onStop() {
		super.onStop();
		
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("curPageNum", curPageNum);
		outState.putInt("totalPage", totalPage);
		outState.putInt("totalCount", totalCount);
		outState.putInt("isHaveNewData", haveNewData);
		outState.putBoolean("hasMoreDatas", hasMoreDatas);
		outState.putBoolean("isPullDownRefresh", isPullDownRefresh);
		// Only paging state and gridData are saved. searchCondition, adList and uidIndexMap start
		// empty in a recreated activity.
		outState.putParcelableArrayList("gridData", gridData);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		curPageNum = savedInstanceState.getInt("curPageNum");
		totalPage = savedInstanceState.getInt("totalPage");
		totalCount = savedInstanceState.getInt("totalCount");
		haveNewData = savedInstanceState.getInt("isHaveNewData");
		hasMoreDatas = savedInstanceState.getBoolean("hasMoreDatas");
		isPullDownRefresh = savedInstanceState.getBoolean("isPullDownRefresh");
		// onRestoreInstanceState runs after onStart, so these values replace state set while
		// onCreate was already loading.
		gridData = savedInstanceState.getParcelableArrayList("gridData");
	}

}
