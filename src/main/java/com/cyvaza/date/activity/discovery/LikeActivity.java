/*
 * Shows the users who liked one dynamic in a pull-to-refresh grid; the dynamic comes from the
 * dynamic_id extra and the title shows the likes_count extra. onCreate pushes the activity onto
 * the activity stack, wires a data-access object to this activity and a LikeHandler, builds the
 * views and listeners, then requests page 1. Pulling down reloads page 1, and pulling up asks for
 * the next page while hasMore is true. loadPage records the mode in isRefreshing and the page in
 * pageIndex before calling the data access.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.report.ErrorReporter;
import com.cyvaza.date.widget.PullToRefreshListener;
import com.cyvaza.date.widget.PullToRefreshGridView;

/**
 * 动态详情-喜欢-喜欢该动态的人Activity
 */
public class LikeActivity extends BaseActivity implements View.OnClickListener,
PullToRefreshListener{
	
	private View backButton;
	private TextView titleText;
	/** 数据处理类 */
	private OwnerDataAccess dataAccess;
	private String dynamicId;
	private int pageIndex = 1;	//加载的页数信息
	private int likesCount = 0;
	
	UserManager userSession;
	
	boolean isRefreshing = false;
	
	boolean hasMore = true;
	
	PullToRefreshGridView refreshGrid;
	private GridView gridView;
	ErrorReporter likeService;
	
	LikeListAdapter likeAdapter;
	
	private void loadPage(boolean isRefresh){
		
		isRefreshing = isRefresh;
		// A refresh resets the page to 1; otherwise the page advances, e.g. after pages 1 and 2 a
		// pull-up requests page 3.
		if(isRefreshing)
			pageIndex = 1;
		else
			pageIndex++;
		
		dataAccess.getDynamicDetailUserLikeList(dynamicId, pageIndex);
	}
	
	/**
	 * Created with the activity and given to the data access in onCreate, before any page is
	 * requested.
	 */
	private Handler uiHandler = new LikeHandler(this);
	
	@Override
	protected void initView() {
		backButton =  findViewById(R.id.rl_bt_back);
		findViewById(R.id.button_do).setVisibility(View.GONE);
		titleText = (TextView)findViewById(R.id.text_title);
		// Must run after onCreate reads likes_count, or the title would show the default 0.
		titleText.setText(String.valueOf(likesCount) + getString(R.string.dynamic_detail_count_text));
		
		refreshGrid = (PullToRefreshGridView) findViewById(R.id.gv_like_people);
		
		refreshGrid.setOnRefreshListener(this);
	
		gridView = refreshGrid.getRefreshableView();

		likeAdapter = new LikeListAdapter(this);
		
		gridView.setAdapter(likeAdapter);
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new LikeItemClickListener(this));
	}
	
	/** 处理点击事件回调方法 */
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		// 标题导航栏左侧返回或关闭按钮
		case R.id.rl_bt_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like);
		// Activity入栈管理
		ActivityStack activityStackManager = ActivityStack.getInstance(getApplication());
		activityStackManager.push(this);		
		
		userSession = ServiceManager.getInstance(this).getAccountManager();
		likeService = ServiceManager.getInstance(
				getApplicationContext()).getErrorReporter();

		dataAccess = new OwnerDataAccess(this);
		dataAccess.setActivity(this);
		dataAccess.setUiHandler(uiHandler);
		
		Intent intent = getIntent();
		dynamicId = intent.getStringExtra("dynamic_id");
		likesCount = intent.getIntExtra("likes_count", 0);
		
		// The views must exist before initListener attaches to them and before the first page is
		// requested.
		initView();
		initListener();
		loadPage(true);
	}
	@Override
	public void onRefresh() {
		
		int mode = refreshGrid.getPullDirection();
		
		// Direction 1 reloads the first page and 2 loads the next one; any other value is ignored.
		if(mode == 1){
			loadPage(true);
		}else if(mode == 2){
			if(hasMore)
				loadPage(false);
			else {
				Toast.makeText(this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
				// Ends the pull indicator, because no request is made that could end it.
				refreshGrid.onRefreshComplete();
			}
		}
		
	}

}
