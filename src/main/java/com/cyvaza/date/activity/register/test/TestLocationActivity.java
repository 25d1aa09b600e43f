/*
 * Shows a city list with a side letter bar and a floating letter overlay that follows scrolling.
 * onCreate builds the list, the adapter, the side bar and the overlay window. It then asks
 * LocDataAccess for the "City" data with dataHandler as its UI handler, and that LocationHandler
 * applies what-14 messages as the new city list. Scrolling shows the overlay and updates its
 * letter, and a stop schedules a delayed hide. onDestroy cancels the pending hide and removes the
 * overlay window.
 */
package com.cyvaza.date.activity.register.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class TestLocationActivity extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ListView cityListView;
	private WindowManager windowManager;
	/**
	 * A plain Handler for the delayed overlay hide, separate from dataHandler, which takes the
	 * data messages.
	 */
	private Handler handler;
	private SideBar sideBar;
	private TextView overlayText;
	/**
	 * The latest scroll state, which HideOverlayRunnable checks when it runs.
	 */
	private int scrollState;

	private HideOverlayRunnable hideRunnable;

	CityListAdapter cityAdapter;
	protected LocDataAccess locDataAccess;
	protected List<OptionCell> cityList = new ArrayList<OptionCell>();

	private void initViews() {
		cityListView = (ListView) findViewById(R.id.lv_city);
		cityListView.setOnScrollListener(this);
		cityListView.setOnItemClickListener(this);
		cityAdapter = new CityListAdapter(this);
		cityListView.setAdapter(cityAdapter);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setListView(cityListView);

		// 实时显示界面新分区字母
		overlayText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.item_location_city_list_position, null);
		// Hidden until a scroll begins.
		overlayText.setVisibility(View.INVISIBLE);
		// A separate window that is non-focusable, non-touchable, translucent and sized to the
		// text, so it floats over the list without taking input.
		android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// windowManager must be set before initViews runs, and onCreate does that first.
		windowManager.addView(overlayText, params);
		sideBar.setTextView(overlayText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Created in onCreate, so the delayed hides run on the main thread.
		handler = new Handler();
		hideRunnable = new HideOverlayRunnable();
		initViews();
		// dataHandler is already set here, because field initializers run during construction,
		// before onCreate.
		locDataAccess = new LocDataAccess(this);
		locDataAccess.setUiHandler(dataHandler);
		locDataAccess.getLocationForPYSort("City");

	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps the hide from touching the overlay after it has left the window.
		handler.removeCallbacks(hideRunnable);
		// Removing the added view here keeps it from outliving the activity.
		windowManager.removeView(overlayText);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 城市列表滚动时的监听事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (cityList.size() > 0) {
			// The row in the middle of the visible range; e.g. first 0 with 9 visible gives 9>>1 =
			// 4.
			String item = String.valueOf(cityList.get(
					(visibleItemCount >> 1) + firstVisibleItem).sortKey.charAt(0));
			overlayText.setText(item.toUpperCase());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeCallbacks(hideRunnable);
			// Removing first keeps a single pending hide, timed 1000 ms from the latest stop.
			handler.postDelayed(hideRunnable, 1000);
		} else {
			overlayText.setVisibility(View.VISIBLE);
		}

	}

	private class HideOverlayRunnable implements Runnable {

		@Override
		public void run() {
			// Checked when it runs, so a scroll that resumed within the second leaves the overlay
			// shown.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				overlayText.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected Handler dataHandler = new LocationHandler(this);
}
