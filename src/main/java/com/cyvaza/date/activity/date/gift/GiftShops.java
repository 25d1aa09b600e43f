/*
 * Activity listing gift offers in a pull-to-refresh XListView backed by GiftListAdapter. onCreate
 * registers itself on the ActivityStack, reads the user and profile extras, wires LocDataAccess to
 * a ShopsHandler, requests areas for the current user's city and then starts the first load. Pull
 * gestures go to the adapter's reload and refresh, and showLoadResult ends both spinners.
 * Connection errors reach it through the event bus only while resumed and are posted to the
 * handler as -1. A row tap opens GiftDetail, and openGiftBook opens GiftBook for one item.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.ActiveItem;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.XListView;
import com.cyvaza.date.widget.popupwindow.AreaPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class GiftShops extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener, XListView.IXListViewListener, OnItemSelectedListener
{

	/**
	 * Last area popup opened, kept so that opening the sort popup can close it first.
	 */
	protected AreaPopWindow areaPopWindow;
	protected ActivityStack registrar = ActivityStack.getInstance(this);

	protected View areaView;
	protected View sortView;
	protected View closeView;
	protected String userId;
	protected String nickName;
	protected String profile;
	protected String hearUrl;
	protected String distance;
	protected Context context;
	protected Button backButton;
	protected XListView listView;
	protected LocDataAccess locDataAccess;
	/**
	 * Option list handed to both the area and the sort popups.
	 */
	protected List<OptionCell> options = new ArrayList<OptionCell>();
	protected EventBus netEventManager;
	protected UserManager userInfo;
	protected Cache cityData;
	protected CacheRegistry dataStore;
	protected GiftListAdapter adapter;

	@Override
	protected void initView()
	{
		backButton = (Button) findViewById(R.id.button_back);
		adapter = new GiftListAdapter(this);
		listView = (XListView) findViewById(R.id.list_gift_shops);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		areaView = findViewById(R.id.view_area);
		sortView = findViewById(R.id.view_sort);
		closeView = findViewById(R.id.view_close);
	}

	@Override
	protected void initListener()
	{
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		areaView.setOnClickListener(this);
		sortView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	/**
	 * Called when a load ends: one toast if the adapter has no items, another if hasMore is false
	 * (both can show), then both header and footer spinners are stopped so either gesture can run
	 * again.
	 */
	public void showLoadResult()
	{
		List<?> items = adapter.getItems();
		if (items.size() == 0)
		{
			ToastUtils.showToast(this, getString(R.string.toast_have_no_data));
		}

		if (!adapter.hasMore)
		{
			ToastUtils.showToast(this, getString(R.string.toast_have_no_more_date));
		}
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Keeps exactly one tab selected by clearing all three before marking the given view.
	 */
	private void selectTab(View view)
	{
		areaView.setSelected(false);
		sortView.setSelected(false);
		closeView.setSelected(false);
		view.setSelected(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gift_shops);
		// Pushed here and removed in onDestroy, so the stack holds the activity for its whole
		// life.
		registrar.push(this);

		context = this;
		userInfo = ServiceManager.getInstance(context).getAccountManager();
		netEventManager = ServiceManager.getInstance(context).getErrorReporter();
		dataStore = ServiceManager.getInstance(context).getCacheRegistry();
		cityData = dataStore.getCache("City");
		Intent intent = getIntent();
		userId = intent.getStringExtra("uid");
		nickName = intent.getStringExtra("nick");
		profile = intent.getStringExtra("profile");
		distance = intent.getStringExtra("distance");
		hearUrl = intent.getStringExtra("hearUrl");

		locDataAccess = new LocDataAccess(context);
		// The handler is a field initializer, so it already exists here, and it is set before
		// getAreaByCityId so the area reply has somewhere to go.
		locDataAccess.setUiHandler(handler);
		locDataAccess.setActivity(this);
		// Views must be found before initListener runs, because it dereferences each of them.
		initView();
		initListener();

		String cityId = userInfo.getCurrentUser().cityId;
		locDataAccess.getAreaByCityId(cityId);
		// Kicks off the first page through the list's load-more state rather than waiting for a
		// gesture.
		listView.startLoadMore();
	}

	@Override
	protected void onDestroy()
	{
		registrar.remove(this);
		// Adapter listeners are released before the superclass teardown.
		adapter.unregisterListeners();
		super.onDestroy();
	}

	private Handler handler = new ShopsHandler(this);

	@Override
	public void onChangeValue(int index, OptionCell option)
	{
	}

	@Override
	public void dismiss()
	{
	}

	@Override
	public void onEvent(Object data, String eventType)
	{
		// Only connection errors are acted on; posting -1 moves the UI work onto the handler's
		// thread.
		if (eventType.equals("com.cyvaza.date.http.ConnectionError"))
		{
			handler.sendEmptyMessage(-1);
		}

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_back:
			finish();
			break;
		case R.id.view_area:
			selectTab(areaView);
			// A new popup is built on every tap and stored, replacing any earlier reference.
			areaPopWindow = new AreaPopWindow(context, R.id.view_area, areaView, this, options, screenHeight);
			areaPopWindow.show();
			break;
		case R.id.view_sort:
			// Closes an open area popup so it does not stay over the sort popup.
			if (areaPopWindow != null)
			{
				areaPopWindow.dismiss();
			}

			selectTab(sortView);
			new AreaPopWindow(context, R.id.view_sort, areaView, this, options, screenHeight).show();
			break;
		case R.id.view_close:
			selectTab(closeView);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Added here and removed in onPause, so errors are only received while the activity is in
		// the foreground.
		netEventManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		netEventManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
		adapter.showLoading();
	}

	@Override
	public void onLoadMore()
	{
		adapter.reload();
	}

	@Override
	public void onRefresh()
	{
		adapter.refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Row 0 is skipped and later rows map to item position-1, e.g. tapping position 3 opens
		// item 2.
		if (position - 1 >= 0)
		{
			ActiveItem active = adapter.getItems().get(position - 1);
			Intent intent = new Intent(this, GiftDetail.class);
			intent.putExtra("uid", userId);
			intent.putExtra("activeId", active.activeId);
			intent.putExtra("storeId", active.storeId);
			startActivity(intent);
		}

	}

	/**
	 * Unlike a row tap, this also passes the item's finishTime.
	 */
	public void openGiftBook(ActiveItem active)
	{		
		Intent intent = new Intent(this, GiftBook.class);
		intent.putExtra("uid", userId);
		intent.putExtra("activeId", active.activeId);
		intent.putExtra("storeId", active.storeId);
		intent.putExtra("finishTime", active.finishTime);
		startActivity(intent);
	}

}
