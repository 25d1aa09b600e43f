/*
 * Shows users from a single-user search as swipeable cards in a ViewPager, with an intro line, a
 * like button, a date button and a report control for the card on screen. Pages are requested
 * through DiscoveryDataAccess using pageNum and condition, and the access object is given this
 * fragment's handler. currentIndex follows the selected page and is the index every button action
 * reads from people. bindCard, bindButtons and bindBadHeadState redraw the controls for a
 * position; on the last card, bindButtons can request the next page until totalPage is reached.
 * onActivityCreated creates dataAccess, and the methods that load data depend on it having run.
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
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.SoundPlayer;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.CustomScrollViewForViewPager;
import com.cyvaza.date.widget.RoundProgressBar;
import com.cyvaza.date.widget.dialog.BadHeadTipDialog;
import com.cyvaza.date.widget.dialog.DialogWaitingForSingle;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 发现页面单身用户的Fragment
 */
@SuppressLint("NewApi")
public class SingleMatchFragment extends BaseFragment implements View.OnClickListener, EventListener {

	/**
	 * Holds one card view per entry of people; the adapter adds and removes page views on this
	 * pager directly instead of on the container it is given.
	 */
	ViewPager viewPager;
	private ImageLoader imageLoader;
	/**
	 * Created in onActivityCreated. initEvent, loadNextPage, resetAndLoad and onDestroy
	 * dereference it directly, so they require that call to have happened.
	 */
	DiscoveryDataAccess dataAccess;
	// 列表的 条目
	List<NearPeopleBean> people;
	Context context;
	private EmojiconTextView nicknameView;
	private EmojiconTextView introView;
	private TextView distanceView;
	private TextView photoCountView;
	/** 认识/取消认识 */
	private Button likeButton;
	/** 用户服务 */
	private UserManager userService;
	private Button dateButton;
	private RelativeLayout contentLayout;
	private ImageView badHeadButton;
	private RelativeLayout badHeadLayout;
	private EventBus broadcastRegistry;
	/**
	 * An empty string means no search filter. showTypeOneTip sets this value, and initData resets
	 * it to null.
	 */
	private String condition = "";// 搜索条件
	private String conditionText = "";
	/**
	 * One-based page counter sent with each request. loadNextPage increments it before comparing
	 * it with totalPage.
	 */
	private int pageNum = 1;// 页数

	private DialogWaitingForSingle waitingDialog;

