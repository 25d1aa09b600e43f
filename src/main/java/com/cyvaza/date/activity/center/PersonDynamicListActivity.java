/*
 * Lists one user's dynamics, chosen by the "uid", "isOwner" and "nickname" extras, in a
 * pull-to-refresh list whose loading and paging are done by PersonDynamicAdapter. onCreate builds
 * the views, registers listeners and then refreshes once behind a waiting dialog. Results from the
 * screen opened with request 1001 update or close this list and are passed on to this activity's
 * own caller.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.ownerupdate.PersonDynamicAdapter;
import com.cyvaza.date.widget.XListView;

/**
 * 个人动态列表Activity
 */

public class PersonDynamicListActivity extends BaseActivity implements EventListener, XListView.IXListViewListener {

    private String uid, nickname;
    /** 是否是自己的动态 */
    boolean isOwner;
    private EventBus eventBus;
    XListView listView;
    private PersonDynamicAdapter adapter;
    /**
     * Position of the last opened item, -1 until set; onActivityResult uses it to choose the
     * result code and the row to remove.
     */
    int clickedPosition = -1;

    /**
     * 执行初始加载
     */
    private void loadInitialData() {
        showWaitingDialog(this);
        onRefresh();// 第一次Refresh
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new PersonDynamicListHandler(this);
    Context context;

    @Override
    public void onEvent(Object data, String eventType) {
        if (eventType.equals("com.cyvaza.date.http.ConnectionError")) {
            uiHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.rl_bt_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.button_do).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_title)).setText(nickname + getString(R.string.person_dynamic));
        listView = (XListView) findViewById(R.id.xlv_prifile_loading);
        adapter = new PersonDynamicAdapter(this);
        adapter.setUserId(uid);
        adapter.setRefreshing(isOwner);
        adapter.setListView(listView);
        adapter.setActivity(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initListener() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new PersonDynamicListItemClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == 5001) {
                // Result 5001 schedules message 99999 one second later, and the caller is told of
                // the change only when one of the first three items was opened.
                uiHandler.sendEmptyMessageDelayed(99999, 1000);
                if (clickedPosition < 3 && clickedPosition >= 0) {
                    setResult(5001);
                }
            }
            if (resultCode == 5003) {
                setResult(5001);
                // Result 5003 removes the opened item locally instead of reloading, and reports
                // 5001 to the caller.
                adapter.getDynamicList().remove(clickedPosition);
                adapter.notifyDataSetChanged();
            }
            if (resultCode == 5002) {
                // Result 5002 is passed up and closes this screen too.
                setResult(5002);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finishSlideRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_person_dynamic);
        ActivityStack.getInstance(getApplication()).push(this);
        eventBus = ServiceManager.getInstance(this).getErrorReporter();
        uid = getIntent().getStringExtra("uid");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        nickname = getIntent().getStringExtra("nickname");
        initView();
        initListener();
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance(getApplication()).remove(this);
        if (adapter != null) {
            // The null check covers the case where initView never created the adapter.
            adapter.release();
        }
    }

    @Override
    public void onLoadMore() {
        adapter.loadNextPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    public void onRefresh() {
        // Pull-to-load is turned off before every refresh; nothing in this class turns it back on.
        listView.setPullLoadEnable(false);
        adapter.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

}
