/*
 * Shows a pull-to-refresh list of shops, with three tabs above it and area pop-up windows. Paging
 * and rows are handled by ShopsAdapter, which calls finishListLoading when a page arrives or
 * fails. The city's area list is requested through LocDataAccess while a waiting dialog is shown.
 * Results and connection errors come back as messages to ShopsHandler, which fills the shared
 * areaData list that the pop-up windows read. The connection-error listener is registered only
 * between onResume and onPause, and areaData is carried across instance-state saves.
 */
package com.cyvaza.date.activity.shops;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.widget.XListView;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.AreaPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;

import java.util.ArrayList;

public class Shops extends BaseActivity implements View.OnClickListener, EventListener, XListView.IXListViewListener, OnItemSelectedListener{

    protected Context context;
    protected UserManager userInfo;
    protected XListView listView;
    protected ShopsAdapter adapter;

    protected View areaView;
    protected View sortView;
    protected View closeView;

	protected CacheRegistry cityService;
	protected Cache cityArea;
    protected LocDataAccess locDataAccess;
    protected EventBus eventBus;
    /**
     * ShopsHandler clears and refills this same list in place on message 14, so a pop-up built
     * from it reads whatever has been loaded by then.
     */
    protected ArrayList<OptionCell> areaData = new ArrayList<OptionCell>();

    /**
     * This handler is created with the activity and passed to LocDataAccess in onCreate, so area
     * results and errors are handled on the thread that built the activity.
     */
    protected Handler handler = new ShopsHandler(this);

    /**
     * Clears all three tabs before selecting the given one, so at most one tab is shown as
     * selected.
     */
    private void selectTab(View view) {
        areaView.setSelected(false);
        sortView.setSelected(false);
        closeView.setSelected(false);
        view.setSelected(true);
    }

    /**
     * Opens the waiting dialog built by onCreateDialog for id 201, then requests the areas for the
     * current user's city. ShopsHandler dismisses the dialog on either message 14 or -1.
     */
    private void loadAreaData() {
    	showDialog(201);
        String cityId = userInfo.getCurrentUser().cityId;
        locDataAccess.getAreaByCityId(cityId);
    }

    @Override
    public void onEvent(Object sender, String type) {
    	// The error is handed to the handler as message -1 rather than handled here, so the dialog
    	// dismissal and the list error state run through ShopsHandler.
    	if(type.equals("com.cyvaza.date.http.ConnectionError")) {
    		handler.sendEmptyMessage(-1);
    	}
    }

    @Override
    public void dismiss() {
    }

    @Override
    protected void initView() {
        areaView = findViewById(R.id.view_area);
        sortView = findViewById(R.id.view_sort);
        closeView  = findViewById(R.id.view_close);
        listView = (XListView) findViewById(R.id.xListView);
        adapter = new ShopsAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The adapter writes searchType into every query, so it is set here, before onResume
        // starts the first load.
        adapter.setSearchType("0");
    }

    @Override
    protected void initListener(){
        areaView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        listView.setXListViewListener(this);
    }

    /**
     * Called by the adapter after a page is added or a request fails, so both the refresh and the
     * load-more indicators stop.
     */
    public void finishListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onChangeValue(int columnid, OptionCell options) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.view_area:
            selectTab(areaView);
            // The pop-up gets the shared areaData list and screenHeight, and reports a choice back
            // through this activity as OnItemSelectedListener.
            new AreaPopWindow(context, R.id.view_area, areaView, this, areaData, screenHeight).show();
            break;
        case R.id.view_sort:
            selectTab(sortView);
            new AreaPopWindow(context, R.id.view_sort, areaView, this, areaData, screenHeight).show();
            break;
        case R.id.view_close:
            selectTab(closeView);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);

        // context is assigned first because the ServiceManager calls below, onClick and
        // onCreateDialog all use it.
        context = this;
        userInfo = ServiceManager.getInstance(context).getAccountManager();
        eventBus = ServiceManager.getInstance( context ).getErrorReporter();
		cityService = ServiceManager.getInstance(context).getCacheRegistry();
		cityArea = cityService.getCache("City");
        locDataAccess = new LocDataAccess(context);
        // The handler and activity are given to LocDataAccess before loadAreaData, so its result
        // can reach ShopsHandler.
        locDataAccess.setUiHandler(handler);
        locDataAccess.setActivity(this);

        initView();
        initListener();

        // Runs after initView because ShopsHandler calls listView.netError on message -1, so the
        // list view must already exist when any result arrives.
        loadAreaData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    	case 201:
    		dialog = new DialogWaiting(context, R.style.DialogWaiting);
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    	}
        return dialog;
    }

    @Override
    public void onLoadMore() {
        adapter.loadMore();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the addListener call in onResume, so connection errors reach this activity
        // only while it is in the foreground.
        eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    public void onRefresh() {
        adapter.refresh();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved list replaces the list made by the field initializer. From then on,
        // ShopsHandler fills this restored list.
        areaData = savedInstanceState.getParcelableArrayList("areaData");
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
        // Each resume starts a load-more on the list, and adapter.resume then clears its paused
        // state and resets the image helper.
        listView.startLoadMore();
        adapter.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The restored list is read under the same "areaData" key in onRestoreInstanceState.
        outState.putParcelableArrayList("areaData", areaData);
    }

}