	SingleCardAdapter adapter;
	// 首次进入时，显示提示
	RelativeLayout guideLayout;
	SharedPreferences prefs = null;
	/**
	 * Index into people of the card on screen. It is set by onPageSelected and reset to 0 on
	 * reload and on destroy.
	 */
	int currentIndex = 0;
	boolean flag = false;
	private View noDataView;
	private ImageView tipIcon;
	private TextView tipText;
	private Button tipButton;

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.fragment_boy_girl_sigle,
				null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastRegistry = ServiceManager.getInstance(getActivity())
				.getErrorReporter();
		userService = ServiceManager.getInstance(getActivity())
				.getAccountManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		imageLoader = new ImageLoader(getActivity());
		context = getActivity();
	}

	@Override
	protected void initView() {
		contentLayout = (RelativeLayout) findView(R.id.rl_content);
		introView = (EmojiconTextView) findView(R.id.boygirl_introduce_self);// 一句话描述
		badHeadLayout = (RelativeLayout) findView(R.id.rl_single_bad_head);// 垫底条件布局
		badHeadButton = (ImageView) findView(R.id.btn_single_bad_head);// 垫底按钮
		dateButton = (Button) findView(R.id.boygirl_btn_date);// 立即约会
		likeButton = (Button) findView(R.id.boygirl_btn_like);// 认识

		// Widths of at most 480 get 10dp vertical button padding, and widths over 720 get 8dp.
		// Widths in between keep the layout's padding until bindButtons runs.
		if (screenWidth <= 480) {
			dateButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 10),
			        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 10));
			likeButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 10),
			        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 10));
		}
		if (screenWidth > 720) {
			dateButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8),
			        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8));
			likeButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8),
			        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8));
		}

		viewPager = (ViewPager) findView(R.id.boygirl_viewpager_img);// 头像
		FrameLayout frameLayout = (FrameLayout) findView(R.id.fl_boygirl_viewpager);// 头像布局
		viewPager.setPageMargin(20);
		LinearLayout.LayoutParams ll = null;
		// The image area spans the full width and is the width minus 40dp tall on wide screens
		// (30dp otherwise), so it stays close to square.
		if (screenWidth > 720) {
			viewPager.setPadding(CommonUtils.dpToPx(getActivity(), 20), CommonUtils.dpToPx(getActivity(), 16),
			        CommonUtils.dpToPx(getActivity(), 20), CommonUtils.dpToPx(getActivity(), 6));
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        screenWidth - CommonUtils.dpToPx(getActivity(), 40));
		} else {
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        screenWidth - CommonUtils.dpToPx(getActivity(), 30));
		}
		frameLayout.setLayoutParams(ll);

		noDataView = findView(R.id.view_no_data_tip);
		tipIcon = (ImageView) noDataView.findViewById(R.id.icon_tip);
		tipText = (TextView) noDataView.findViewById(R.id.text_tip);
		tipButton = (Button) noDataView.findViewById(R.id.button_tip);

		guideLayout = (RelativeLayout) findView(R.id.tip_search_single_guide_client);
	}

	@Override
	protected void initListener() {
		badHeadLayout.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new CardPageChangeListener());
		viewPager.setOnTouchListener(new PagerTouchListener(this));
		getRootView().setOnTouchListener(new RootTouchListener(this));
	}

	@Override
	public void initData() {
		if (!isFirstPage) {
			isFirstPage = true;
		}
		pageNum = 1;// 初始化
		// Reloads only after an earlier load has happened; the first load is started from
		// onActivityCreated instead.
		if (hasLoaded) {

			// A non-empty filter is dropped: condition becomes null and is pushed to dataAccess,
			// so the reload is unfiltered.
			if (StringUtils.isNotEmpty(condition)) {
				condition = null;
				conditionText = null;
				if (dataAccess == null) {
					dataAccess = new DiscoveryDataAccess(getActivity());
				}
				dataAccess.setCondition(condition);
			}
			currentIndex = 0;
			// First-page loads (here, resetAndLoad, onActivityCreated and onDestroy) set ref to
			// "1", while loadNextPage sets "0".
			dataAccess.setRef("1");
			initEvent();
		}
	}

	@Override
	public void initEvent() {
		// On a network error only a toast is shown: no request is sent and hasLoaded is left
		// unchanged.
		if (NetStatusWatcher.isNetError) {
			ToastUtils.showIconToast(getActivity(), R.drawable.icon_tip_toast_net_error,
			        getString(R.string.tip_toast_net_error));
		} else {
			showNoDataTip(false);
			showWaiting();
			dataAccess.setCondition(condition);
			dataAccess.setCurPageNum(pageNum);
			// 获取搜索列表
			dataAccess.getSearchSingleData();
			// hasLoaded is marked when the request is sent, not when a result arrives.
			hasLoaded = true;
		}
	}

	/**
	 * 加载下一页的人数
	 */
	public void loadNextPage() {
		// 加载下一页时标记为false
		if (isFirstPage) {
			isFirstPage = false;
		}
		// The counter grows even past the last page. For example, with totalPage 3 and pageNum 3,
		// it becomes 4 and the end toast shows; each further call raises it again and shows the
		// toast until a reset sets it back to 1.
		pageNum++;
		if (pageNum <= dataAccess.totalPage) {
			dataAccess.setRef("0");
			initEvent();
		} else {
			View view = View.inflate(getActivity(), R.layout.toast_single_tip_view, null);
			ToastUtils.showViewToast(getActivity(), view);
		}

	}

	/**
	 * 显示搜索 到的用户的信息
	 */
	public void showCards() {
		introView.setVisibility(View.VISIBLE);
		likeButton.setVisibility(View.VISIBLE);
		dateButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 重置搜索并重新加载
	 */
	public void resetAndLoad() {
		// 重置为第一页
		if (!isFirstPage) {
			isFirstPage = true;
		}
		pageNum = 1;// 初始化
		currentIndex = 0;
		dataAccess.setRef("1");
		initEvent();
	}

	public void showWaiting() {
		// The waiting dialog is created once and reused by later calls.
		if (waitingDialog == null) {
			waitingDialog = new DialogWaitingForSingle(getActivity(), R.style.DialogWaiting);
		}
		waitingDialog.show();
	}

	public void hideWaiting() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * 设置搜索条件
	 * 
	 * @param type
	 *            搜索条件
	 */
	public void showTypeOneTip(String type) {
		// Only stores the filter; it takes effect on the next initEvent.
		condition = type;
	}

	/**
	 * 显示没有搜索到用户个数相关的tip
	 * 
	 * @param isShow
	 *            true显示没有搜到用户相关tip，否则隐藏!
	 */
	public void showNoDataTip(boolean isShow) {
		if (isShow) {
			noDataView.setVisibility(View.VISIBLE);
			tipButton.setVisibility(View.GONE);
			// A network error takes precedence over the filter message. With no error and an empty
			// condition, the icon and text keep whatever they last showed.
			if (NetStatusWatcher.isNetError) {
				tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
				tipText.setText(R.string.tip_server_error);
			} else {
				if (StringUtils.isNotEmpty(condition)) {
					tipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
					if (StringUtils.isEmpty(conditionText)) {
						tipText.setText(R.string.tip_condition_more);
					} else {
						// Appends the stored condition description to the prefix text, e.g. prefix
						// plus the value given to showTypeTwoTip.
						tipText.setText(getString(R.string.tip_condition_more_str) + conditionText);
					}
				}
			}
		} else {
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置搜索条件的说明文字
	 * 
	 * @param type
	 *            条件说明文字
	 */
	public void showTypeTwoTip(String type) {
		conditionText = type;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new access object is built on every activity creation and wired to this fragment's
		// handler, so results are delivered through that handler.
		dataAccess = new DiscoveryDataAccess(getActivity());
		dataAccess.setUiHandler(handler);
		if (!this.hasLoaded) {
			dataAccess.setRef("1");
			this.initEvent();
		}
	}

	/**
	 * 首次举报头像时的提示对话框
	 */
	private void showBadHeadDialog() {
		new BadHeadTipDialog(this.context, new BadHeadTipListener(this)).show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new SingleHandler(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Syncs the card's like state from the static OtherMain.isLiked flag and redraws the
		// buttons without animation or auto-advance.
		if (requestCode == 9001) {// 从他人主页返回

			if (OtherMain.isLiked) {
				people.get(currentIndex).isLike = true;
			} else {
				people.get(currentIndex).isLike = false;
			}
			bindButtons(currentIndex, false, false, false);

			// resultCode 0 carries the report outcome; the report control is redrawn only when the
			// outcome differs from the card's current state.
			if (resultCode == 0 && intent != null) {// 垫底

				boolean isSuc = intent.getBooleanExtra("isBadHeadSuc", false);
				if (people.get(currentIndex).isBadHeadSuc != isSuc) {
					people.get(currentIndex).isBadHeadSuc = isSuc;
					bindBadHeadState(currentIndex, false, false);
				}
			}
			// resultCode 1 removes the card. currentIndex then points at the following card, which
			// bindCard draws; if the removed card was the last, position equals size and bindCard
			// draws nothing.
			if (resultCode == 1 && intent != null) {// 不感兴趣
				boolean isSuc = intent.getBooleanExtra("isNoFeelSuc", false);
				if (isSuc) {
					// 在个人页选择不感兴趣后，从列表中移除
					people.remove(currentIndex);
					// Through the override below, every page reports POSITION_NONE once, so the
					// pager rebuilds all pages after the removal.
					adapter.notifyDataSetChanged();
					bindCard(currentIndex, false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// While the network watcher reports an error, every click only shows the error toast.
		if (NetStatusWatcher.isNetError) {
			ToastUtils.showIconToast(getActivity(), R.drawable.icon_tip_toast_net_error,
			        getString(R.string.tip_toast_net_error));
		} else {
			switch (v.getId()) {
				case R.id.rl_single_bad_head:// 单身的垫底功能
					SoundPlayer.getInstance(context).play(R.raw.hide_user_sound);
					if (people != null && currentIndex < people.size()) {
						StatisticsReporter.report(getActivity(), "TaSingleHideButton",
						        getString(R.string.TaSingleHideButton));
						// A card already reported only shows a thank-you toast. Otherwise, the
						// first report shows an explanation dialog instead of sending; the
						// "isFirstClickBadHead" preference defaults to true and is not written
						// here.
						if (!people.get(currentIndex).isBadHeadSuc) {
							boolean isFirstClick = prefs.getBoolean("isFirstClickBadHead", true);
							if (isFirstClick) {
								showBadHeadDialog();
							} else {
								if (people != null && currentIndex < people.size()) {
									if (dataAccess == null) {
										dataAccess = new DiscoveryDataAccess(getActivity());
									}
									showLoadingDialog(getActivity());
									dataAccess.badHeadForOther(people.get(currentIndex).uid);
								}
							}
						} else {
							Toast.makeText(context, "已举报，谢谢", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.boygirl_btn_like: // 认识
					StatisticsReporter.report(getActivity(), "TaSingleLike",
					        getString(R.string.SearchSingle_like));
					if (people != null && currentIndex < people.size()) {
						// A fast repeated click returns from onClick without doing anything.
						if(CommonUtils.isFastRepeatClick()){
							return;
						}
						// The first like press only shows the tip and sets the flag, so no request
						// is sent until the next press.
						if (!AppPreferences.isFirstClickLike()) {
							showFirstLikeTip();
							AppPreferences.setFirstClickLike(true);
						} else {
							// Pressing like on a card that is already liked sends nothing.
							if (!people.get(currentIndex).isLike) {
								showLoadingDialog(getActivity());
								likeUser(people.get(currentIndex).uid);
							}
						}
					}
					break;
				case R.id.boygirl_btn_date: // 立即约会
					if (people != null && currentIndex < people.size()) {
						if(CommonUtils.isFastRepeatClick()){
							return;
						}
						// When black is -1, the block state is requested first instead of opening
						// the release screen. Otherwise, the screen opens only when showTip
						// returns false.
						if (people.get(currentIndex).black == -1) {
							dataAccess.getUserIsBlack(people.get(currentIndex).uid);
						} else {
							if (!showTip(people.get(currentIndex).black, people.get(currentIndex).nickName)) {
								StatisticsReporter.report(getActivity(), "TaSingleDate",
								        getString(R.string.TaSingleDate));
								openDateRelease();
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * "认识她"或"认识他"
	 */
	private void likeUser(String uid) {
		if (dataAccess == null) {
			dataAccess = new DiscoveryDataAccess(getActivity());
		}
		dataAccess.likeOther(uid);
	}

	/**
	 * 显示互相认识后的约会对话框，带约会和“取消”两个按钮.
	 */
	final void showLikeDialog() {
		SpannableString spannable = new SpannableString(getActivity().getApplication().getString(R.string.date_now));
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(18f);
		textView.setText(R.string.like_each_other);
		// Colors the first four characters of the button text orange (0xff5b02), so the string
		// must have at least four characters.
		spannable.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x5b, 0x02)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		new AlertDialog.Builder(getActivity())
		        .setCustomTitle(textView)
		        .setMessage(getResources().getString(R.string.owner_date_dialog_msg))
		        .setPositiveButton(spannable, new DateNowClickListener(this))
		        .setNegativeButton("取消", new CancelDateClickListener(this))
		        .show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets paging state; hasLoaded false lets onActivityCreated load again for the same
		// instance.
		isFirstPage = true;
		currentIndex = 0;
		imageLoader = null;
		adapter = null;
		if (people != null) {
			people.clear();
			people = null;
		}
		dataAccess.setRef("1");
		pageNum = 1;
		hasLoaded = false;
	}

	/**
	 * 点击认识后，第一次弹的对话框
	 */
	private void showFirstLikeTip() {
		new AlertDialog.Builder(getActivity())
		        .setMessage(getResources().getString(R.string.owner_first_like_msg))
		        .setPositiveButton(getResources().getString(R.string.register_license_agreement), null).show();
	}

	/**
	 * Stores the current card's uid and nickname in default preferences, so currentIndex must be a
	 * valid index into people.
	 */
	private void saveDateTarget() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dateTargetUid", people.get(currentIndex).uid);
		editor.putString("dateTargetNick", people.get(currentIndex).nickName);
		editor.commit();
	}

	/**
	 * 打开约会发布
	 */
	final void openDateRelease() {
		SearchMain.filterActive = false;
		StatisticsReporter.report(getActivity(), "SearchSingleDoDate",
		        getString(R.string.baidu_SearchSingleDoDate));
		Intent intent = new Intent(getActivity(), DateReleaseList.class);
		// Sex "1" sends "210" as searchType and subCategory plus the isFemaleAssigner extra; any
		// other value sends "0".
		if ((userService.getCurrentUser().sex).equals("1")) {
			intent.putExtra("searchType", "210");
			intent.putExtra("subCategory", "210");
			intent.putExtra("adType", "edate_android_4_top_eat");
			intent.putExtra("isFemaleAssigner", true);
		} else {
			intent.putExtra("searchType", "0");
			intent.putExtra("subCategory", "0");
			intent.putExtra("adType", "edate_android_4_top");
		}
		intent.putExtra("source", "date_for_one");
		// The target is written before the activity starts.
		saveDateTarget();
		startActivity(intent);
	}

	/**
	 * Any touch marks "isShowTipSearchSingle" true in preferences, hides the tip view, and
	 * consumes the event.
	 */
	class TipDismissTouchListener implements View.OnTouchListener {
		private View tipView;

		public TipDismissTouchListener(View tipView) {
			this.tipView = tipView;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isShowTipSearchSingle", true);
			editor.commit();
			tipView.setVisibility(View.GONE);
			return true;
		}

	}

	class CardPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Values 1 and 2 are ViewPager's dragging and settling states. The static sIsScroll
			// flag is true while the pager moves and false once it is idle.
			if (state == 2 || state == 1) {
				CustomScrollViewForViewPager.sIsScroll = true;
			} else {
				CustomScrollViewForViewPager.sIsScroll = false;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			StatisticsReporter.report(getActivity(), "TaSingleNext", getString(R.string.TaSingleNext));
			// Binds with load-more off, so swiping onto the last card does not request another
			// page from here.
			currentIndex = position;
			bindCard(position, false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The connection-error listener is registered only between onResume and onPause.
		broadcastRegistry.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onPause() {
		super.onPause();
		broadcastRegistry.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onEvent(Object sender, String eventName) {
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			// Error events are forwarded as message -1 to the handler instead of changing views
			// inside the event callback.
			handler.sendEmptyMessage(-1);
		}
	}

	class SingleCardAdapter extends PagerAdapter {

		/**
		 * Number of upcoming getItemPosition calls that must still answer POSITION_NONE.
		 */
		private int refreshCount = 0;

		SingleMatchFragment getFragment() {
			return SingleMatchFragment.this;
		}

		/**
		 * 自定义刷新ViewPager的方法
		 */
		@Override
		public void notifyDataSetChanged() {
			// Setting the counter to the current size forces pages to be rebuilt. For example,
			// with 5 people, the next 5 getItemPosition calls return POSITION_NONE, and later
			// calls fall back to the default.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// Dereferences people, so the adapter must not be queried after onDestroy sets it to
			// null.
			return people.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (position < people.size()) {
				view = View.inflate(getActivity(), R.layout.item_boygirl_sigle_viewpager, null);

				nicknameView = (EmojiconTextView) view.findViewById(R.id.boygirl_nicknameAndAge);
				distanceView = (TextView) view.findViewById(R.id.boygirl_distance);
				photoCountView = (TextView) view.findViewById(R.id.boygirl_photo);
				if (people != null && people.get(position).nickName != null) {
					// Text size by nickname length: more than 10 characters gives 12, exactly 10
					// gives 14, and shorter gives 16.
					if (people.get(position).nickName.length() > 10) {
						nicknameView.setTextSize(12);
					} else if (people.get(position).nickName.length() == 10) {
						nicknameView.setTextSize(14);
					} else {
						nicknameView.setTextSize(16);
					}
					nicknameView.setText(people.get(position).nickName
					        + ", " + people.get(position).age + getResources().getString(R.string.text_age_title));
				}

				if (people != null && people.get(position).distance != null) {
					distanceView.setText(people.get(position).distance);
				}
				photoCountView.setText(String.valueOf(people.get(position).photoCount));
				ImageView imageView = (ImageView) view.findViewById(R.id.img);
				imageView.setImageResource(R.drawable.icon_single_loading_pic);
				imageView.setOnClickListener(new CardImageClickListener(this, position));
				final RoundProgressBar progressBar = (RoundProgressBar) view
				        .findViewById(R.id.item_boy_girl_viewpager_pb);
				// The same progress bar is handed to both listeners so download progress and
				// completion can update it.
				imageLoader
				        .displayImage(
				                imageView,
				                people.get(position).headUrl,
				                new HeadImageProgressListener(this, progressBar),
				                new HeadImageLoadListener(this,
				                        progressBar));
			}
			viewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Also removes views whose position equals the list size. For example, after a removal
			// shrinks people from 5 to 4, the page at position 4 is still detached.
			if (position < people.size() + 1) {
				viewPager.removeView((View) object);
			}
		}

	}

	/**
	 * 绑定点赞/取消认识按钮
	 * 
	 * @param position
	 *            卡片位置
	 * @param autoLoad
	 *            是否自动切换到下一张
	 * @param justUpdate
	 *            是否播放按钮的动画
	 * @param bindTriggerLoadMore
	 *            是否在滑动到最后一个刷新数据
	 */
	final void bindButtons(int position, final boolean autoLoad, final boolean justUpdate,
	        final boolean bindTriggerLoadMore) {
		if (people != null && position < people.size()) {
			likeButton.setText(R.string.text_button_like);
			dateButton.setText(R.string.search_item_to_date);
			dateButton.setTextColor(Color.WHITE);
			dateButton.setBackgroundResource(R.drawable.btn_bg_single_date);
			// A liked card gets white text and the cancel label. With justUpdate, a 400 ms fade-in
			// runs, and its listener receives autoLoad.
			if (people.get(position).isLike) {
				likeButton.setTextColor(Color.WHITE);
				likeButton.setText(R.string.text_button_cancellike);
				likeButton.setBackgroundResource(R.drawable.bg_boygirl_sigle_like);
				if (justUpdate) {
					AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
					alphaAnimation.setDuration(400);
					alphaAnimation.setAnimationListener(new LikeAnimationListener(this, autoLoad));
					likeButton.startAnimation(alphaAnimation);
				}
			} else {
				// An unliked card gets orange text; with autoLoad, the pager moves to the next
				// card.
				likeButton.setTextColor(Color.rgb(0xff, 0x5b, 0x02));
				likeButton.setBackgroundResource(R.drawable.bg_boygirl_sigle_cancel_like);
				// 不再认识，触发自动切换
				if (autoLoad) {
					viewPager.setCurrentItem(currentIndex + 1);
				}
			}

			// Widths of at most 480 and over 720 both get 25dp by 8dp padding; widths in between
			// get 45dp by 21dp.
			if (screenWidth <= 480) {
				likeButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8),
				        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8));
				dateButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8),
				        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8));
			} else if (screenWidth > 720) {
				likeButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8),
				        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8));
				dateButton.setPadding(CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8),
				        CommonUtils.dpToPx(getActivity(), 25), CommonUtils.dpToPx(getActivity(), 8));
			} else {
				likeButton.setPadding(CommonUtils.dpToPx(getActivity(), 45), CommonUtils.dpToPx(getActivity(), 21),
				        CommonUtils.dpToPx(getActivity(), 45), CommonUtils.dpToPx(getActivity(), 21));
				dateButton.setPadding(CommonUtils.dpToPx(getActivity(), 45), CommonUtils.dpToPx(getActivity(), 21),
				        CommonUtils.dpToPx(getActivity(), 45), CommonUtils.dpToPx(getActivity(), 21));
			}

		}
		// On the last card (position + 1 equals size) with bindTriggerLoadMore set, the next page
		// is requested.
		if (people != null && position + 1 == people.size()) {
			// 进行数据自动加载
			if (bindTriggerLoadMore) {
				loadNextPage();
			}
		}
	}

	boolean isFirstPage = true;
	/** 该fragment是否已经加载过数据了 */
	private boolean hasLoaded = false;
	protected LogSink logger = LoggerFactory.getLogger(getClass());

	/**
	 * 绑定展示信息
	 * 
	 * @param position
	 *            卡片位置
	 * @param bindTriggerLoadMore
	 *            是否在最后一张时触发后续处理
	 */
	void bindCard(int position, boolean bindTriggerLoadMore) {
		if (people != null && position < people.size()) {
			if (introView.getVisibility() != View.VISIBLE) {
				showCards();
			}
			if (people.get(position) != null && StringUtils.isNotEmpty(people.get(position).shortNote)) {
				introView.setText(people.get(position).shortNote);
			} else {
				introView.setText(R.string.single_default_short_note);
			}
			// Both calls receive the same flag, so on the last card a load request is made and
			// bindBadHeadState also shows the end tip toast.
			bindButtons(position, false, false, bindTriggerLoadMore);
			bindBadHeadState(position, false, bindTriggerLoadMore);
		}
	}

	/**
	 * 绑定垫底状态
	 * 
	 * @param position
	 *            卡片位置
	 * @param autoLoad
	 *            是否自动切换到下一张
	 * @param bindTriggerLoadMore
	 *            是否在最后一张时显示提示
	 */
	public void bindBadHeadState(int position, boolean autoLoad, boolean bindTriggerLoadMore) {
		if (people != null && position < people.size()) {
			if (badHeadLayout.getVisibility() != View.VISIBLE) {
				badHeadLayout.setVisibility(View.VISIBLE);
			}
			// Both branches apply the same 10dp padding; only the button background differs
			// between reported and unreported.
			if (people.get(position).isBadHeadSuc) {
				badHeadButton.setBackgroundResource(R.drawable.icon_bad_has_report);
				badHeadLayout.setPadding(CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10),
				        CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10));
			} else {
				badHeadButton.setBackgroundResource(R.drawable.selector_btn_bad_head);
				badHeadLayout.setPadding(CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10),
				        CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10));
			}

			// 需要时自动切换到下一张
			if (autoLoad) {
				viewPager.setCurrentItem(currentIndex + 1);
			}
		}
		// Shows the end-of-list toast on the last card whenever the flag is set, independent of
		// paging.
		if (people != null && position + 1 == people.size() && bindTriggerLoadMore) {
			// 最后一张卡片时显示提示
			View view = View.inflate(getActivity(), R.layout.toast_single_tip_view, null);
			ToastUtils.showViewToast(getActivity(), view);
		}
	}
}
