/*
 * A registration-style screen built on a SlidingMenu whose center view holds profile fields and
 * whose right view holds an option panel with an OK button. onCreate gets the error reporter,
 * account manager and cache registry from ServiceManager and takes the "City" cache from the
 * registry. It then inflates and attaches both panels and wires the listeners in initViews. Helper
 * classes in the package read its package-level fields. SlideTestHandler applies results to
 * registerStore and cityAdapter, and CityScrollListener and HidePositionRunnable share scrollState
 * and the overlay. Part of its state is kept in the saved-instance bundle.
 */
package com.cyvaza.date.activity.register.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.entity.register.RegisterItem;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideTest extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected LogSink pageTracker = LoggerFactory.getLogger(getClass());

	protected Context context; // 上下文对象
	/**
	 * Runs during construction, before onCreate, with this activity as the Context; onCreate then
	 * pushes the activity onto the stack.
	 */
	protected ActivityStack appHelper = ActivityStack.getInstance((Context) this); // App管理对象
	protected EventBus userService; // 用户Service
	protected UserManager registerStore; // 用户注册Store
	protected CacheRegistry dataManager;// 数据缓存管理器
	protected Cache cityDataSource;

	// 相关组件
	protected TextView sexText;
	protected TextView birthText;
	protected TextView optionTitle;
	protected TextView overlayText;
	protected Button okButton;
	protected ImageView headPhoto;
	protected WindowManager windowManager;

	/**
	 * SlideTestHandler replaces it on message 14 with the same list it gives the adapter.
	 */
	protected List<OptionCell> cityList = new ArrayList<OptionCell>();
	protected CityListAdapter cityAdapter;
	protected OptionListAdapter optionAdapter;
	/**
	 * The last scroll state of the city list; HidePositionRunnable reads it when it runs.
	 */
	protected int scrollState;

	// 数据对象
	protected RegisterItem registerItem = new RegisterItem();
	/**
	 * On restore it is replaced only when the bundle has an entry for it.
	 */
	protected Map<Integer, OptionCell> conditionMap = new HashMap<Integer, OptionCell>();
	protected Bitmap headBitmap = null; // 头像Bitmap
	protected String accessToken = "";
	/**
	 * The screen width from CommonUtils2, set in onCreate.
	 */
	int configValue;

	// 初始化View
	private void initViews() {
		// rightView and centerView must be inflated before this runs, which is why onCreate calls
		// it last.
		optionTitle = (TextView) rightView
				.findViewById(R.id.text_option_title);
		okButton = (Button) rightView.findViewById(R.id.button_set_ok);
		headPhoto = (ImageView) centerView
				.findViewById(R.id.register_head_photo);
		birthText = (TextView) centerView.findViewById(R.id.text_birth);
		// Looked up in the activity's content view rather than in centerView.
		sexText = (TextView) findViewById(R.id.text_sex);
		sexText.setOnClickListener(sexClickListener);

		birthText.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	/**
	 * Created during construction with the implicit no-argument Handler constructor, so it is
	 * bound to the constructing thread's Looper.
	 */
	protected Handler handler = new SlideTestHandler(this);

	/**
	 * 点击事件监听事件
	 */
	View.OnClickListener sexClickListener = new SlideSexClickListener(this);
	SlidingMenu slideMenu;
	View rightView;
	View centerView;
	/**
	 * Made in onCreate; CityScrollListener posts it when a scroll stops.
	 */
	protected HidePositionRunnable hideRunnable;

	// 点击选项展示右侧的View
	public void showRightPanel() {
		slideMenu.showRightView();
	}

	public void showCenterPanel() {
		slideMenu.showCenterView();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view ID, since this activity is the click listener for both birthText and
		// okButton.
		switch (v.getId()) {
		case R.id.button_set_ok:
			// 点击确定关闭展示的option界面
			showCenterPanel();
			break;
		case R.id.register_head_photo:
			openContextMenu(headPhoto);
			break;
		default:
			break;
		}
	}

	/**
	 * Activity在创建时进行View和数据的初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appHelper.push(this);
		setContentView(R.layout.test_slide_main);
		context = this;
		userService = ServiceManager.getInstance(context).getErrorReporter();
		registerStore = ServiceManager.getInstance(context).getAccountManager();
		dataManager = ServiceManager.getInstance(context).getCacheRegistry();
		cityDataSource = dataManager.getCache("City");
		// Read once per creation, along with the window manager and the hide runnable.
		configValue = CommonUtils2.getScreenWidth(context);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		hideRunnable = new HidePositionRunnable();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		slideMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The same integer math as SlideMainTest: a width of 720 pixels gives 720/5*4 = 576.
		slideMenu
				.setAlignScreenWidth(metrics.widthPixels / 5 * 4);// 设置slide偏移量
		rightView = getLayoutInflater().inflate(
				R.layout.test_slide_prefect_right, null);
		centerView = getLayoutInflater().inflate(
				R.layout.test_slide_prefect_center, null);
		FragmentManager fragMgr = getSupportFragmentManager();
		FragmentTransaction ft = fragMgr.beginTransaction();
		rightFragment = new RightFragment();
		slideMenu.setRightView(rightView);
		slideMenu.setCenterView(centerView);
		initViews();
	}

	RightFragment rightFragment;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys match those written in onSaveInstanceState.
		scrollState = savedInstanceState.getInt("scrollState");
		HashMap<Integer, OptionCell> savedConditionMap = (HashMap<Integer, OptionCell>) savedInstanceState
				.get("conditionMap");
		// Keeps the current map when the bundle has no "conditionMap" entry.
		if (savedConditionMap != null) {
			conditionMap = savedConditionMap;
		}
		// Unlike conditionMap, these fields take whatever the bundle holds, which is null when a
		// key is missing.
		headBitmap = (Bitmap) savedInstanceState.getParcelable("headBm");
		accessToken = savedInstanceState.getString("token");
		registerItem = (RegisterItem) savedInstanceState.getParcelable("regItem");

	}

	// 数据保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// headBitmap goes in as a Parcelable, so the bitmap itself travels in the bundle.
		outState.putInt("scrollState", scrollState);
		outState.putParcelable("headBm", headBitmap);
		outState.putParcelable("regItem", registerItem);
		outState.putString("token", accessToken);
	}

	// 城市列表滑动监听
	AbsListView.OnScrollListener scrollListener = new CityScrollListener(this);

	// 点击城市列表 即实现选中功能,相当于CheckBox的点击
	AdapterView.OnItemClickListener itemClickListener = new CityItemClickListener(this);

	// 列表停止滑动时隐藏首字母提示
	class HidePositionRunnable implements Runnable {

		private HidePositionRunnable() {
		}

		@Override
		public void run() {
			// Checked when the runnable fires, so a scroll that restarts within the delay keeps
			// the overlay visible.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				overlayText.setVisibility(View.INVISIBLE);
			}
		}
	}

}
