/*
 * Shows a paged, pull-to-refresh list of dates for the activeId, showType and location passed in
 * the intent, and opens date or gift details when a row is tapped. onCreate pushes the screen onto
 * ActivityStack, builds the views and listeners, configures DateListAdapter from the extras and
 * starts the first load; onDestroy removes the screen again. Connection-error events are received
 * only between onResume and onPause and are forwarded to DatesHandler. isRefreshing blocks
 * load-more during a refresh and is saved with areaLocation across instance-state restores.
 */
package com.cyvaza.date.activity.date;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.widget.XListView;

public class MerchantForDates extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener, XListView.IXListViewListener
{
	private Context context;

	private XListView dateListView;
	
	private DateListAdapter dateListAdapter;

	private RelativeLayout backButtonLayout;

	/**
	 * Set by refresh and cleared by updateLoadMoreState; while it is true, onLoadMore does
	 * nothing.
	 */
	private boolean isRefreshing = false;

	private boolean isLoadingMore = false;

	private EventBus eventBus;

    /**
     * Passed to the adapter as its keyword on every refresh and load; it changes only when
     * restored from saved state.
     */
    private String areaLocation = "";

	private ActivityStack registry = ActivityStack.getInstance(MerchantForDates.this);

	private Handler handler = new DatesHandler(MerchantForDates.this);

	@Override
	public void refresh()
	{
		isLoadingMore = false;
		// Set before startLoadMore so that onLoadMore ignores load requests until
		// updateLoadMoreState clears the flag and only reload fetches.
		isRefreshing = true;
		dateListAdapter.setKeyword(areaLocation);
		dateListView.setPullLoadEnable(true);
		dateListView.startLoadMore();
		dateListAdapter.reload();
	}

	@Override
	protected void initView()
	{
		this.dateListView = (XListView) this.findViewById(R.id.date_list);
		this.dateListAdapter = new DateListAdapter(this);// 初始化适配器

		this.dateListView.setAdapter(dateListAdapter);// 为ListView添加适配器
		this.dateListView.setPullLoadEnable(true);// 打开上拉加载效果
		this.dateListView.setPullRefreshEnable(true);// 打开下拉刷新效果

		this.backButtonLayout = ((RelativeLayout) this.findViewById(R.id.rl_btn_back));// 返回按钮
	}

	@Override
	protected void initListener()
	{
		this.dateListView.setOnItemClickListener(this);
		this.dateListView.setXListViewListener(this);
		this.dateListView.setOnScrollListener(this);
		this.backButtonLayout.setOnClickListener(new CloseClickListener(this));
	}

	/**
	 * 完成刷新
	 */
	public void onLoadFinished()
	{
		// Re-enables pull-up and stops both indicators; the refresh time is updated only when the
		// time-format setting equals "24".
		dateListView.setPullLoadEnable(true);
		dateListView.stopRefresh();
		dateListView.stopLoadMore();
		if (DateUtil.getTimeFormatSetting(MerchantForDates.this) != null && DateUtil.getTimeFormatSetting(MerchantForDates.this).equals("24"))
		{
			dateListView.setRefreshTime(DateUtil.getNowDateTime());
		}
	}

	/**
	 * 判断是否已加载所有页
	 */
	public void updateLoadMoreState()
	{
		isRefreshing = false;
		// Pull-up stays enabled only when the adapter reports more pages and holds at least one
		// date; for example, hasMore true with 0 dates still disables it, because the size check
		// runs last.
		if (!dateListAdapter.hasMore)
		{
			dateListView.setPullLoadEnable(false);
		}
		else
		{
			dateListView.setPullLoadEnable(true);
		}
		if (dateListAdapter.getDates().size() == 0)
		{
			dateListView.setPullLoadEnable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_merchant_for_dates);
		registry.push(MerchantForDates.this);
		this.context = this;
		this.eventBus = ServiceManager.getInstance(context).getErrorReporter();
		this.initView();
		this.initListener();

        Intent intent = getIntent();
        // The adapter is configured before startLoadMore so the first page uses these extras;
        // initView must already have created it.
        dateListAdapter.setActiveId(intent.getStringExtra("activeId"));
        dateListAdapter.setShowType(intent.getStringExtra("showType"));
        dateListAdapter.setLocation(intent.getStringExtra("location"));
        dateListView.startLoadMore();
        dateListAdapter.resumeAvatars();
	}

	@Override
	protected void onDestroy()
	{
		this.registry.remove(MerchantForDates.this);
		this.dateListAdapter.pauseAvatars();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list position is shifted down by one to get an adapter index, so position 1 opens
		// date 0; position 0 and positions past the end are ignored.
		if (position - 1 >= 0 && position - 1 < dateListAdapter.getCount())
		{
			DateCell cell = dateListAdapter.getDate(position - 1);
			// 跳转到约会详情
			if (cell.dateType==0)
			{
				Intent intent = new Intent(context, DateDetail.class);
				intent.putExtra("mid", cell.dateId);
				intent.putExtra("pubSex", cell.sex);
				startActivity(intent);
			}
			else
			{
				//跳转到礼物约
				Intent intent = new Intent(context, GiftBookDetail.class);
				intent.putExtra("g_id", cell.dateId);
				intent.putExtra("pubSex", cell.sex);
				startActivity(intent);
			}
		}
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore()
	{
		// Ignored while a refresh is running, so a load-more cannot start in the middle of one.
		if (!isRefreshing)
		{
            dateListAdapter.setKeyword(areaLocation);
			dateListAdapter.loadData();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with addListener in onResume, so connection errors are handled only while the
		// screen is in the foreground.
		this.eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh()
	{
		isLoadingMore = false;
		// Pull-up is turned off during a pull-down refresh; onLoadFinished turns it on again.
		dateListView.setPullLoadEnable(false);
		dateListAdapter.refresh();
	}

    /**
     * 在这里恢复activity
     * @param mapState
     */
    @Override
    protected void onRestoreInstanceState(Bundle mapState)
    {
        super.onRestoreInstanceState(mapState);
        //如果是恢复，那么区域数据也恢复
        areaLocation =  mapState.getString("areaLocation");
        isRefreshing = mapState.getBoolean("isRefreshing");
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		this.eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
	
	}

    /**
     * 在这里保存activity
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRefreshing",isRefreshing);
        //恢复的时候区域数据也要恢复
        outState.putString("areaLocation", areaLocation);
    }

	@Override
	public void onScroll(AbsListView absListView, int firstVisiableItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Turns the adapter's loading flag on while the user drags and off when scrolling stops; a
		// fling leaves the flag unchanged.
		switch (scrollState)
		{
			case SCROLL_STATE_TOUCH_SCROLL:
				dateListAdapter.setLoadingVisible(true);
				break;
			case SCROLL_STATE_IDLE:
				dateListAdapter.setLoadingVisible(false);
				break;
		}

	}

	@Override
	public void onEvent(Object arg, String event)
	{
		if (event.equals("com.cyvaza.date.http.ConnectionError"))
		{
			// Sent to DatesHandler as message -1; all other events are ignored.
			this.handler.sendEmptyMessage(-1);
		}
	}
}
