/*
 * Lists cinemas for one activity in a pull-to-refresh XListView backed by CinemaListAdapter. It
 * exposes updateLoadMore, onLoadFinished, setErrorVisible and reloadData as public hooks. Pull
 * gestures go to onRefresh and onLoadMore. While the screen is resumed, connection errors from the
 * event bus become message -1 on CinemaHandler. Tapping a cinema opens SelectMovieListings with
 * the activity id, the film name and fields of the tapped SeatDetail.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.widget.XListView;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.util.List;

public class SelectCinema extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener,
		XListView.IXListViewListener {

	protected Context context;
	protected View noDataView;

	protected ImageView tipIcon;
	protected TextView tipText;
	protected Button tipButton;

	protected XListView listView;
	protected CinemaListAdapter adapter;

	protected Button backButton;
	protected EventBus eventBus;

	protected String activeId;
	private String filmName;
	protected ActivityStack lifecycleHelper = ActivityStack.getInstance(this);

	private RelativeLayout titleBar;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_bt_back:
		case R.id.button_back:
			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_select_cinema);
		lifecycleHelper.push(this);
		context = this;
		eventBus = ServiceManager.getInstance(this).getEventBus();
		// initView creates the adapter, so it must run before setActiveId and the first load.
		initView();
		initListener();
		Intent intent = getIntent();
		activeId = intent.getStringExtra("activeId");
		filmName = intent.getStringExtra("filmName");
		adapter.setActiveId(activeId);
		// Starts the first load right away instead of waiting for a pull gesture.
		listView.startLoadMore();
		adapter.onLoadFinished();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Plain waiting dialog, built on the first showDialog(201).
		case 201:
			Dialog dialog = new DialogWaiting(context, R.style.DialogWaiting);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onDestroy() {
		lifecycleHelper.remove(this);
		adapter.hideLoading();
		super.onDestroy();
	}

	/**
	 * Gate for the server error view: setErrorVisible shows it only while this flag is true, then
	 * resets it to false.
	 */
	protected boolean loading = false;
	protected Handler handler = new CinemaHandler(this);

	@Override
	public void onEvent(Object data, String eventName) {
		// Only connection errors are forwarded; the handler receives them as what = -1.
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	protected void onPause() {
		// The listener is added in onResume and removed here, so errors only arrive while the
		// screen is in front.
		eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		super.onPause();
	}

	@Override
	protected void onResume() {
		eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
		super.onResume();
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.button_back);
		titleBar = (RelativeLayout) findViewById(R.id.rl_bt_back);
		listView = (XListView) findViewById(R.id.select_cinema_list);
		adapter = new CinemaListAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		noDataView = findViewById(R.id.view_no_data_tip);
		tipIcon = (ImageView) noDataView.findViewById(R.id.icon_tip);
		tipText = (TextView) noDataView.findViewById(R.id.text_tip);
		tipButton = (Button) noDataView.findViewById(R.id.button_tip);

	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		titleBar.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 9007 from a child screen reloads the list from scratch.
		if (resultCode == 9007) {
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void updateLoadMore() {
		// Pull-to-load follows the adapter's hasMore flag. An empty list turns it off and asks for
		// the error view.
		if (adapter.hasMore)
			listView.setPullLoadEnable(true);
		else
			listView.setPullLoadEnable(false);
		if (adapter.getCinemas().size() == 0) {
			listView.setPullLoadEnable(false);
			setErrorVisible(true);
		}

	}

	public void onLoadFinished() {
		// Re-enables pull-to-load and ends both the refresh and the load-more animations.
		listView.setPullLoadEnable(true);
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh time is only stamped when the time format setting is "24".
		if (DateUtil.getTimeFormatSetting(this) != null) {
			if (DateUtil.getTimeFormatSetting(this).equals("24")) {
			 listView.setRefreshTime(DateUtil.getNowDateTime());
			}
		}
		
	}

	@Override
	public void onLoadMore() {
		// Load-more asks the adapter for its first page.
		adapter.loadFirstPage();
	}

	@Override
	public void onRefresh() {
		// Pull-to-load stays off during a refresh; onLoadFinished turns it back on.
		listView.setPullLoadEnable(false);
		adapter.refresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Marks the adapter as loading while a finger drags the list and clears the flag at rest.
		// A fling leaves the flag unchanged.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setLoading(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setLoading(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		List<SeatDetail> cinemas = adapter.getCinemas();
		// Positions are offset by one row. Position 0 and a position equal to getCount() are
		// ignored, and position 3 reads cinemas.get(2).
		if (cinemas == null || cinemas.size() < position || (position - 1) < 0
				|| position == adapter.getCount())
			return;
		SeatDetail seats = cinemas.get(position - 1);
		Intent intent = new Intent(context, SelectMovieListings.class);
		intent.putExtra("activeId", activeId);
		intent.putExtra("shopId", seats.getTicketType());
		/**
		 * 电影名称
		 */
		intent.putExtra("filmName", filmName);
		// The lng and lat extras carry the SeatDetail's getUserName and getPhone values as they
		// are.
		intent.putExtra("lng", seats.getUserName());
		intent.putExtra("lat", seats.getPhone());
		intent.putExtra("bookmark", seats.isSelected());
		startActivityForResult(intent, 1001);

	}

	public void setErrorVisible(boolean visible) {
		if (noDataView != null) {
			if (visible) {
				if (loading) {
					noDataView.setVisibility(View.VISIBLE);
					tipButton.setVisibility(View.GONE);
					tipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
					tipText.setText(R.string.tip_server_error);
					loading = false;
				}
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	public void reloadData() {
		adapter.reload();
	}

}
