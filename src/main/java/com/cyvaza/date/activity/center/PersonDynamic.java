/*
 * Shows a pull-to-refresh list of dynamics for the user whose uid comes from the intent, with
 * loading handled by DynamicAdapter. onCreate gives the adapter the user id, list view and refresh
 * listener, resets DynamicAdapter's shared state, and then calls onRefresh for the first load.
 * Connection-error events become message -1 on PersonDynamicHandler while the activity is resumed.
 * The adapter is released in onDestroy.
 */
package com.cyvaza.date.activity.center;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.R;
import com.cyvaza.date.service.AppServiceProvider;
import com.cyvaza.date.service.event.ConnectionErrorListener;
import com.cyvaza.date.service.event.ConnectionManager;
import com.cyvaza.date.widget.PullRefreshListener;
import com.cyvaza.date.widget.XListView;

public class PersonDynamic extends BaseActivity implements ConnectionErrorListener, PullRefreshListener{
    
    private String nickname;
    private String userId;
    private boolean isOwner;
    XListView listView;
    private Handler handler = new PersonDynamicHandler(this);
    private DynamicAdapter adapter;
    private ConnectionManager eventRegistry;
    
    @Override
    public final void onEvent(String event) {
        if (event.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendEmptyMessage(-1);
        }
    }
    @Override
    public final void onRefresh() {
        // Load-more is turned off before reloading, so a page append cannot start while the list
        // is refreshed from the top.
        listView.setPullLoadEnable(false);
        adapter.refresh();
    }

    @Override
    public final void onLoadMore() {
        adapter.loadMore();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sex_keeper_dynamic);
        
        eventRegistry = AppServiceProvider.getInstance(this).getConnectionManager();
        userId = getIntent().getStringExtra("uid");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        nickname = getIntent().getStringExtra("nickname");
        
        findViewById(R.id.action_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.action_right).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.action_text)).setText(nickname+getString(R.string.person_dynamic_text));
        listView = (XListView)findViewById(R.id.list);
        
        adapter = new DynamicAdapter(this);
        adapter.setUserId(userId);
        // A static reset, done before the list is attached so that earlier state is not shown.
        DynamicAdapter.reset();
        adapter.setListView(listView);
        adapter.setRefreshListener(this);
        
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled; only pull-to-refresh is available until the adapter enables
        // it.
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new ItemClickListener(this));
        registerListener(this);
        // The first page comes through the same path as a manual pull.
        onRefresh();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Gives the adapter a chance to free its resources when the screen goes away.
            adapter.release();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Registered again in onResume, so errors are delivered only while visible.
        eventRegistry.unregisterEvent(this, "com.cyvaza.date.http.ConnectionError");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        eventRegistry.registerEvent(this, "com.cyvaza.date.http.ConnectionError");
    }

}
