/*
 * Shows another user's profile screen. It has a collapsible header with the avatar as background
 * and basic stats, three swipeable tabs for profile, photos and declaration, like, date and chat
 * actions, and a more-menu to hide the user, flag the avatar or report. onCreate reads the target
 * from intent extras, wires both request helpers to uiHandler, then builds views, listeners and
 * the ViewPager in that order. The profile fragment reports loaded data back through updateUI. The
 * static nickName is shared by every instance, so each screen keeps its own copy in myNickName,
 * puts it back on resume and clears the static on destroy only if it still holds that copy.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.activity.chat.Chat;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.entity.center.OnDataRecevieCallBackListener;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.SoundPlayer;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.BadHeadTipDialog;
import com.cyvaza.date.widget.popupwindow.MoreMenuPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListenerForSelfCenter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its views, data callback for the profile fragment, event-bus
 * listener and item listener of the more-menu, so most input reaches the overridden methods below.
 */
public class OtherMain extends BaseFragmentActivity implements
		View.OnClickListener, OnDataRecevieCallBackListener, EventListener,
		OnItemSelectedListenerForSelfCenter {

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	// 选中第一个Tab
	protected int currentTab = 0;
	/**
	 * Tab shown before the latest page change. moveIndicator reads it as the start of the slide,
	 * so it must be updated only after the indicator has moved.
	 */
	protected Integer preSelectTab = currentTab;
	protected UserManager userInfoManager;
	protected DateRequester dateManager;

	protected SharedPreferences prefs = null;

	/**
	 * Static, so every instance reads and writes the same value. bindUserInfo overwrites it with
	 * the loaded nick, and onPause/onResume save and restore it per screen.
	 */
	public static String nickName = "";
	protected String targetUid = "";
	// This screen's own nick, put back into the shared static field on resume.
	private String myNickName = "";

	/**
	 * Passed to dateManager as its mid only when the screen was opened as a responder.
	 */
	protected String dateId;
	private String sex = "";

	protected boolean isFromResponder = false;
	protected boolean isPending = false;

	private ImageLoader imageLoader;

	protected TextView titleText;
	protected ImageView sliderImage;
	protected Button doButton;
	protected View operateView;
	protected List<Button> tabButtons;

	// ViewPager 相关
	public ViewPager viewPager;
	protected ArrayList<BaseFragment> pageFragments;

	// 第一页
	OtherProfileFragment profileFragment;
	// 个人照片
	private OwnerPhotoFragment photoFragment;

	// 择友宣言
	private OwnerIntroFragment introFragment;

	private MoreMenuPopWindow moreMenu;

	boolean canChat = false;
	/**
	 * Copied from userInfo.isUnLike in updateUI. While true, the hide option only shows a toast.
	 */
	boolean isHiddenByOther = false;

	public LinearLayout likeLayout;
	protected LinearLayout dateLayout;
	protected LinearLayout chatLayout;

	public TextView likeLabel;
	public ImageView likeIcon;
	ImageView likeAnimView;
	private ImageView unlikeAnimView;

	/**
	 * Static like state read by refreshLikeState and the like click. No method shown here writes
	 * it.
	 */
	public static boolean isLiked = false;

	private boolean isOwner = false;
	Context context;

	private View navBar;
	DiscoveryDataAccess discoveryData;
	private TextView ageText, distanceText, readCountText, likeCountText,
			constellationText, loginTimeText;
	private ImageView sexIcon, loginTimeDivider;
	private LinearLayout ageSexLayout;
	ImageView backgroundImage;
	FrameLayout themeLayout;

	protected EventBus broadcastManager;
	public static int sharedCounter = 0;
	public String source;
	/**
	 * Comes from the isBadHeadSuc extra. While true, the avatar flag option only shows a toast.
	 */
	boolean badHeadSucceeded;

	private boolean isHeaderCollapsed = false;
	/**
	 * While false, upward finger moves on the first tab are consumed in dispatchTouchEvent and
	 * never reach the children.
	 */
	boolean isScrollLocked = false;
	protected ActivityStack appLifecycle = ActivityStack
			.getInstance(getApplication());

	/**
	 * Receives messages posted by dateManager and discoveryData, plus -1 on a connection error
	 * event and 44 shortly after each resume.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler = new OtherMainHandler(this);

	/**
	 * Indicator移动动画
	 * 
	 * @param position
	 */
	void moveIndicator(int position) {
		// Slides the indicator from the previous tab's offset to the new one, one slider width per
		// tab. With a width of 120 px, going from tab 2 to tab 1 moves it from 240 to 120. The
		// position 0 branch gives the same end point as the general formula.
		TranslateAnimation tempAnimation = null;
		if (position == 0) {
			tempAnimation = new TranslateAnimation(preSelectTab * sliderImage.getWidth(), 0, 0, 0);
		} else {
			tempAnimation = new TranslateAnimation(preSelectTab * sliderImage.getWidth(), sliderImage.getWidth() * position, 0, 0);
		}
		tempAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the slider at its end offset, because the animation does not move the
		// view itself.
		tempAnimation.setFillAfter(true);
		tempAnimation.setDuration(300);
		sliderImage.startAnimation(tempAnimation);
	}

	int touchStartY = 0;

	private void animateBackgroundSlide(int from, int to, boolean jump) {
		// Animates an int from 'from' to 'to' over 300 ms. Each frame goes to the update listener,
		// and the end of the run is handled by a listener that gets the jump flag.
		ValueAnimator animator = ValueAnimator.ofInt(new int[] { from, to });
		animator.setDuration(300L);
		animator.setStartDelay(0L);
		animator.addUpdateListener(new TopMarginUpdateListener(this));
		animator.addListener(new HeaderBackgroundListener(this, jump));
		animator.start();
	}

	/**
	 * Block state of the target. It stays -1 until updateUI runs or the chat screen returns one,
	 * and onClick passes it to showTip before any action runs.
	 */
	private int blackState = -1;

	private void placeLikeAnim(ImageView animView) {
		int[] location = new int[2];
		likeIcon.getLocationOnScreen(location);
		int centerX = location[0] + likeIcon.getWidth() / 2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Offsets the animation view relative to the centre of the like icon, 18 dp above the
		// bottom. With the icon centre at 540 on
		// a 1080 px screen, the left margin is 0.
		params.setMargins(centerX - screenWidth / 2,
				0, 0, CommonUtils2.dpToPx(this, 18.0F));
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		animView.setLayoutParams(params);
	}

	private void bindUserInfo(UserInfo userInfo){
		// Only "1" selects the girl drawables. Any other value, null included, gets the boy style.
		if ("1".equals(userInfo.sex)) {
			sexIcon.setImageResource(R.drawable.icon_sex_girl);
			ageSexLayout
					.setBackgroundResource(R.drawable.shape_owner_sex_age_girl);
		} else {
			sexIcon.setImageResource(R.drawable.icon_sex_boy);
			ageSexLayout
					.setBackgroundResource(R.drawable.shape_owner_sex_age_boy);
		}
		ageText.setText(String.valueOf(userInfo.age));
		constellationText.setText(DateUtil.getZodiacOfDate(userInfo.birthday));
		// The divider sits between distance and login time, so it shows only when both are
		// non-empty.
		if (!StringUtils.isEmpty(userInfo.distance) && !StringUtils.isEmpty(userInfo.lastLoginTime)) {
			loginTimeDivider.setVisibility(View.VISIBLE);
		} else {
			loginTimeDivider.setVisibility(View.GONE);
		}
		distanceText.setText(userInfo.distance);
		// Writes the shared static nick, which the chat, report and date intents read later.
		nickName = userInfo.nickName;
		showTypeOneTip(userInfo.nickName);
		if (userInfo.lastLoginTime != null && !"".equals(userInfo.lastLoginTime)) {
			loginTimeText.setVisibility(View.VISIBLE);
			loginTimeText.setText(DateUtil.getRelativeTimeText(
					userInfo.lastLoginTime, getApplication()));
		} else {
			loginTimeText.setVisibility(View.GONE);
		}
		readCountText
				.setText(String.valueOf(userInfo.readCount));
		likeCountText
				.setText(String.valueOf(userInfo.likeCount));
		// Without an avatar URL the header falls back to the bundled theme background.
		if (StringUtils.isNotEmpty(userInfo.avatar)) {
			imageLoader.loadImage(backgroundImage, userInfo.avatar,
					new BackgroundImageListener(this));
		} else {
			backgroundImage.setImageResource(R.drawable.bg_owner_theme_);
		}
	}

	@Override
	public void updateUI(UserInfo userInfo) {
		// Callback from the profile fragment once the target's data is loaded. It keeps the fields
		// the menu, chat and block checks need, then hands the data to the photo tab and the
		// header.
		isHiddenByOther = userInfo.isUnLike;
		sex = userInfo.sex;
		blackState = userInfo.black;
		photoFragment.setUserInfo(userInfo);
		bindUserInfo(userInfo);
	}

	/**
	 * 发起聊天请求
	 */
	final void startChat() {
		// 聊天请求
		canChat = true;
		// canChat is set just above, so this always opens the chat screen with the target's uid,
		// sex and nick.
		if (canChat) {
			Intent intent = new Intent(this, Chat.class);
			intent.putExtra("uid", targetUid);
			intent.putExtra("sex", sex);
			intent.putExtra("nickName", nickName);
			intent.putExtra("isReaded", false);
			intent.putExtra("source", "otherMain");
			// Request code 1001 is matched in onActivityResult to pick up the block state set
			// inside the chat.
			startActivityForResult(intent, 1001);
		} else {
			showChatTipDialog();
		}
	}

	/**
	 * 聊天说明
	 */
	private void showChatTipDialog() {
		View vChatTip = View.inflate(this,
				R.layout.dialog_other_tip_chat, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(vChatTip);

		Button btnGoInvite = (Button) vChatTip
				.findViewById(R.id.btn_other_chat_dialog_date);
		TextView tvInvateTip = (TextView) vChatTip
				.findViewById(R.id.tv_other_chat_dialog_qa);
		tvInvateTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Both listeners get the dialog so they can dismiss it when tapped.
		btnGoInvite.setOnClickListener(new InviteClickListener(this, dialog));
		tvInvateTip.setOnClickListener(new FaqClickListener(this,
				dialog));
	}

	/**
	 * 邀请约会
	 */
	final void showDateConfirmDialog() {
		SpannableString positiveText = new SpannableString(
				getString(R.string.date_now));
		TextView titleText = new TextView(this);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(18);
		titleText.setText("互相喜欢");
		// The span covers characters 0 to 4, so the date_now
		// string must have at least four characters or setSpan throws.
		positiveText.setSpan(new ForegroundColorSpan(Color
				.rgb(255, 91, 2)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// The positive button goes to LikeBothDialogListener. The negative button only closes the
		// dialog.
		new AlertDialog.Builder(this)
				.setCustomTitle(titleText)
				.setMessage(
						this.getResources().getString(
								R.string.owner_date_dialog_msg))
				.setPositiveButton(positiveText,
						new LikeBothDialogListener(this))
				.setNegativeButton("取消", null).show();
	}

	private void showLikeTipDialog() {
		// Uses the saved context, which onCreate sets before any click can arrive. Its only button
		// closes the dialog.
		new AlertDialog.Builder(context)
				.setMessage(
						this.getResources().getString(
								R.string.owner_first_like_msg))
				.setPositiveButton(
						this.getResources().getString(
								R.string.register_license_agreement), null)
				.show();
	}

	/**
	 * Needs initView to have run first, because every view used here is looked up there.
	 */
	private void bindClickListeners() {
		// 操作
		doButton.setOnClickListener(this);

		for (Button tab : tabButtons) {
			tab.setOnClickListener(tabClickListener);
		}

		// 点赞
		likeLayout.setOnClickListener(this);
		// 约会
		dateLayout.setOnClickListener(this);
		// 聊天
		chatLayout.setOnClickListener(this);

		backgroundImage.setOnClickListener(this);
		// The header image gets both a click and a touch listener, so taps reach onClick while
		// touches also go to HeaderTouchListener.
		backgroundImage.setOnTouchListener(new HeaderTouchListener(this));

	}

	/**
	 * 增加Tab页
	 */
	private void setupViewPager() {
		pageFragments = new ArrayList<BaseFragment>();

		profileFragment = new OtherProfileFragment();
		profileFragment.setDataCallback(this);
		photoFragment = new OwnerPhotoFragment();
		introFragment = new OwnerIntroFragment();

		// Each fragment starts with a UserInfo that holds only the target uid. Full data arrives
		// later through updateUI.
		UserInfo userInfo = new UserInfo();
		userInfo.userId = targetUid;

		profileFragment.setUserInfo(userInfo);
		photoFragment.setUserInfo(userInfo);
		introFragment.setOwnerInfo(userInfo);

		// The order must match tabButtons (profile, photo, intro), because onPageSelected uses the
		// same index for both lists.
		pageFragments.add(profileFragment);
		pageFragments.add(photoFragment);
		pageFragments.add(introFragment);

		viewPager = (ViewPager) this.findViewById(R.id.view_pager);
		viewPager.setAdapter(new TabPagerAdapter(this
				.getSupportFragmentManager(), pageFragments));

		// 去监听Tab间的移动事件
		viewPager.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so that initial selection does not run
		// onPageSelected.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		public void onPageScrollStateChanged(int state)
		{
			// Nothing to do

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Nothing to do

		}

		public void onPageSelected(int position)
		{
			currentTab = position;
			if (position == 0)
			{
				// The header with the avatar background is visible only on the first tab.
				// dispatchTouchEvent also checks currentTab == 0 for its collapse gesture.
				if (themeLayout.getVisibility() == View.GONE)
				{
					themeLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (themeLayout.getVisibility() == View.VISIBLE)
				{
					themeLayout.setVisibility(View.GONE);
				}
			}
			// Lets the newly shown fragment start its own work each time its tab is selected.
			pageFragments.get(currentTab).initEvent();
			for (int index = 0; index < tabButtons.size(); index++)
			{
				Button button = tabButtons.get(index);
				if (index == currentTab)
				{
					button.setSelected(true);
				}
				else
				{
					button.setSelected(false);
				}
			}
			// moveIndicator reads preSelectTab as its start, so it is updated only after the
			// animation starts.
			moveIndicator(currentTab);
			preSelectTab = currentTab;
		}

	}

	View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * 邀请约会
	 */
	final void openDateReleaseList() {
		// 回应约会
		if (isFromResponder) {

			// Dialog id 221 is built in onCreateDialog and asks to confirm the date with the
			// current nick.
			this.showDialog(221);
		}
		else{
			Intent intent = new Intent(this, DateReleaseList.class);
			// The listing filters depend on the current user's sex. "1" gets category 210 and the
			// female flag, and any other value gets category 0.
			if ("1".equals(userInfoManager.getCurrentUser().sex)) {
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
			// Stores the target in preferences before the list screen opens, so the chosen target
			// is already saved when that screen starts.
			this.saveDateTarget();

			this.startActivity(intent);
		}
	}

	private void playLikeAnimation() {

		this.likeAnimView.setVisibility(View.VISIBLE);
		Animation animation;
		// Screens at least 1080 px wide use the larger animation resource.
		if (screenWidth >= 1080)
			animation = AnimationUtils.loadAnimation(this
					.getApplication(), R.anim.owner_like_anim_large);
		else
			animation = AnimationUtils.loadAnimation(this
					.getApplication(), R.anim.owner_like_anim);
		animation
				.setAnimationListener(new LikeAnimationListener(this));
		this.likeAnimView.startAnimation(animation);
	}

	private void saveDateTarget() {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("dateTargetUid", targetUid);
		editor.putString("dateTargetNick", nickName);
		// commit writes the preferences synchronously and returns once they are saved.
		editor.commit();
	}

	private void refreshLikeState() {
		if (isLiked) {

			this.showCancelLikeLabel();
		} else {
			this.showLikeLabel();
		}
	}

	/**
	 * 显示取消喜欢
	 */
	final void showCancelLikeLabel() {

		this.likeLabel.setText(R.string.text_button_cancellike);
	}

	final void showLikeLabel() {

		this.likeLabel.setText(R.string.text_button_like);
	}

	private void showBadHeadDialog() {
		new BadHeadTipDialog(context, new BadHeadReportListener(this)).show();
	}

	/**
	 * 不感兴趣
	 */
	private void showNoFeelDialog() {
		View vTip = View.inflate(this,
				R.layout.dialog_single_tip_no_feel, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(vTip);

		Button btnHide = (Button) vTip.findViewById(R.id.btn_tip_hide);
		Button btnCancel = (Button) vTip.findViewById(R.id.btn_tip_cancel);
		CheckBox cbxNotTip = (CheckBox) vTip
				.findViewById(R.id.cb_is_or_not_tip);
		cbxNotTip.setChecked(true);

		btnHide.setOnClickListener(new HideConfirmListener(this,
				cbxNotTip, dialog));

		btnCancel.setOnClickListener(new DismissClickListener(this,
				dialog));

	}

	@Override
	public void onEvent(Object arg, String eventName) {
		// Expands the header again by sliding the background from fully hidden (minus the theme
		// height) back to 0.
		if (eventName.equals("action_show_background")) {
			this.animateBackgroundSlide(-themeLayout.getHeight(), 0, false);
			isHeaderCollapsed = false;
		}
		// Network errors are handed to uiHandler as message -1 so they are handled on its thread.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(-1);
		}
		if (eventName.equals("action_change_button_state")) {
			refreshLikeState();
			// The operate button shows only when the target's sex differs from the current user's.
			// With a null sex the visibility is left unchanged.
			if (sex != null
					&& !sex.equals(userInfoManager.getCurrentUser().sex)) {
				operateView.setVisibility(View.VISIBLE);
			} else if (sex != null
					&& sex.equals(userInfoManager.getCurrentUser().sex)) {
				operateView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void updateBackground(UserInfo userInfo) {
	}

	/**
	 * 请求返回后关闭等待框
	 */
	void refresh() {
		// initData is inherited and is not defined in this class.
		initData();
	}

	public void showTypeOneTip(String title) {
		this.titleText.setText(title);
	}

	@Override
	protected void initView() {
		// 标题
		titleText = (TextView) findViewById(R.id.text_title);
		// 操作
		doButton = (Button) findViewById(R.id.button_do);
		// 返回
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.rl_bt_back).setOnClickListener(this);

		tabButtons = new ArrayList<Button>();
		// 资料
		Button buttonIntro = (Button) findViewById(R.id.button_profile);
		buttonIntro.setSelected(true);
		tabButtons.add(buttonIntro);

		// 照片
		Button buttonPhoto = (Button) findViewById(R.id.button_photo);
		tabButtons.add(buttonPhoto);

		// 宣言
		Button buttonOwner = (Button) findViewById(R.id.button_introduction);
		tabButtons.add(buttonOwner);

		// Indicator
		sliderImage = (ImageView) findViewById(R.id.img_slider);

		operateView = findViewById(R.id.view_operate);
		operateView.setVisibility(View.GONE);

		// 3个可点击的LinearLayout
		likeLayout = (LinearLayout) findViewById(R.id.button_like);
		dateLayout = (LinearLayout) findViewById(R.id.button_date);
		chatLayout = (LinearLayout) findViewById(R.id.button_chat);

		// 喜欢
		likeLabel = (TextView) findViewById(R.id.owner_other_tv_like);
		likeIcon = (ImageView) findViewById(R.id.owner_other_iv_like);
		likeAnimView = (ImageView) findViewById(R.id.iv_anim_like);
		unlikeAnimView = (ImageView) findViewById(R.id.iv_anim_nlike);
		// 头像

		themeLayout = (FrameLayout) findViewById(R.id.layout_theme);
		backgroundImage = (ImageView) findViewById(R.id.image_backgroud);

		// The header image is screenWidth wide and 95% as tall. On a 1080 px screen that is 1080 ×
		// 1026.
		android.widget.FrameLayout.LayoutParams l = new android.widget.FrameLayout.LayoutParams(
				screenWidth, (int) (screenWidth*0.95));
		backgroundImage.setLayoutParams(l);

		// 距离
		distanceText = (TextView) findViewById(R.id.tv_distance);

		// 年龄
		ageText = (TextView) findViewById(R.id.tv_age);
		ageSexLayout = (LinearLayout) findViewById(R.id.ll_age_sex);
		// 性别
		sexIcon = (ImageView) findViewById(R.id.iv_sex);
		// 星座
		constellationText = (TextView) findViewById(R.id.tv_constellation);

		// 登陆时间
		loginTimeText = (TextView) findViewById(R.id.tv_login_time);
		loginTimeDivider = (ImageView) findViewById(R.id.iv_owner_other_divider_position_logintime);

		// 阅读数
		readCountText = (TextView) findViewById(R.id.tv_readcount);

		// 喜欢数
		likeCountText = (TextView) findViewById(R.id.tv_likecount);

		// Uses the nick from the intent as the title until bindUserInfo replaces it with the
		// loaded one.
		if (StringUtils.isNotEmpty(nickName))
			titleText.setText(nickName);
		navBar = findViewById(R.id.owner_other_nav_bar);
		List<OptionCell> rightOptions = OptionCellHelper
				.getSelfPersonRightButtonOptions(context);
		// Built here anchored to operateView. onClick builds one anchored to navBar only if this
		// one is null.
		moreMenu = new MoreMenuPopWindow(context, R.id.button_do,
				operateView, rightOptions, 1);
		moreMenu.setListener(this);
	}

	/**
	 * 确认邀请响应结果
	 * 
	 * @param response
	 */
	protected void showTypeTwoTip(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			// A response without a status field shows nothing. Status 1 reports success and closes
			// with result 1001, status 40 means the date has expired, and any other status shows
			// the server's statusDetail.
			if (jsonObj.has("status")) {
				int status = jsonObj.getInt("status");
				if (status == 1) {
					ToastUtils.show(this.getApplication(),
							R.drawable.icon_handle_ok, this.getString(
									R.string.toast_repond_meeting_success));
					this.setResult(1001);
					this.finish();
				} else if (status == 40) {
					ToastUtils.show(this.getApplication(),
							R.drawable.icon_tip_toast_net_error,
							this.getString(R.string.toast_current_date_haved_dead));
				} else {
					ToastUtils
							.show(this.getApplication(),
									R.drawable.icon_tip_server_error,
									JsonUtils.getString(jsonObj, "statusDetail"));
				}
			}
		} catch (JSONException exp) {
			logger.error("parse meeting person error : ", exp);
		}
	}

	protected void handleSelectReceiverResult(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			// Any response other than status 1, including one with no status field, shows the
			// server's statusDetail in a toast.
			if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
				ToastUtils.show(this.getApplication(),
						R.drawable.icon_handle_ok,
						this.getString(R.string.toast_date_ta_succuss));
				this.setResult(1001);
				this.finish();
			} else
				ToastUtils.show(this.getApplication(),
						R.drawable.icon_tip_haved_date_ta, JsonUtils.getString(
								jsonObj, "statusDetail"));
		} catch (JSONException exp) {
			logger.error("parse select receiver error : ", exp);
		}

	}

	@Override
	protected void initListener() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The swipe handling applies only on the first tab, where the header is shown.
		if (currentTab == 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// 上滑超过50像素时收起背景
				if ((int) (ev.getY() - touchStartY) < -50 && !isHeaderCollapsed) {
					this.animateBackgroundSlide(0, -themeLayout.getHeight(),
							true);
					isHeaderCollapsed = true;
					// Returning true consumes the release, so the child views do not receive this
					// ACTION_UP.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Upward moves are swallowed while scrolling is not locked. Downward moves pass
				// through to the children.
				if ((int) (ev.getY() - touchStartY) < 0 && !isScrollLocked) {
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code used by startChat. Without data, the
		// current blackState stays as it is.
		if (requestCode == 1001 && resultCode == RESULT_OK && data != null)
			blackState = data.getIntExtra("isBlack", 0);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onChangeValue(int groupId, int optionValue) {
		// The menu is dismissed first, so it closes even when the network check below shows an
		// error toast.
		moreMenu.dimiss();
		boolean offline = NetStatusWatcher.isDisconnected;
		if (offline)
			ToastUtils
					.show(this, R.drawable.icon_tip_toast_net_error, getString(
							R.string.tip_toast_net_error));
		else
			switch (optionValue) {
			case 0: // 不感兴趣
				SoundPlayer.getInstance(context).play(
						R.raw.hide_user_sound);
				if (!NetworkUtils.isNetworkUnavailable(context)) {
					StatisticsReporter.report(this,
							"TaSingleHideButton",
							getString(R.string.TaSingleHideButton));
					// The preference defaults to true, so the confirm dialog appears until
					// something stores false under isFirstClickNoFeel.
					if (!isHiddenByOther) {
						if (prefs.getBoolean("isFirstClickNoFeel", true))
							showNoFeelDialog();
						else {
							// The data helper is created here if it is null, with the same handler
							// wiring as in onCreate.
							if (discoveryData == null) {
								discoveryData = new DiscoveryDataAccess(this);
								discoveryData.setUiHandler(uiHandler);
							}
							discoveryData.noFeelForOther(targetUid);
						}
					} else
						Toast.makeText(context, R.string.isHide,
								Toast.LENGTH_SHORT).show();
				}
				break;
			case 1: // 头像异常
				SoundPlayer.getInstance(context).play(
						R.raw.hide_user_sound);
				// A flag that already succeeded only shows a toast. Otherwise the first use opens
				// the tip dialog, and later uses send the request straight away behind a waiting
				// dialog.
				if (!badHeadSucceeded) {
					if (prefs.getBoolean("isFirstClickBadHead", true))
						showBadHeadDialog();
					else {
						if (discoveryData == null) {
							discoveryData = new DiscoveryDataAccess(this);
							discoveryData.setUiHandler(uiHandler);
						}
						showWaitingDialog(context);
						discoveryData.badHeadForOther(targetUid);
					}
				} else {
					Toast.makeText(context, R.string.isReport,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2: // 举报
				Intent intent = new Intent(this, ReportNew.class);
				intent.putExtra("uid", targetUid);
				intent.putExtra("nick", nickName);
				intent.putExtra("sex", sex);
				startActivity(intent);
				break;
			}
	}

	@Override
	public void onClick(View view) {
		// Back buttons always finish the screen. Every other view acts only while the network is
		// available and showTip returns false for the current block state and nick.
		if (view.getId() == R.id.button_back || view.getId() == R.id.rl_bt_back
				|| !NetworkUtils.isNetworkUnavailable(getApplication()))
			if (view.getId() == R.id.button_back
					|| view.getId() == R.id.rl_bt_back)
				this.finish();
			else if (!showTip(blackState, nickName)) {
				switch (view.getId()) {
				// 操作
				case R.id.button_do:
					// Rebuilds the menu only if it is null, anchored to the nav bar this time.
					if (moreMenu == null) {
						List<OptionCell> rightOptions = OptionCellHelper
								.getSelfPersonRightButtonOptions(context);
						moreMenu = new MoreMenuPopWindow(context,
								R.id.button_do, navBar, rightOptions, 1);
						moreMenu.setListener(this);
					}
					moreMenu.show();
					break;
				// 点赞
				case R.id.button_like:
					// 统计
					StatisticsReporter.report(this, "UserLike",
							getString(R.string.UserLike));

					// The first like only shows the explanation dialog and records the click.
					// Later taps send the like.
					if (!AppPreferences.isFirstClickLike()) {
						showLikeTipDialog();
						AppPreferences.setFirstClickLike(true);
					} else {
						// Only sends a like when not yet liked. This handler has no unlike path.
						if (!isLiked) {
							placeLikeAnim(likeAnimView);
							playLikeAnimation();
							dateManager.likeUser(targetUid);
						}
					}
					break;
				// 约会
				case R.id.button_date:
					// 统计
					StatisticsReporter.report(this,
							"UserInvite", getString(R.string.UserInvite));
					// Fast repeat taps are ignored, so the list screen is not opened twice.
					if (!CommonUtils2.isFastRepeatClick())
						openDateReleaseList();
					break;
				// 聊天
				case R.id.button_chat:
					// 统计
					StatisticsReporter.report(this, "UserChat",
							getString(R.string.UserChat));
					startChat();
					break;
				default:
					break;
				}
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// context must be set before initView, which passes it to OptionCellHelper and the menu.
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(R.layout.activity_owner_main_other);
		appLifecycle.push(this);
		broadcastManager = ServiceManager.getInstance(getApplication())
				.getErrorReporter();
		userInfoManager = ServiceManager.getInstance(getApplication())
				.getAccountManager();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		imageLoader = new ImageLoader(this);
		Intent intent = this.getIntent();
		isOwner = intent.getBooleanExtra("isOwner", false);
		// The extra key isFromResposer is read exactly as spelled.
		isFromResponder = intent.getBooleanExtra("isFromResposer", false);
		source = intent.getStringExtra("source");
		dateId = intent.getStringExtra("dateId");
		nickName = intent.getStringExtra("nick");
		myNickName = nickName;
		targetUid = intent.getStringExtra("uid");
		sex = intent.getStringExtra("sex");

		badHeadSucceeded = intent.getBooleanExtra("isBadHeadSuc", false);
		dateManager = new DateRequester(this.getApplication());
		dateManager.setHandler(uiHandler);
		dateManager.setActivity(this);
		discoveryData = new DiscoveryDataAccess(this);
		discoveryData.setUiHandler(uiHandler);

		// Only a responder screen passes the date id to the request helper.
		if (isFromResponder) {
			dateManager.setMid(dateId);
		}

		// Order matters: views are looked up first, then listeners are bound to them, then the
		// pager's listener can touch themeLayout and tabButtons.
		this.initView();
		this.bindClickListeners();
		this.setupViewPager();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 221:
			String name;

			// A null nick becomes an empty string before it is formatted into the message.
			if (nickName != null) {
				name = nickName;
			} else {
				name = "";
			}

			String msg = String.format(getString(R.string.dialog_text_confirm_date_ta), name);

			dialog = new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton(R.string.dialog_button_date_ta,
							new ConfirmDialogListener(this))
					.setNegativeButton(R.string.text_dialog_think, null)
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		this.imageLoader = null;
		appLifecycle.remove(this);
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
		// Releases the fragments and views so the destroyed screen does not keep them alive.
		this.pageFragments.clear();
		pageFragments = null;
		this.profileFragment = null;
		photoFragment = null;
		introFragment = null;
		// A screen below may already have put its own nick back on resume.
		if (myNickName != null && myNickName.equals(nickName)) {
			nickName = null;
		}
		isHeaderCollapsed = false;
		isScrollLocked = false;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 退出时解注册
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Captures the shared nick as this screen's own, including any value bindUserInfo wrote
		// while the screen was visible.
		myNickName = nickName;
		broadcastManager.removeListener(this,
				"com.cyvaza.date.http.ConnectionError");
		broadcastManager.removeListener(this,
				"action_change_button_state");
		broadcastManager.removeListener(this,
				"action_show_background");
		// 统计time
		StatService.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Keys match those written in onSaveInstanceState. isOwner defaults to false when the key
		// is absent.
		this.isOwner = state.getBoolean("isOwner");
		targetUid = state.getString("uid");
		nickName = state.getString("nickName");
		myNickName = nickName;
		currentTab = state.getInt("curActive");
		preSelectTab = state.getInt("preSelect");
	}

	/**
	 * 发送消息请求
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Puts this screen's nick back into the shared field, in case another screen changed it
		// while this one was paused.
		nickName = myNickName;
		// Posts message 44 to uiHandler after a 300 ms delay on every resume.
		uiHandler.sendEmptyMessageDelayed(44, 300);
		broadcastManager.addListener(this,
				"com.cyvaza.date.http.ConnectionError");
		broadcastManager.addListener(this,
				"action_change_button_state");
		broadcastManager.addListener(this,
				"action_show_background");

		// 统计time
		StatService.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saves the target, its nick and both tab indexes so onRestoreInstanceState can rebuild
		// the same state.
		state.putBoolean("isOwner", isOwner);
		state.putString("uid", targetUid);
		state.putString("nickName", nickName);
		state.putInt("curActive", currentTab);
		state.putInt("preSelect", preSelectTab);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void dismiss() {
	}

}
