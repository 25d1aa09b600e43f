/*
 * Shows the user's own center page: a four-page ViewPager of owner fragments with a row of tab
 * buttons and a sliding marker, a header image, and profile summary views filled from UserInfo
 * through the OnDataRecevieCallBackListener callbacks. onCreate reads the intent extras, then
 * calls initView and initListener, in that order, because initListener attaches listeners and the
 * pager adapter to the views and fragments that initView builds. A "forward" extra can then jump
 * to a page, and RegisterDataAccess and ImageLoader are created last. Tapping the header opens a
 * camera or gallery menu. The picked file goes through ImageFilterCropActivity with request 2000,
 * and the decoded crop is offered in an upload dialog. On the first tab, an upward swipe slides
 * the header out of view, and an "action_show_background" event from the EventBus slides it back.
 */
package com.cyvaza.date.activity.center;

import com.cyvaza.date.activity.center.message.MessageCenter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.center.set.Setting;
import com.cyvaza.date.activity.clip.ImageFilterCropActivity;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.activity.date.pay.PayDateWeb;
import com.cyvaza.date.entity.center.OnDataRecevieCallBackListener;
import com.cyvaza.date.entity.register.RegisterDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.file.StorageUtils;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class OwnerMain extends BaseFragmentActivity implements View.OnClickListener,
		OnDataRecevieCallBackListener {
	/**
	 * Used to log a CyanException thrown while logging out after the settings screen returns.
	 */
	LogSink logger3 = LoggerFactory.getLogger(getClass());
	boolean isPhotoUpdated = false;
	public static boolean isRefreshNeeded = false;
	public static boolean isPhotoChanged = false;
	public static boolean isOwnerShown = false;

	public static boolean isPageLocked = false;
	/**
	 * Static, so it is shared by every instance. A header tap sets it to -1, and onActivityResult
	 * runs the camera, gallery and crop handling only while it is -1.
	 */
	public static int currentTabIndex = -1;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	public ViewPager viewPager = null;
	/**
	 * Index of the shown page, matching the positions in fragments and tabButtons. Only page 0
	 * gets the header swipe gestures. It is saved and restored under "curActive".
	 */
	Integer activeTab = 0;
	/**
	 * Starts equal to activeTab, which is 0. moveSlider reads it as the slider's starting slot.
	 */
	Integer preSelectedTab = activeTab;

	private boolean isOwner;
	private String nickName = "";

	private String uid = "";

	// 能够移动的虚线
	private ImageView sliderImage;
	private Button profileEditButton;
	private Button myAccountButton;
	private Button settingButton;
	public TextView titleText;
	ImageView backgroundImage;
	FrameLayout themeLayout;

	TabPagerAdapter tabAdapter;
	List<Button> tabButtons;

	/**
	 * Becomes true once an upward swipe has slid the header away, which stops a second swipe from
	 * animating it again. onEvent sets it back to false.
	 */
	private boolean isBackgroundShown = false;

	/**
	 * While this is false, upward move events on page 0 are consumed in dispatchTouchEvent before
	 * they reach the page.
	 */
	boolean isScrollLocked = false;

	OwnerProfileFragment profileFragment;
	OwnerPhotoFragment photoFragment;
	private OwnerIntroductionFragment myDateFragment;

	private TextView distanceText;
	private TextView constellationText;
	private TextView ageText;
	private ImageView sexImage;
	private TextView loginTimeText;
	private ImageView dividerImage;
	private TextView readCountText;
	private TextView likeCountText;
	private LinearLayout ageSexLayout;

	boolean isPhotoReady = false;
	/**
	 * Holds the decoded crop until it is uploaded. setHeadPhoto recycles the previous bitmap
	 * before replacing it.
	 */
	Bitmap headBitmap = null;
	ImageLoader imageLoader;

	private AlertDialog uploadDialog;
	RegisterDataAccess registerDataAccess;

	/**
	 * Given to registerDataAccess in onCreate so that it can post its results back to this
	 * activity.
	 */
	private Handler uiHandler = new UploadHeadHandler(this);

	/**
	 * Animates an integer from `from` to `to` over 300 ms. Swipe-up hiding passes 0 and
	 * -themeLayout height; onEvent passes the reverse. isNeedFullView is only forwarded to
	 * HeaderBackgroundAnimListener.
	 */
	private void slideBackground(int from, int to, boolean isNeedFullView) {
		ValueAnimator mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(300L);
		mAnimator.setStartDelay(0L);
		mAnimator.addUpdateListener(new TopMarginUpdateListener(this));
		mAnimator
				.addListener(new HeaderBackgroundAnimListener(this, isNeedFullView));
		mAnimator.start();
	}

	void updateTabState(int selectedTab) {
		// Selects only the button at selectedTab. An index outside 0 to 3 leaves every button
		// unselected.
		for (int i = 0; i < tabButtons.size(); i++) {
			Button view = tabButtons.get(i);
			if (i == selectedTab) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	/**
	 * Slider offset is tab index times a quarter of the screen width, because there are four tabs.
	 * With screenWidth = 1080, tab 2 sits at 540 px. The animation starts from preSelectedTab's
	 * slot, so preSelectedTab must hold the slider's current tab.
	 */
	final void moveSlider(int targetTab) {
		TranslateAnimation animation;

		// Both branches end at targetTab quarters, so tab 0 ends at 0 either way. With a width of
		// 1080 px, moving from tab 1 to tab 3 runs from 270 to 810 px. preSelectedTab is not
		// updated here.
		if (targetTab == 0) {
			animation = new TranslateAnimation(preSelectedTab * (screenWidth / 4.0F), 0, 0, 0);
		} else {
			animation = new TranslateAnimation(preSelectedTab * (screenWidth / 4.0F), screenWidth / 4.0F * targetTab, 0, 0);
		}

		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true); // 动画终止时停留在最后一帧，不然会回到没有执行后的状态
		animation.setDuration(300);
		sliderImage.startAnimation(animation);
	}

	@Override
	public void createView() {
		// Requires initListener to have set the adapter; otherwise getAdapter returns null and the
		// cast call throws.
		BaseFragment fragment = (BaseFragment) ((FragmentPagerAdapter) viewPager
				.getAdapter()).getItem(activeTab);
		fragment.initData();
	}

	protected void showTabControls(int index) {
		// Index 3 is the introduction page. It shows the edit button in place of the account
		// button and lets myDateFragment attach its events.
		if (index == 3) {
			setEditButtonVisible(true);
			setAccountButtonVisible(false);
			myDateFragment.initEvent();
		} else {
			setEditButtonVisible(false);
			setAccountButtonVisible(true);
		}
	}

	public void setHeadPhoto(Bitmap headPhoto) {
		// A null bitmap means decoding the cropped file failed, so only a toast is shown.
		if (headPhoto == null) {
			ToastUtils.showToast(OwnerMain.this,
					getString(R.string.toast_photo_upload_failed));
		} else {
			if (headBitmap != null) {
				headBitmap.recycle();
				headBitmap = null;
			}
			headBitmap = headPhoto;
			showPhotoDialog();
			// Set after the dialog is shown, and only on the non-null path.
			isPhotoReady = true;
		}
	}

	protected void updateProfileViews(UserInfo userInfo) {
		// sex must be non-null. "1" selects the girl icon and background, and any other value
		// selects the boy ones.
		if (userInfo.sex.equals("1")) {
			sexImage.setImageResource(R.drawable.icon_sex_girl);
			ageSexLayout.setBackgroundResource(R.drawable.shape_owner_sex_age_girl);
		} else {
			sexImage.setImageResource(R.drawable.icon_sex_boy);
			ageSexLayout.setBackgroundResource(R.drawable.shape_owner_sex_age_boy);
		}
		ageText.setText(String.valueOf(userInfo.age));

		constellationText.setText(DateUtil.getZodiacOfDate(userInfo.birthday));

		// The divider between distance and login time appears only when both values are non-empty.
		if (!StringUtils.isEmpty(userInfo.distance)
				&& !StringUtils.isEmpty(userInfo.lastLoginTime)) {
			dividerImage.setVisibility(View.VISIBLE);
		} else {
			dividerImage.setVisibility(View.GONE);
		}

		distanceText.setText(userInfo.distance);

		// The login time row is hidden for a null or empty value. Otherwise DateUtil turns the
		// value into relative text.
		if (userInfo.lastLoginTime == null || "".equals(userInfo.lastLoginTime)) {
			loginTimeText.setVisibility(View.GONE);
		} else {
			loginTimeText.setVisibility(View.VISIBLE);
			loginTimeText.setText(DateUtil.getRelativeTimeText(
					userInfo.lastLoginTime, this));
		}

		readCountText.setText(String.valueOf(userInfo.readCount));
		likeCountText.setText(String.valueOf(userInfo.likeCount));

		// The avatar doubles as the header background. An empty avatar falls back to the bundled
		// theme drawable.
		if (StringUtils.isNotEmpty(userInfo.avatar)) {
			imageLoader.display(backgroundImage, userInfo.avatar,
					new BackgroundLoadListener(this));
		} else {
			backgroundImage.setImageResource(R.drawable.bg_owner_theme_);
		}
	}

	@Override
	public void onEvent(Object sender, String message) {

		// Slides the header from its hidden offset (-height) back to 0 and records that it is no
		// longer hidden.
		if (message.equals("action_show_background")) {

			slideBackground(-themeLayout.getHeight(), 0, false);
			isBackgroundShown = false;
		}
		if (message.equals("action_update_photo")) {
			// Only sets the flag; nothing else happens on this event.
			isPhotoUpdated = true;
		}
	}

	protected void showTypeOneTip(String imagePath) {
		Intent mIntent = new Intent(this, ImageFilterCropActivity.class);
		mIntent.putExtra("path", imagePath);
		// false asks the cropper for a fixed-ratio crop. Its result comes back under request 2000
		// and is decoded in onActivityResult.
		mIntent.putExtra("isFreeClip", false);
		startActivityForResult(mIntent, 2000);
	}

	void showUploadProgress(Context context) {
		showWaitingDialog(context);
	}

	void dismissProgress() {
		// Only delegates to initData from the base activity.
		initData();
	}

	public void setEditButtonVisible(boolean isVisible) {
		if (isVisible) {
			profileEditButton.setVisibility(View.VISIBLE);
		} else {
			profileEditButton.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initView() {
		// The order in which fragments are added fixes the page indices: 0 profile, 1 photo, 2
		// relation, 3 introduction. The tab buttons below must be added in the same order.
		profileFragment = new OwnerProfileFragment();
		profileFragment.setDataListener(this);
		photoFragment = new OwnerPhotoFragment();

		myDateFragment = new OwnerIntroductionFragment();
		OwnerRelationFragment relation = new OwnerRelationFragment();

		fragments.add(profileFragment);
		fragments.add(photoFragment);
		fragments.add(relation);
		fragments.add(myDateFragment);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// A limit of 4 is at least the three neighbours a four-page pager has, so every page stays
		// alive and keeps its state.
		viewPager.setOffscreenPageLimit(4);

		titleText = (TextView) findViewById(R.id.text_title);
		UserManager mUserManager = ServiceManager.getInstance(this)
				.getAccountManager();
		UserInfo userInfo = mUserManager.getCurrentUser();
		// The title always shows the logged-in user's nickname, not the "nick" extra.
		titleText.setText(userInfo.nickName);

		profileEditButton = (Button) findViewById(R.id.button_profile_edit);
		myAccountButton = (Button) findViewById(R.id.btn_my_account);
		settingButton = (Button) findViewById(R.id.button_setting);

		// The text is cleared so that only the settings selector drawable shows.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.selector_owner_btn_setting);

		tabButtons = new ArrayList<Button>();

		Button tab1 = (Button) findViewById(R.id.button_profile);
		// The first tab starts selected to match activeTab 0.
		tab1.setSelected(true);
		tabButtons.add(tab1);

		Button tab2 = (Button) findViewById(R.id.button_photo);
		tabButtons.add(tab2);

		Button tab3 = (Button) findViewById(R.id.button_nav_relation);
		tabButtons.add(tab3);

		Button tab4 = (Button) findViewById(R.id.button_introduction);
		tabButtons.add(tab4);

		sliderImage = (ImageView) findViewById(R.id.img_slider);

		settingButton.setVisibility(View.VISIBLE);

		themeLayout = (FrameLayout) findViewById(R.id.layout_theme);
		backgroundImage = (ImageView) findViewById(R.id.image_backgroud);
		// The header is 95% of the screen width tall. For example, a width of 1080 px gives a
		// height of 1026 px.
		FrameLayout.LayoutParams mBackgroundParams = new FrameLayout.LayoutParams(screenWidth,
				(int) (screenWidth * 0.95));
		backgroundImage.setLayoutParams(mBackgroundParams);

		distanceText = (TextView) findViewById(R.id.tv_distance);
		ageSexLayout = (LinearLayout) findViewById(R.id.ll_age_sex);
		ageText = (TextView) findViewById(R.id.tv_age);
		sexImage = (ImageView) findViewById(R.id.iv_sex);
		constellationText = (TextView) findViewById(R.id.tv_constellation);
		loginTimeText = (TextView) findViewById(R.id.tv_login_time);
		dividerImage = (ImageView) findViewById(R.id.iv_owner_divider_position_logintime);
		readCountText = (TextView) findViewById(R.id.tv_readcount);
		likeCountText = (TextView) findViewById(R.id.tv_likecount);

	}

	public void setAccountButtonVisible(boolean isVisible) {
		if (isVisible) {
			myAccountButton.setVisibility(View.VISIBLE);
		} else {
			myAccountButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {
		// Lets openContextMenu in onClick show the camera and gallery menu built in
		// onCreateContextMenu.
		registerForContextMenu(backgroundImage);

		profileEditButton.setOnClickListener(this);
		myAccountButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);

		backgroundImage.setOnClickListener(this);
		backgroundImage.setOnTouchListener(new HeaderTouchListener(this));
		backgroundImage.setOnLongClickListener(new ConsumeLongClickListener(this));

		// The base-info area gets its own click listener.
		findViewById(R.id.ll_baseinfo).setOnClickListener(new NoOpClickListener(this));

		for (Button tab : tabButtons) {
			tab.setOnClickListener(tabClickListener);
		}

		// The adapter is built from the fragments list filled in initView, so initView must run
		// first.
		tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(tabAdapter);

		viewPager.setOnPageChangeListener(new OwnerPageChangeListener(this));
	}

	/**
	 * Touch start point recorded on ACTION_DOWN by dispatchTouchEvent.
	 */
	int touchStartY = 0;
	int touchStartX = 0;
	boolean isTouchHandled = false;
	boolean isSwipeEnabled = false;

	View.OnClickListener tabClickListener = new TabClickListener(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Header gestures apply only to page 0. Every other page passes events straight to the
		// superclass.
		if (activeTab == 0) {
			int action = ev.getAction();
			int deltaY = 0;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = (int) ev.getY();
				touchStartX = (int) ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				deltaY = (int) (ev.getY() - touchStartY);

				// Consuming an upward move keeps it from reaching the page while isScrollLocked is
				// false.
				if (deltaY < 0 && !isScrollLocked) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:

				deltaY = (int) (ev.getY() - touchStartY);
				// The header hides only after an upward travel of more than 50 px. For example, a
				// press at y=400 released at y=330 gives -70, which hides the header. Smaller
				// moves fall through to the superclass.
				if (deltaY < -50 && !isBackgroundShown) {
					slideBackground(0, -themeLayout.getHeight(), true);
					isBackgroundShown = true;
					return true;
				}

			}
		}
		return super.dispatchTouchEvent(ev);

	}

	public void showPhotoDialog() {
		// The dialog is built once and then reused. Cancel just closes it, and Upload runs
		// HeadPicUploadDialogListener.
		if (uploadDialog == null) {
			uploadDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.text_photo_upload)
					.setPositiveButton(
							R.string.text_button_upload,
							new HeadPicUploadDialogListener(this))
					.setNegativeButton(R.string.text_button_cancel, null)
					.create();
		}
		uploadDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1001 is the settings request started in onClick, and 1006 is treated as logout. A
		// CyanException is only logged, so the parent MainTab logout still runs. getParent must
		// therefore be a MainTab.
		if (requestCode == 1001 && 1006 == resultCode) {
			try {
				CyanSdk.getInstance(this).logOut();
			} catch (CyanException e) {
				logger3.debug(e);
			}
			((MainTab) getParent()).logout(false, false);
			return;
		}

		// Results 1007 and 1010 reload the active page. Any other result is passed on to the
		// active page's own onActivityResult.
		if ((resultCode == 1007) || (resultCode == 1010)) {
			BaseFragment fragment = fragments.get(activeTab);
			fragment.initData();

		} else {
			BaseFragment fragment = fragments.get(activeTab);
			fragment.onActivityResult(requestCode, resultCode, data);
		}

		// 1003 and 1002 only show a toast, for a crop that is too small and for a failed pick.
		if (resultCode == 1003) {
			ToastUtils.showToast(OwnerMain.this, getString(R.string.upload_error_img_too_small));

		} else if (resultCode == 1002) {

			ToastUtils.showToast(OwnerMain.this, getString(R.string.upload_photo_pick_failed));

		} else {

			// Skips the header-photo handling when onCreate has not yet created
			// registerDataAccess, or when the request did not come from a header tap.
			if (registerDataAccess == null || currentTabIndex != -1) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			// registerDataAccess turns a camera or gallery result into a file. A non-null file is
			// sent to the cropper.
			File f = registerDataAccess.onActivityResult(requestCode, resultCode, data);
			if (f != null) {
				showTypeOneTip(f.getAbsolutePath());
			}
			if (requestCode == 2000) {

				// A crop result with no data stops here without calling the superclass.
				if (data == null)
					return;
				if (data.getExtras() != null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					String path = data.getStringExtra("path");
					// The sample size comes from ImageUtils so that the decode is scaled down. A
					// failed decode gives null, which setHeadPhoto reports with a toast.
					opt.inSampleSize = ImageUtils.getSampleSize(path);
					setHeadPhoto(BitmapFactory.decodeFile(path, opt));
				}

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_profile_edit:
			// On page 0 the edit button does nothing. On page 3 it asks the introduction fragment
			// to open profile editing.
			if (activeTab == 0) {

			} else if (activeTab == 3) {
				OwnerIntroductionFragment introductionPage = (OwnerIntroductionFragment) ((FragmentPagerAdapter) viewPager
						.getAdapter()).getItem(activeTab);
				introductionPage.openModifyProfile();

			}
			break;
		case R.id.btn_my_account:
			StatisticsReporter.report(this, "MyAccountClick", getString(R.string.baidu_MyAccountClick));
			Intent intentDina = new Intent(this, PayDateWeb.class);
			startActivity(intentDina);

			break;
		case R.id.button_setting:
			StatisticsReporter.report(this, "PersonalSet", getString(R.string.baidu_PersonalSet));

			Intent intent = new Intent(this, Setting.class);
			// Started for result 1001, so that a 1006 reply from settings triggers logout in
			// onActivityResult.
			startActivityForResult(intent, 1001);
			break;
		case R.id.image_backgroud:
			// Marks the coming picker result as a header-photo change so that onActivityResult
			// handles it.
			currentTabIndex = -1;
			openContextMenu(backgroundImage);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The picker needs mounted external storage. The item is consumed in every case.
		if (!StorageUtils.isExternalStorageMounted()) {
			ToastUtils.showToast(OwnerMain.this, getString(R.string.alert_no_sdcard));
		} else {
			switch (item.getItemId()) {
			// Ids 0 and 1 match the items added in onCreateContextMenu.
			case 0:
				registerDataAccess.getHeaderFromCamera();
				break;
			case 1:
				registerDataAccess.getHeaderFromGallery();
				break;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_owner_main);

		Intent intent = getIntent();
		isOwner = intent.getBooleanExtra("isOwner", true);
		nickName = intent.getStringExtra("nick");
		uid = intent.getStringExtra("uid");
		initView();
		initListener();

		// "foward_my_date_page" clicks the first tab. The love_me and look_me values open page 2,
		// set the relation fragment to mode 2 or mode 0, and move the slider there.
		if (intent.hasExtra("forward")
				&& intent.getStringExtra("forward").equals(
						"foward_my_date_page")) {
			tabButtons.get(0).performClick();
		} else if ("foward_message_center".equals(intent.getStringExtra("forward"))) {
			startActivity(new Intent(this, MessageCenter.class).putExtras(intent));
		} else if (intent.hasExtra("forward")
				&& intent.getStringExtra("forward").equals(
						"foward_my_owner_profile_love_me")) {
			viewPager.setCurrentItem(2);
			OwnerRelationFragment fragment = (OwnerRelationFragment) fragments
					.get(2);
			fragment.setMode(2);
			moveSlider(2);
		} else if (intent.hasExtra("forward")
				&& intent.getStringExtra("forward").equals(
						"foward_my_owner_profile_look_me")) {
			viewPager.setCurrentItem(2);
			OwnerRelationFragment fragment = (OwnerRelationFragment) fragments
					.get(2);
			fragment.setMode(0);
			moveSlider(2);
		}

		// Created only after the forward handling, so a result arriving before this line is passed
		// straight to super in onActivityResult.
		registerDataAccess = new RegisterDataAccess(this);
		registerDataAccess.setUiHandler(uiHandler);

		imageLoader = new ImageLoader(this);
		EventBus sessionManager = ServiceManager.getInstance(this).getErrorReporter();
		// This subscription lasts until onDestroy, while "action_show_background" is subscribed
		// only between onResume and onPause.
		sessionManager.addListener(this, "action_update_photo");

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.register_choose_headpic));
		menu.add(0, 0, 0, getResources().getString(R.string.upload_photo_from_camera)).setIcon(R.drawable.icon_camera);
		menu.add(0, 1, 0, getResources().getString(R.string.upload_photo_from_gallery)).setIcon(
				R.drawable.icon_local_pic);
	}

	@Override
	protected void onDestroy() {
		EventBus sessionManager = ServiceManager.getInstance(this).getErrorReporter();
		sessionManager.removeListener(this, "action_update_photo");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		String forward = intent.getStringExtra("forward");
		// Same routes as onCreate, except that the slider is not moved and the relation fragment
		// is also given showTypeOneTip("messageCenter").
		if (forward != null && forward.equals("foward_my_date_page")) {
			tabButtons.get(0).performClick();
		} else if (forward != null && forward.equals("foward_message_center")) {
			startActivity(new Intent(this, MessageCenter.class).putExtras(intent));
		} else if (intent.hasExtra("forward")
				&& intent.getStringExtra("forward").equals(
						"foward_my_owner_profile_love_me")) {
			viewPager.setCurrentItem(2);

			OwnerRelationFragment fragment = (OwnerRelationFragment) fragments
					.get(2);
			fragment.showTypeOneTip("messageCenter");
			fragment.setMode(2);
		} else if (intent.hasExtra("forward")
				&& intent.getStringExtra("forward").equals(
						"foward_my_owner_profile_look_me")) {
			viewPager.setCurrentItem(2);
			OwnerRelationFragment fragment = (OwnerRelationFragment) fragments
					.get(2);
			fragment.showTypeOneTip("messageCenter");
			fragment.setMode(0);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		EventBus sessionManager = ServiceManager.getInstance(this).getErrorReporter();
		sessionManager.removeListener(this, "action_show_background");

		StatService.onPause(this);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// These keys match the ones written in onSaveInstanceState.
		isOwner = savedInstanceState.getBoolean("isOwner");
		uid = savedInstanceState.getString("uid");
		nickName = savedInstanceState.getString("nickName");
		activeTab = savedInstanceState.getInt("curActive");
		preSelectedTab = savedInstanceState.getInt("preSelect");
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus sessionManager = ServiceManager.getInstance(this).getErrorReporter();
		sessionManager.addListener(this, "action_show_background");

		StatService.onResume(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean("isOwner", isOwner);
		outState.putString("uid", uid);
		outState.putString("nickName", nickName);
		outState.putInt("curActive", activeTab);
		outState.putInt("preSelect", preSelectedTab);
	}

	@Override
	public void updateBackground(UserInfo mProfile) {
		// Loads the avatar into the header without the listener that updateProfileViews uses.
		imageLoader.display(backgroundImage, mProfile.avatar);

	}

	@Override
	public void updateUI(UserInfo mainpagerData) {
		// A null profile leaves the views unchanged.
		if (mainpagerData != null) {
			updateProfileViews(mainpagerData);
		}
	}
}
