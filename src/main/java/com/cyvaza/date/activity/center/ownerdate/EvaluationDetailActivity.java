/*
 * Shows one evaluation together with the goods it belongs to. onCreate reads the evaluation id
 * from the intent and connects an OwnerDataAccess to uiHandler. It then builds the views and
 * listeners and requests the detail while a waiting dialog shows. bindData fills every view from
 * evaluationBean, so that bean must be set before bindData is called. A connection error that
 * arrives while the activity is resumed is passed to uiHandler as message -1.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.ui.TitleBar;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;

/***
 * 类描述：评价详情页
 */
public class EvaluationDetailActivity extends BaseActivity implements TitleBar.OnClickListener, EventListener {

	// 控件
	private TextView reviewContentView;// 评论内容
	private TextView reviewTimeView;// 评论时间
	private TextView reviewLevelView;// 评论等级
	private TextView goodsNameView;// 商品名称
	private TextView goodsPriceView;// 商品价格
	private ImageView goodsImageView;// 商品图片
	private RelativeLayout goodsDetailLayout;// 商品详情
	private TitleBar titleBar;// 标题栏
	/**
	 * Package-private. This class never assigns a bean to it, only null in onDestroy, so it must
	 * be set elsewhere before bindData runs.
	 */
	DateFinishBean evaluationBean;// 评价对象
	private EventBus netEventRegistry;// 事件

	Context context;
	/**
	 * Filled from the intent extra "ID" in onCreate. It is -1 when the extra is missing.
	 */
	private long evaluationId;// 评价ID
	private OwnerDataAccess dataAccess;

	// 消息处理机制
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new EvaluationDataHandler(this);

	// 加载数据
	private void loadDetail() {
		// Uses the context field, so onCreate has to assign context before calling this method.
		showWaitingDialog(context);
		dataAccess.getEvaluationDetail(evaluationId);
	}

	// 绑定数据
	final void bindData() {
		// A new ImageLoader is built on each bind, from the application object rather than the
		// activity.
		ImageLoader loader = new ImageLoader(getApplication());
		// 评论内容
		if (evaluationBean.isReviewIsDelete()) { // 评价被删除
			// For a deleted review only the content text changes. The level view keeps the text it
			// already had.
			reviewContentView.setText("评价已删除");
		} else { // 评价正常显示
			if (evaluationBean.isSystemReview()) {
				reviewContentView.setText("系统自动好评");
				reviewLevelView.setText("好评");
			} else { 
				reviewContentView.setText(evaluationBean.getReviewContent());
				reviewLevelView.setText(evaluationBean.getStrReviewLevel());
			}
		}
		// 时间
		reviewTimeView.setText(DateUtil.formatTime(evaluationBean.getReviewTime()));
		// 商品图片
		loader.displayImage(goodsImageView,evaluationBean.getGoodsPic());
		// 商品名称
		goodsNameView.setText(evaluationBean.getGoodsName());
		// 商品价格
		goodsPriceView.setText(String.format(
				getString(R.string.date_gift_money), evaluationBean.getGoodsPrice()));
	}

	// 网络连接事件监听
	@Override
	public void onEvent(Object object, String id) {
		// 网络连接错误
		if (id.equals("com.cyvaza.date.http.ConnectionError")) {
			// Only connection errors are forwarded. Other event ids are ignored.
			uiHandler.sendEmptyMessage(-1);
		}
	}

	// 初始化控件
	@Override
	protected void initView() {
		// bind(this) has to come before the title and action setters.
		titleBar = new TitleBar();
		titleBar.bind(this);
		titleBar.hideAction();
		titleBar.setTitle("查看评价");
		reviewContentView=(TextView) findViewById(R.id.date_evaluation_detail_tv_content);
		reviewTimeView=(TextView) findViewById(R.id.date_evaluation_detail_tv_time);
		reviewLevelView=(TextView) findViewById(R.id.date_evaluation_detail_tv_evaluation_levl);
		goodsNameView=(TextView) findViewById(R.id.date_evaluation_detail_goods_name);
		goodsPriceView=(TextView) findViewById(R.id.date_evaluation_detail_goods_price);
		goodsImageView=(ImageView) findViewById(R.id.date_evaluation_detail_goods_img);
		goodsDetailLayout=(RelativeLayout) findViewById(R.id.date_detail_rl_good_detail);
	}

	// 初始化监听事件
	@Override
	protected void initListener() {
		titleBar.setClickListener(this);
		goodsDetailLayout.setOnClickListener(new GoodsDetailClickListener(this));
	}

	// 点击事件处理
	@Override
	public void onClick(View view) {
		// 点击返回按钮
		if (view.getId() == R.id.rl_bt_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_date_evaluation_detail);
		// Assigned before loadDetail, which passes context to showWaitingDialog.
		context=this;
		netEventRegistry = ServiceManager.getInstance(getApplicationContext()).getErrorReporter();
		// A missing extra still leads to a request, made with id -1.
		evaluationId = getIntent().getLongExtra("ID", -1);
		dataAccess = new OwnerDataAccess(this);
		// dataAccess gets the handler and the activity before loadDetail issues the request.
		dataAccess.setUiHandler(uiHandler);
		dataAccess.setActivity(this);
		// initView has to run before initListener. initListener uses titleBar and
		// goodsDetailLayout, which initView creates and looks up.
		initView();
		initListener();
		loadDetail();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this line, any later bindData call would dereference null.
		evaluationBean=null;
	}

	@Override
	protected void onPause() {
		// Paired with onResume. The connection-error listener is registered only while the
		// activity is resumed, so onEvent can fire only during that span.
		super.onPause();
		// 取消网络连接事件监听 
		netEventRegistry.removeListener(this,	"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 监听网络连接事件
		netEventRegistry.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}
}
