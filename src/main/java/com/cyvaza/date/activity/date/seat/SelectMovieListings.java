/*
 * Lists a cinema's film showtimes for today and the next two days, and lets the user bookmark the
 * cinema. onCreate reads the cinema, film and activity ids from the Intent. It must then run
 * initView, initPages and initListener in that order, because the listeners need the day tabs from
 * initView and the ViewPager from initPages. Each day is a FilmTimeListFragment paged by a
 * ViewPager, with three tab layouts above it and an arrow animated under the chosen tab. A
 * favorite tap sends a request through SeatRequester, and updateGroups applies a successful reply
 * by flipping bookmarked and setting favoriteChanged, so leaving the screen returns result code
 * 9007.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影片排期查看,电影详情-选座入口
 */
public class SelectMovieListings extends BaseFragmentActivity implements View.OnClickListener,
		FilmTimeListFragment.FilmTimeCallback {
	// 后退按钮
	private Button backButton;
	
	/**
	 * Handled in onClick the same way as backButton, so either one closes the screen.
	 */
	private RelativeLayout backLayout;
	// 影院名称
	private TextView cinemaNameView;
	// 影院地址
	private TextView cinemaAddressView;
	// 一栏标题
	private TextView firstDayView;
	// 二栏标题
	private TextView secondDayView;
	// 三栏标题
	private TextView thirdDayView;
	// 一栏
	private LinearLayout firstDayLayout;
	// 二栏
	private LinearLayout secondDayLayout;
	// 三栏
	private LinearLayout thirdDayLayout;

	/**
	 * Set in onCreate before initPages, which hands it to the TabPagerAdapter.
	 */
	private FragmentManager fragmentManager;

	//一天的场次
	private FilmTimeListFragment firstDayFragment;
	//两天的场次
	private FilmTimeListFragment secondDayFragment;
	//三天的场次
	private FilmTimeListFragment thirdDayFragment;

	// 指示箭头
	private LinearLayout arrowView;

	private View favoritesView;

	// 分页控件
	ViewPager viewPager;

	/**
	 * Built in initView with indexes 0, 1 and 2 matching the ViewPager pages, so a tab's position
	 * is also its page number.
	 */
	List<LinearLayout> dayLayouts;

	private String shopId;// 商店ID
	private String activeId;
	private String filmName;// 电影名称
	private String lat;// 纬度
	private String lng;// 经度

	private Context context;

	private ActivityStack lifecycleHelper = ActivityStack.getInstance(this);
	// 当前页,0=显示1天,1=显示2天,2=显示3天
	int currentPage = 0;
	/**
	 * Page the arrow is leaving; updateLayoutHighlight starts the slide from here, so it must
	 * still hold the old page when that method runs.
	 */
	int previousPage = 0;

	// 带选择是否收藏
	private boolean bookmarked = false;

	/**
	 * Set only after a successful favorite change; onBackPressed and the back buttons return
	 * result 9007 when it is true.
	 */
	private boolean favoriteChanged = false;

	/**
	 * Given to the presenter in onCreate as the target for its results.
	 */
	private Handler handler = new MovieListingsHandler(this);
	private SeatRequester presenter;

	// 日期切换
	View.OnClickListener dayClickListener = new MovieTabClickListener(this);

    /**
     * Same order as dayLayouts; createView uses currentPage as an index into it.
     */
    ArrayList<BaseFragment> dayFragments;

	/**
	 *以动画的形式显示选中后的箭头
	 */
	void updateLayoutHighlight(int page) {
		// Slides the arrow by whole arrow widths, from previousPage * width to page * width. With
		// a width of 120 px, going from page 2 to page 0 runs from 240 to 0; both branches end at
		// 0 when page is 0.
		TranslateAnimation animation;
		if (page == 0) {
			animation = new TranslateAnimation(previousPage * arrowView.getWidth(), 0, 0, 0);
		} else {
			animation = new TranslateAnimation(previousPage * arrowView.getWidth(),
					page * arrowView.getWidth(), 0, 0);
		}
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Without fill-after, the arrow would snap back to its layout position when the 300 ms
		// animation ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		arrowView.startAnimation(animation);
	}

	// 解析收藏结果
	void updateGroups(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			String status = JsonUtils.getString(jsonObj, "status");
			// Only status "1" counts as success; any other status, or JSON that cannot be parsed,
			// leaves bookmarked, the view and favoriteChanged untouched.
			if ("1".equals(status)) {
                // bookmarked still holds the state from before the request, so true here means the
                // request removed the bookmark.
                if (bookmarked) {
                    ToastUtils.show(this, getString(R.string.collect_shop_cancle));
                    // 取消收藏
                    favoritesView.setSelected(false);

                    bookmarked = false;
                } else {
                    ToastUtils.show(this, getString(R.string.collect_shop_success));
                    // 收藏成功
                    favoritesView.setSelected(true);
                    bookmarked = true;
                }
				favoriteChanged = true;
			}
		} catch (JSONException e) {
			logger.error("parseResult", e);
		}
	}

	private void updateFavoriteView(boolean bookmarked) {
		// Only ever selects the view; a false value leaves it in its layout default.
		if (bookmarked) {
			favoritesView.setSelected(true);
		}
	}

	@Override
	public void createView() {
		// Loads data only for the fragment of the page currently shown.
		dayFragments.get(currentPage).initData();
	}

	@Override
	public void onEvent(Object obj, String eventName) {
	}

	@Override
	public void onCinemaInfo(String cinemaName, String cinemaAddress) {
		cinemaNameView.setText(cinemaName);
		cinemaAddressView.setText(cinemaAddress);
	}

	/**
	 * 收藏状态改变
	 */
	@Override
	public void onBookmarkChanged(boolean bookmarked) {
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		arrowView = (LinearLayout) findViewById(R.id.arrowHead);
		cinemaNameView = (TextView) findViewById(R.id.cinema_name);
		cinemaAddressView = (TextView) findViewById(R.id.cinema_address);

		// 下面展示选择时间横条
		firstDayView = (TextView) findViewById(R.id.tv_first_day);
		secondDayView = (TextView) findViewById(R.id.tv_second_day);
		thirdDayView = (TextView) findViewById(R.id.tv_third_day);

		// Tab labels show the day of month for today, tomorrow and the day after, e.g. 05, 06, 07.
		firstDayView.setText(DateUtil.formatDateOffset(0, "dd"));
		secondDayView.setText(DateUtil.formatDateOffset(1, "dd"));
		thirdDayView.setText(DateUtil.formatDateOffset(2, "dd"));

		firstDayLayout = (LinearLayout) findViewById(R.id.ll_first_day);
		secondDayLayout = (LinearLayout) findViewById(R.id.ll_second_day);
		thirdDayLayout = (LinearLayout) findViewById(R.id.ll_third_day);

		dayLayouts = new ArrayList<LinearLayout>();
		dayLayouts.add(firstDayLayout);
		dayLayouts.add(secondDayLayout);
		dayLayouts.add(thirdDayLayout);

		favoritesView = findViewById(R.id.film_favorites);


		// Reflects the "bookmark" extra, which onCreate reads before calling initView.
		updateFavoriteView(bookmarked);
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		cinemaAddressView.setOnClickListener(this);

		// Page swipes are reported to MovieListingsPageListener; tab taps go to dayClickListener
		// instead.
		viewPager.setOnPageChangeListener(new MovieListingsPageListener(this));

		for (LinearLayout dayLayout : dayLayouts) {
			dayLayout.setOnClickListener(dayClickListener);
		}
		favoritesView.setOnClickListener(this);
	}

	/**
	 * 页面加载
	 */
	protected void initPages() {
		dayFragments = new ArrayList<BaseFragment>();

		firstDayFragment = new FilmTimeListFragment();
		firstDayFragment.setSelectedShowId(filmName);
		firstDayFragment.showTypeTwoTip(activeId);
		firstDayFragment.setCinemaId(shopId);
		// Each fragment receives the full date for its own offset, 0 to 2 days from today, in
		// yyyy-MM-dd form.
		firstDayFragment.showTypeOneTip(DateUtil.formatDateOffset(0, "yyyy-MM-dd"));
		// Only the first-day fragment gets this activity as its callback and a loadMode of 0.
		firstDayFragment.setCallback(this);
		firstDayFragment.loadMode = 0;

		secondDayFragment = new FilmTimeListFragment();
		secondDayFragment.setSelectedShowId(filmName);
		secondDayFragment.showTypeTwoTip(activeId);
		secondDayFragment.setCinemaId(shopId);
		secondDayFragment.showTypeOneTip(DateUtil.formatDateOffset(1, "yyyy-MM-dd"));

		thirdDayFragment = new FilmTimeListFragment();
		thirdDayFragment.setSelectedShowId(filmName);
		thirdDayFragment.showTypeTwoTip(activeId);
		thirdDayFragment.setCinemaId(shopId);
		thirdDayFragment.showTypeOneTip(DateUtil.formatDateOffset(2, "yyyy-MM-dd"));

		dayFragments.add(firstDayFragment);
		dayFragments.add(secondDayFragment);
		dayFragments.add(thirdDayFragment);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter gets the fragments in dayFragments order, so page 0 is today.
		viewPager.setAdapter(new TabPagerAdapter(fragmentManager, dayFragments));
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onBackPressed() {
		if (favoriteChanged) {
			// Without this the default result stays in place, so the caller sees 9007 only when
			// the bookmark actually changed.
			setResult(9007);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_bt_back:
			case R.id.button_back:
				if (favoriteChanged) {
					setResult(9007);
				}
				finish();
				break;
			case R.id.film_favorites:
				// Shows the waiting dialog from onCreateDialog before the request. The request
				// asks for the opposite of the current state, so a bookmarked value of false asks
				// to add the bookmark.
				showDialog(201);
				presenter.changeCollectStatus(shopId, "211", !bookmarked);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_place_select);
		// Registered on the shared ActivityStack here and removed in onDestroy.
		lifecycleHelper.push(this);
		context = this;

		fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        activeId = intent.getStringExtra("activeId");
        shopId = intent.getStringExtra("shopId");
        filmName = intent.getStringExtra("filmName");
        lng = intent.getStringExtra("lng");
        lat = intent.getStringExtra("lat");

		// Defaults to not bookmarked when the extra is missing.
		bookmarked = intent.getBooleanExtra("bookmark", false);
		// The presenter gets the handler here, before onClick can make any request.
		presenter = new SeatRequester(this);
		presenter.setHandler(handler);
		presenter.bindActivity(this);

		initView();
		initPages();
		initListener();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 201:
				dialog = new DialogWaiting(this, R.style.DialogWaiting);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		lifecycleHelper.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
