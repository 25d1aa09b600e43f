/*
 * Runs the date home screen: a filterable date list hosted in a one-page ViewPager, plus a
 * vertical slide-in panel of commendation cells. onCreate builds the views, attaches cell click
 * listeners, resolves the city, builds the three filter popups and the DateListFragment, then
 * sizes the cells from the screen and, when AppFlags.isEnabled, requests commendation data. The
 * commendation loader and LocDataAccess both get uiHandler. parseDateList turns a response into
 * items and updateCommendationViews binds them to cells by seat. A filter choice goes through
 * onChangeValue, which updates the shared query fragment and the nav texts and sets needsRefresh
 * for the next page selection.
 */
package com.cyvaza.date.activity.date.home;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.commendation.CellViewHolder;
import com.cyvaza.date.activity.commendation.CommendationBase;
import com.cyvaza.date.activity.commendation.CommendationItem;
import com.cyvaza.date.activity.commendation.CommendationViewFactory;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.RefreshToDownFrameLayout;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;
import com.cyvaza.date.widget.popupwindow.TypePopWindow;
import com.cyvaza.date.widget.popupwindow.UserSearchPopupWindow;
import com.cyvaza.date.widget.verticalviewpager.VerticalViewPager;
import com.cyvaza.date.widget.verticalviewpager.VerticalViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateHome extends BaseFragmentActivity implements
		View.OnClickListener, EventListener, RefreshToDownFrameLayout.OnRefreshCallBack, OnItemSelectedListener {



	private LogSink logger17 = LoggerFactory.getLogger(getClass());
	public int selectedIndex = 0;
	public int lastIndex = 0;
	private ViewPager viewPager;
	private int currentPage = 0;
	private ArrayList<BaseFragment> fragments;
	/**
	 * The single list fragment every filter choice is applied to. It is created in initFilters and
	 * must exist before initViewPager adds it to the pager.
	 */
	private DateListFragment query;
	/**
	 * Set by every onChangeValue call and cleared by onPageSelected after it refreshes the newly
	 * selected fragment once.
	 */
	private boolean needsRefresh;

	/**
	 * Kept in step with cityCodeText by detectCity. When no location is available, the text value,
	 * 3 by default, is parsed back into this field.
	 */
	private int cityCode = 3;
	private String cityCodeText = "3";
	/**
	 * Saved in onSaveInstanceState and restored in onCreate under the same key. When false,
	 * onStart hides the shadow layout.
	 */
	boolean showViewPager = true;
	boolean pendingLoad = true;

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new DateHomeHandler(this);

	View userFilterView;
	View sortView;
	View closeView;
	TypePopWindow sortPopWindow;
	TypePopWindow closePopWindow;
	UserSearchPopupWindow userSearchPopWindow;
	RelativeLayout shadowLayout;

	Animation slideAnimation;
	private TextView titleView;

	VerticalViewPager commendationPager;
	private VerticalViewPagerAdapter commendationAdapter;
	SharedPreferences prefs;
	int pageCount;

	CommendationBase commendationLoader;
	private ImageLoader imageLoader;

	/**
	 * Computed once in onCreate from the screen size. Holders 0 and 10 use the big pair and all
	 * other holders use the small pair.
	 */
	private int cellHeight;
	private int cellWidth;
	private int bigCellWidth;
	private int bigCellHeight;

	private View commendationView;
	/**
	 * Holds two pages: the inflated commendation grid at index 0 and a transparent layout at index
	 * 1.
	 */
	private List<View> commendationPages;
	/**
	 * Indexed by seat minus one, so updateCommendationViews accepts seats 1 to 14, which map to
	 * holders 0 to 13.
	 */
	private List<CellViewHolder> commendationHolders;
		
	private LocationProvider locationService;
	MainTab mainTab;
	UserManager userInfo;

	private LocDataAccess locDataAccess;
	private Button topListButton;
	private TextView userNavText;
	private TextView typeNavText;
	private TextView closeNavText;
	private FragmentManager fragmentManager;

	View.OnClickListener filterClickListener = new SortTabClickListener(this);
	View.OnClickListener itemClickListener = new HotItemClickListener(this);
	/**
	 * Posted elsewhere through uiHandler. onPause removes it so it cannot run while the activity
	 * is paused.
	 */
	Runnable hideRunnable = new BannerAutoScroller(this);
	
	/**
	 * Returns null when status is not 1 or when parsing fails before the list is created. A
	 * JSONException thrown later returns the items collected so far. Each adlist entry overwrites
	 * the fields of the same item, so only the last entry's values remain. For example, two
	 * entries with ad_id "x" and then "y" leave adId "y".
	 */
	List<CommendationItem> parseDateList(String jsonStr) {
		
		JSONArray jsArray;
		JSONObject obj;
		List<CommendationItem> mlist = null;
		
		String adid = null;
		String actionType;
		String showType; 
		String imageMd5 = null;
		String dateType = null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				mlist = new ArrayList<CommendationItem>();
				jsArray = jsonObject.getJSONArray("ads");
				for (int i = 0; i < jsArray.length(); i++) {
					obj = jsArray.getJSONObject(i);
					CommendationItem midStrs = new CommendationItem();
					midStrs.seat = JsonUtils.getInt(obj, "seat");
					midStrs.locationName = JsonUtils.getString(obj, "location_name");
					JSONArray jsImgArr = obj.getJSONArray("adlist");
					for (int j = 0; j < jsImgArr.length(); j++) {
						obj = jsImgArr.getJSONObject(j);
						actionType = JsonUtils.getString(obj, "actionType");
						showType = JsonUtils.getString(obj, "showType");
						String target;
						adid = JsonUtils.getString(obj, "ad_id");
						imageMd5 = JsonUtils.getString(obj, "imageUrl");
						dateType = JsonUtils.getString(obj,"datetype");
						target = JsonUtils.getString(obj, "target");
						midStrs.actionType = actionType;
						midStrs.showType = showType;
						midStrs.adId = adid;
						midStrs.imageUrl = imageMd5; // imgurl
						midStrs.dateType  =dateType;
						// For "www" actions the whole target string is kept as the url.
						if ("www".equals(actionType)) { // webview url
							midStrs.url = target;
						} else {
							// For non-"www" actions, the target is split on '&' and each value is
							// the text after the first '='. For example,
							// "a&type=user&value=5&p=1&q=2" gives targetType "user", targetId
							// "5", nick "1" and sex "2".
							String[] arr = target.split("\\&");
							// A target with fewer than three segments leaves targetType, targetId
							// and the extra fields unset.
							if (arr.length >= 3) {
								logger17.info("lalalalalalala_______=== "
										+ i);
								midStrs.targetType = arr[1].split("=")[1];
								midStrs.targetId = arr[2].split("=")[1];

								// "user" targets need five segments for nick and sex, and "active"
								// targets need four for storeId. Shorter targets keep only type
								// and id.
								if ("user".equals(midStrs.targetType) && arr.length >= 5) {
									midStrs.nick = arr[3].split("=")[1];
									midStrs.sex = arr[4].split("=")[1];
								} else if ("active".equals(midStrs.targetType) && arr.length >= 4) {
									midStrs.storeId = arr[3].split("=")[1];
								}
							}
						}
						
					}
					mlist.add(midStrs);

				}
			}
		} catch (JSONException e) {
			logger17.error("parse ad hot data ",e);
		}
		return mlist;
	}

	/**
	 * Clears all three filter tabs before selecting the given one, so exactly one stays selected.
	 */
	void dimDateList(View selectedTab) {
		userFilterView.setSelected(false);
		sortView.setSelected(false);
		closeView.setSelected(false);

		selectedTab.setSelected(true);
	}

	/**
	 * The item is stored as the photo's tag so it travels with the clicked view. The load type is
	 * reset to 0 before every display call. A dateType outside the four listed codes leaves the
	 * icon unchanged, and resetCommendationBackground clears it before each reload.
	 */
	private void bindAdView(CellViewHolder holder, CommendationItem item) {
		holder.photo.setTag(item);
		imageLoader.setLoadType(0);
		imageLoader.displayImage(holder.photo, item.imageUrl);	
		if("202".equals(item.dateType)){
			holder.dateTypeIcon.setBackgroundResource(R.drawable.icon_type_eat);
		}else if("203".equals(item.dateType)){
			holder.dateTypeIcon.setBackgroundResource(R.drawable.icon_type_movie);
		}else if("205".equals(item.dateType)){
			holder.dateTypeIcon.setBackgroundResource(R.drawable.icon_type_coffie);
		}else if("207".equals(item.dateType)){
			holder.dateTypeIcon.setBackgroundResource(R.drawable.icon_type_gift);
		}
	}
	
	/**
	 * Compares the chosen option id with the current user's sex. For example, option 0 for a user
	 * whose sex is "0" reports DateUserSameSex, while option 1 for that user reports
	 * DateUserDiffSex. Option 2 reports DateUserAll, and any other value reports nothing.
	 */
	private void trackSexChoice(Integer selectedValue) {
		switch (selectedValue) {
		case 0:
			if(userInfo.getCurrentUser().sex.equals("0"))
			{
				StatisticsReporter.report(this, "DateUserSameSex",
						this.getString(R.string.DateUserSameSex));
			}
			else
			{			
				StatisticsReporter.report(this, "DateUserDiffSex",
						this.getString(R.string.DateUserDiffSex));
			}
			break;
		case 1:
			if(userInfo.getCurrentUser().sex.equals("1"))
			{
				StatisticsReporter.report(this, "DateUserSameSex",
						this.getString(R.string.DateUserSameSex));
			}
			else
			{			
				StatisticsReporter.report(this, "DateUserDiffSex",
						this.getString(R.string.DateUserDiffSex));
			}
			break;
		case 2:
			StatisticsReporter.report(this, "DateUserAll",
					this.getString(R.string.baidu_DateUserAll));
			break;
		}
	}

	/**
	 * Seat n binds to holder n-1. The first item with a seat outside 1 to 14 ends the whole loop,
	 * so items after it are not bound. Any exception, such as fewer holders than a seat needs, is
	 * logged and binding stops.
	 */
	void updateCommendationViews(List<CommendationItem> itemList) {
		try {
			for (CommendationItem adItem : itemList) {
				int signpos = adItem.seat - 1;
				if (signpos <= 13 && signpos >= 0) {
					bindAdView(commendationHolders.get(signpos), adItem);
				} else {
					return;
				}
			}
		}catch(Exception e){
			logger17.error("commendation update view is error : ",e);
		}
	}

	/**
	 * Only ids 1 to 5 are reported. Any other sort id sends no statistic.
	 */
	private void trackSortChoice(Integer selectedValue) {
		switch (selectedValue) {
		case 1:
			StatisticsReporter.report(this, "DateSortDistance",
					this.getString(R.string.baidu_DateSortDistance));
			break;
		case 2:
			StatisticsReporter.report(this, "DateSortPing",
					this.getString(R.string.baidu_DateSortPing));
			break;
		case 3:
			StatisticsReporter.report(this, "DateSortNew",
					this.getString(R.string.baidu_DateSortNew));
			break;
		case 4:
			StatisticsReporter.report(this, "DateSortPriceLow",
					this.getString(R.string.baidu_DateSortPriceLow));
			break;
		case 5:
			StatisticsReporter.report(this, "DateSortPriceHigh",
					this.getString(R.string.baidu_DateSortPriceHigh));
			break;
		}
	}

	/**
	 * Reports only the kind ids listed here. Any other id sends nothing.
	 */
	private void trackKindChoice(Integer selectedValue) {
		switch (selectedValue) {
		case 0:
			StatisticsReporter.report(this, "DateKindAll",
					this.getString(R.string.baidu_DateKindAll));
			break;
		case 202:
			StatisticsReporter.report(this, "DateKindEat",
					this.getString(R.string.baidu_DateKindEat));
			break;
		case 203:
			StatisticsReporter.report(this, "DateKindFilm",
					this.getString(R.string.baidu_DateKindFilm));
			break;
		case 205:
			StatisticsReporter.report(this, "DateKindCoffee",
					this.getString(R.string.baidu_DateKindCoffee));
			break;
		case 207:
			StatisticsReporter.report(this, "DateKindGift",
					this.getString(R.string.baidu_DateKindGift));
			break;
		}
	}

	// ViewPager监听器
	public class PageSelectListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			switch (pos) {
			case 1:
				fragments.get(pos).onShow();
				break;
			}
			currentPage = pos;
			
			/**
			 * 若需要重新刷新
			 * */
			if (needsRefresh) {
				fragments.get(currentPage).refresh();
				needsRefresh = false;
			}
		}

	}

	/**
	 * Depends on query and fragmentManager, which initData2 sets before calling this.
	 */
	private void initViewPager() {
		fragments = new ArrayList<BaseFragment>();
		fragments.add(query);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new TabPagerAdapter(fragmentManager, fragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageSelectListener());
	}

	/**
	 * Needs userInfo from onCreate and the nav text views and filter tabs from initView. All three
	 * popups are given userFilterView as their anchor view.
	 */
	private void initFilters() {
		// 查询问题时筛选的布局
		query = new DateListFragment();
		query.setCityCode(cityCodeText);

		// 用户
		List<OptionCell> dataList = OptionCellHelper.getUserTypeOptions(
				getApplication(), R.array.date_user_type_code);
		// Swaps the ids of the first two user options by the current user's sex. Sex "0" gives ids
		// "1" and "2", and sex "1" gives "2" and "1". With no current user the ids from the array
		// stay as they are. The first option then becomes the default user type.
		if (userInfo.getCurrentUser() != null
				&& "0".equals(userInfo.getCurrentUser().sex)) {
			dataList.get(0).id = "1";
			dataList.get(1).id = "2";
		} else if (userInfo.getCurrentUser() != null
				&& "1".equals(userInfo.getCurrentUser().sex)) {
			dataList.get(0).id = "2";
			dataList.get(1).id = "1";
		}
		query.setUserType(dataList.get(0).id);
		userNavText.setText(dataList.get(0).name);
		userSearchPopWindow = new UserSearchPopupWindow(getApplication(),
				R.id.view_user, userFilterView, this, dataList, true);

		// 类别
		dataList = OptionCellHelper
				.getDateListSearchTypeOptions(getApplication());
		// Removes the option at index 1 when the dianping data preference is off, which shifts
		// later options down by one.
		if (!AppPreferences.isShowDianpingData()) {
			dataList.remove(1);
		}
		sortPopWindow = new TypePopWindow(getApplication(), R.id.view_sort,
				userFilterView, this, dataList, "DateHome", true);

		// 距离
		dataList = OptionCellHelper
				.getListSearchTypeCloseOptions(getApplication(),
						R.array.date_list_search_type_close_code);
		closePopWindow = new TypePopWindow(getApplication(), R.id.view_close,
				userFilterView, this, dataList, "DateHome", true);
		// The first distance option becomes both the visible label and the initial sort type.
		OptionCell cell = dataList.get(0);
		closeNavText.setText(cell.name);
		query.setSortType(cell.id);
	}

	/**
	 * Each cell is laid out with fixed LinearLayout params, so this must run after the cell sizes
	 * are computed in onCreate.
	 */
	private void resizeCommendationViews() {
		for (int i = 0; i < commendationHolders.size(); i++) {
			CellViewHolder holder = commendationHolders.get(i);
			if (i == 0 ||  i == 10) {
				holder.layout.setLayoutParams(new LinearLayout.LayoutParams(
						bigCellWidth, bigCellHeight));
			} else {
				holder.layout.setLayoutParams(new LinearLayout.LayoutParams(
						cellWidth, cellHeight));
			}
		}
	}

	/**
	 * Clears the state that bindAdView sets, so cells with no new item do not keep a stale type
	 * icon.
	 */
	private void resetCommendationBackground() {
		for (int i = 0; i < commendationHolders.size(); i++) {
			CellViewHolder holder = commendationHolders.get(i);
			holder.photo.setBackgroundColor(
					getResources().getColor(R.color.img_commendation));
			holder.dateTypeIcon.setBackgroundDrawable(null);
		}
	}

	/**
	 * Refreshes whichever fragment the pager last reported as current.
	 */
	@Override
	public void createView() {
		fragments.get(currentPage).refresh();
	}
	
	
	@Override
	public void onEvent(Object data, String eventName) {
		if(eventName.equals("com.cyvaza.date.http.ConnectionError")){
			uiHandler.sendEmptyMessage(-1);
		}
	}
	
	
    /**
     * Passing true returns the pager to page 0 and turns sliding off. Passing false turns sliding
     * on.
     */
    public void setSlideEnabled(boolean enabled) {
        if (enabled) {
            commendationPager.setCurrentItem(0);
            commendationPager.setEnableSlide(false);
        } else {
            commendationPager.setEnableSlide(true);
        }
    }
    

	@Override
	protected void initView() {

		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setOnClickListener(this);
		RefreshToDownFrameLayout refreshLayout = (RefreshToDownFrameLayout) findViewById(R.id.refresh_framelayout);
		refreshLayout.setTipTextView((TextView) findViewById(R.id.ptr_text));
		refreshLayout.setOnRefreshListener(this);
		shadowLayout = (RelativeLayout) findViewById(R.id.rl_shadow);
		topListButton = (Button) findViewById(R.id.button_date_top_list);
		topListButton.setOnClickListener(this);

		userFilterView = findViewById(R.id.view_user);
		sortView = findViewById(R.id.view_sort);
		closeView = findViewById(R.id.view_close);
		userNavText = (TextView) findViewById(R.id.text_nav_user);
		typeNavText = (TextView) findViewById(R.id.text_nav_type);
		closeNavText = (TextView) findViewById(R.id.text_nav_close);

		userFilterView.setOnClickListener(filterClickListener);
		sortView.setOnClickListener(filterClickListener);
		closeView.setOnClickListener(filterClickListener);
		LayoutInflater factory = getLayoutInflater();
		commendationView = factory.inflate(R.layout.activity_commendation, null);
		commendationHolders = CommendationViewFactory
				.createCellViews(commendationView
						.findViewById(R.id.layout_commendation_img));
        commendationPager = (VerticalViewPager) findViewById(R.id.viewpager_commendation);
        // The point is set 10 dp in from the right screen edge and 24 dp down.
        commendationPager.setPointx(screenWidth - CommonUtils2.dpToPx(this, 10));
        commendationPager.setPointy(CommonUtils2.dpToPx(this, 24));
        commendationPager.setRl_shadow(shadowLayout);
        commendationPages = new ArrayList<View>();
        commendationPages.add(commendationView);
        commendationPages.add(factory.inflate(R.layout.commendation_transparent_pager, null));
        commendationAdapter = new VerticalViewPagerAdapter(commendationPages);
        commendationPager.setAdapter(commendationAdapter);
        commendationPager.setOnPageChangeListener(new BannerPageListener(this));
        commendationPager.setCurrentItem(0);
    
	}

	@Override
	protected void initListener() {
		for (int i = 0; i < this.commendationHolders.size(); i++) {
			commendationHolders.get(i).photo.setOnClickListener(itemClickListener);
		}
	}
	
	
	@Override
	public void dismiss() {
		userFilterView.setSelected(false);
		sortView.setSelected(false);
		closeView.setSelected(false);
	}


	/**
	 * The order matters. detectCity sets cityCodeText before initFilters passes it to the new
	 * fragment, and initFilters creates query before initViewPager adds it.
	 */
	public void initData2() {

		fragmentManager = this.getSupportFragmentManager();
		locationService = ServiceManager.getInstance(getApplication()).getDataStore();
		locDataAccess = new LocDataAccess(getApplication());
		locDataAccess.setUiHandler(uiHandler);
		detectCity();
		initFilters();
		initViewPager();
		currentPage = 0;
	}

	/**
	 * Without a location or city name, the previous cityCodeText is parsed back into cityCode. A
	 * name containing neither city resource string gives 3.
	 */
	public void detectCity() {
		BDLocation location = locationService.getLocation();
		if (location != null&&location.getCity()!=null) {
			String cityName = location.getCity();
			if (cityName.contains(this.getString(R.string.date_location_shanghai))) {
				this.cityCode = 93;
			} else if (cityName.contains(this.getString(R.string.date_location_guangzhou))) {
				this.cityCode = 432;
			} else {
				this.cityCode = 3;
			}
			this.cityCodeText = String.valueOf(cityCode);
		} else {
			cityCode = Integer.valueOf(cityCodeText);
		}
	}

	/**
	 * Delegates to the base class initData.
	 */
	void dismissLoading() {
		initData();
	}

	/**
	 * Blanks every cell, shows the waiting dialog, and then asks the loader for data. It relies on
	 * commendationLoader being created and given uiHandler in onCreate.
	 */
	public void refreshCommendation() {
		resetCommendationBackground();
		showWaitingDialog(this);
		commendationLoader.loadHotRecommend();
	}

	@Override
	public void onChangeValue(int code, OptionCell cell) {
		needsRefresh = true;
		switch (code) {
		case R.id.view_user:
			userSearchPopWindow.dismiss();
			userFilterView.setSelected(false);
			userNavText.setText(cell.name);
			this.trackSexChoice(Integer.valueOf(cell.id));
			query.setUserType(cell.id);
			query.refresh();
			break;
		case R.id.view_sort:
			sortPopWindow.dismiss();
			sortView.setSelected(false);
			typeNavText.setText(cell.name);
			this.trackKindChoice(Integer.valueOf(cell.id));
			query.setDateType(cell.id);
			query.refresh();
			break;
		case R.id.view_close:
			closePopWindow.dismiss();
			closeView.setSelected(false);
			closeNavText.setText(cell.name);
			this.trackSortChoice(Integer.valueOf(cell.id));
			query.setSortType(cell.id);
			query.refresh();
			break;
		}
		//查询的条件范围
		String nav = userNavText.getText() + " " + typeNavText.getText() + " "
				+ closeNavText.getText();
		query.setFilterText(nav);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_date_top_list:
			StatisticsReporter.report(this, "HotShow",this.getString(R.string.HotShow) );
            commendationPager.setOut(false);
            if(commendationPager.getCurrentItem() ==0){
            	commendationPager.setCurrentItem(1);
            }
            commendationPager.setVisibility(View.VISIBLE);
            commendationPager.setCurrentItem(0);
			break;
		}
	}

	@SuppressLint("UseValueOf")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!= null&&savedInstanceState.containsKey("isShowViewPager")){
			showViewPager = savedInstanceState.getBoolean("isShowViewPager");
		}
		setContentView(R.layout.activity_date_home);
		
		mainTab = (MainTab)this.getParent();			 
		userInfo = ServiceManager.getInstance(getApplication()).getAccountManager();  
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		initListener();
		initData2();
		
		// Defaults to 0 when the intent has no bottomHeight extra.
		int bannerHeight = this.getIntent().getIntExtra("bottomHeight", 0);

		commendationLoader = new CommendationBase(getApplication());
		commendationLoader.screenWidth = screenWidth;
		commendationLoader.screenHeight = screenHeight;
		imageLoader = new ImageLoader(getApplication());
		/**
		 * 计算cell的高度: (手机屏幕高度-状态条-bannerHeight)/5
		 */
		int stausBarHeight = 30;

		// 通过反射读取状态栏高度，失败时保留默认值
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");  
		    Object obj = c.newInstance();  
		    Field field = c.getField("status_bar_height");  
		    int resId = Integer.parseInt(field.get(obj).toString());
			stausBarHeight = getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
		}
		    
		// For example, screenHeight 1920, status bar 50 and banner 120 give a cellHeight of (1920
		// - 170) / 5 = 350. A screenWidth of 1080 gives a cellWidth of 270, so big cells are 540
		// by 700.
		cellHeight = (screenHeight - (stausBarHeight + bannerHeight))/5;
		cellWidth = screenWidth / 4;
		bigCellHeight = cellHeight * 2;
		bigCellWidth = cellWidth * 2;
		commendationLoader.setHandler(uiHandler);
		this.resizeCommendationViews();
		// The first commendation load happens only when this flag is on. Otherwise cells wait for
		// a pull to refresh.
		if(AppFlags.isEnabled){			
			refreshCommendation();
		}
        slideAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.commendation_viewpager);

	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHandler.removeCallbacks(hideRunnable);
	}

	@Override
	public void onRefreshCallBack() {
		logger17.debug("do something");
		if(!NetStatusWatcher.isDisconnected){
			refreshCommendation();
		}else{
			ToastUtils.showToast(getApplication(),
					R.drawable.icon_tip_toast_net_error, getResources()
							.getString(R.string.tip_toast_net_error));
		}
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isShowViewPager", showViewPager);
		super.onSaveInstanceState(outState);
	}
	
	@Override
    protected void onStart() {
        super.onStart();    
        if(!showViewPager &&shadowLayout.getVisibility()!= View.GONE){
			shadowLayout.setVisibility(View.GONE);
		}
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
