/*
 * Shows the account or recharge page in a WebView and runs in-app payment from it. On create it
 * builds a page URL from http_config.xml, the user's hash and the launch intent's orderId, then
 * loads it; a null orderId selects the account page. Page script calls the Pay bridge named
 * "sdkpay" to start a payment, and the result returns through onPayFinished, which posts to the
 * handler so the page loads payResponseUrl. PayDateWebViewClient watches navigation for result
 * URLs and sets paySuccess. finishWithResult returns that flag with code 1001.
 */
package com.cyvaza.date.activity.date.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.http.ServerConfig;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayDateWeb extends BaseActivity implements android.view.View.OnClickListener, View.OnTouchListener, PayCallback {

	/**
	 * Account manager; the current user's hash goes into page URLs, and its userType decides
	 * whether finishButton shows.
	 */
	UserManager userSession;

	WebView payWebView;
	ProgressBar progressBar;

	private Button backButton;
	Button finishButton;
	private RelativeLayout titleBackLayout;

	private TextView titleText;
	View loadingView;

	private WebSettings webSettings = null;

	/**
	 * Set by the web view client from result URLs and returned to the caller by finishWithResult.
	 */
	boolean paySuccess;

	LogSink logger = LoggerFactory.getLogger(getClass());

	private ActivityStack eventRegistry = ActivityStack.getInstance(this);

	private String testBaseUrl = "http://10.240.140.118:8080/date/datepage/";
	// 支付页面在 http_config 的 server 上 (见 pageBaseUrl)
	private String baseUrl;

	String alipayHost = "wappaygw.alipay.com";

	/**
	 * Path fragments appended to baseUrl; each ends in '?' so the query string follows directly.
	 */
	private String rechargePath = "rechargeview?";
	private String accountPath = "myaccount?";

	String payResponseUrl;// 支付成功后返回服务器的URL

	private Context context;

	/**
	 * Read from the launch intent; null means the account page, and the value also decides where
	 * finishButton leads.
	 */
	String orderId = null;
	private boolean manyOrderPay = false;

	protected boolean clickable = true;// 按钮是否能点击
	// 返回按钮 下步按钮 刷新按钮和对应的点击和触摸区域
	protected ImageButton goBackButton;
	protected ImageButton goToButton;
	protected ImageButton refreshButton;

	protected LinearLayout goBackLayout;
	protected LinearLayout goToLayout;
	protected LinearLayout refreshLayout;
	/**
	 * Position of the last ACTION_DOWN, compared on ACTION_MOVE to tell a tap from a drag.
	 */
	protected float touchDownX;
	protected float touchDownY;

	/**
	 * Each navigation control is a layout plus an image button, and both ids map to the same
	 * button so either one highlights it. The action runs on ACTION_UP only if clickable is still
	 * true. Returning true consumes the whole gesture.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) {
		// 获取对应点击事件和触摸点击
		ImageButton imageView = null;
		switch (v.getId()) {
			case R.id.goBack:
			case R.id.iv_goBack:
				imageView = goBackButton;
				break;
			case R.id.goTo:
			case R.id.iv_goTo:
				imageView = goToButton;
				break;
			case R.id.refresh:
			case R.id.iv_refresh:
				imageView = refreshButton;
				break;
			default:
				break;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				imageView.setSelected(true);
				break;
			case MotionEvent.ACTION_UP:
				if (clickable) {
					switch (v.getId()) {
						case R.id.goBack:
						case R.id.iv_goBack:
							// Back steps through web history first and closes the screen,
							// reporting paySuccess, only when there is none.
							if (payWebView.canGoBack()) {
								payWebView.goBack();
							} else {
								finishWithResult();
							}
							break;
						case R.id.goTo:
						case R.id.iv_goTo:
							if (payWebView.canGoForward()) {
								payWebView.goForward();
							}
							break;
						case R.id.refresh:
						case R.id.iv_refresh:
							payWebView.reload();
							break;
						default:
							break;
					}
				}
				imageView.setSelected(false);// 手抬起取消获取的焦点背景
				// Reset on every release so the next gesture starts as a tap.
				clickable = true;
				break;
			case MotionEvent.ACTION_MOVE: // 对移动进行距离判断
				float touchX = event.getX();
				float touchY = event.getY();
				// Example: a press at (100,100) that moves to (115,125) has moved 25 in y, which
				// is over 20, so the release does nothing.
				if ((Math.abs(touchX - touchDownX) > 20) || (Math.abs(touchY - touchDownY) > 20))
					clickable = false;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Message 0 makes this handler load payResponseUrl into the WebView.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new PayDateWebHandler(this);

	/**
	 * Example: a null orderId gives baseUrl +
	 * "myaccount?hash=H&client=android&from=C&subfrom=C&ver=V&plat=Android". An orderId A1 with
	 * manyOrderPay gives "rechargeview?hash=H&orderId=A1&manyOrderPay=true" followed by the same
	 * tail. Both from and subfrom carry the channel id.
	 */
	private String showTypeOneTip(String orderId) {
		// 拼接账户页或充值页的地址
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);

		if (orderId == null) {
			sb.append(accountPath);
			sb.append("hash=").append(userSession.getCurrentUser().hash);
		} else {
			sb.append(rechargePath);
			sb.append("hash=").append(userSession.getCurrentUser().hash);

			sb.append("&orderId=").append(orderId);

			if (manyOrderPay) {
				sb.append("&manyOrderPay=").append("true");
			}
		}
		sb.append("&client=").append("android");

		sb.append("&from=").append(ServiceManager.getInstance(context).getChannelId());
		sb.append("&subfrom=").append(ServiceManager.getInstance(context).getChannelId());
		sb.append("&ver=").append(CommonUtils2.getAppVersionName(this));
		sb.append("&plat=").append("Android");

		return sb.toString();
	}

	static String pageBaseUrl(Context context) {
		ServerConfig config = new ServerConfig();
		try {
			config.loadConfig(context, "http_config.xml");
		} catch (Exception e) {
			LoggerFactory.getLogger(PayDateWeb.class).error("http_config.xml could not be read", e);
		}
		return "http://" + config.serverAddress + ":" + config.serverPort + "/datepage/";
	}

	void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("paySuc", paySuccess);
		setResult(1001, intent);
		finish();
	}

	/**
	 * Only payFrom 1 is handled: code 0 posts message 0 so the handler loads payResponseUrl, 6002
	 * shows the network-error toast, and any other code shows the failure toast.
	 */
	@Override public void onPayFinished(int code, int payFrom) {

		switch (payFrom) {

			case 1:// 支付宝支付
				if (code == 0) {// 跳转到H5页面显示支付成功后返回的信息
					handler.sendEmptyMessage(0);
				} else if (code == 6002) {
					ToastUtils.showToast(PayDateWeb.this, R.drawable.icon_tip_toast_net_error,
							getResources().getString(R.string.tip_toast_net_error));
				} else {
					Toast.makeText(PayDateWeb.this, R.string.zhifushibai, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}

	}

	@Override protected void initView() {

		titleText = (TextView) findViewById(R.id.text_title);
		backButton = (Button) findViewById(R.id.button_back);
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);

		finishButton = (Button) findViewById(R.id.button_finish);

		loadingView = findViewById(R.id.view_loading);
		progressBar = (ProgressBar) loadingView.findViewById(R.id.about_dialog_webview_progress);

		payWebView = (WebView) findViewById(R.id.view_pay);
		webSettings = payWebView.getSettings();

		payWebView.setScrollBarStyle(0);
		payWebView.setClickable(false);
		// Page script can call the methods of Pay that carry @JavascriptInterface as sdkpay.
		payWebView.addJavascriptInterface(new Pay(), "sdkpay");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = dm.widthPixels;
		// 基于480的宽度计算出当前机型适配百分比
		float scale = mWidth / 480.0F * 100.0F;
		payWebView.setInitialScale((int) scale);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 获取布局和按钮
		goBackLayout = (LinearLayout) findViewById(R.id.goBack);
		goToLayout = (LinearLayout) findViewById(R.id.goTo);
		refreshLayout = (LinearLayout) findViewById(R.id.refresh);
		goBackButton = (ImageButton) findViewById(R.id.iv_goBack);
		goToButton = (ImageButton) findViewById(R.id.iv_goTo);
		refreshButton = (ImageButton) findViewById(R.id.iv_refresh);
	}

	@Override protected void initListener() {

		backButton.setOnClickListener(this);
		titleBackLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		payWebView.setWebViewClient(new PayDateWebViewClient(this));

		payWebView.setWebChromeClient(new PayDateWebChromeClient(this));

		// Both the layout and the image button of each control get the listener so the whole area
		// responds.
		goBackLayout.setOnTouchListener(this);
		goBackButton.setOnTouchListener(this);
		goToLayout.setOnTouchListener(this);
		goToButton.setOnTouchListener(this);
		refreshLayout.setOnTouchListener(this);
		refreshButton.setOnTouchListener(this);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// PayResult returns 1001 with the orderId when the payment was not completed; the recharge
		// URL is rebuilt from it so the user can pay again.
		if (resultCode == 1001) {
			String url = showTypeOneTip(data.getStringExtra("orderId"));
			payWebView.loadUrl(url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onBackPressed() {

		if (payWebView.canGoBack()) {
			payWebView.goBack();
		} else {
			finishWithResult();
		}
	}

	/**
	 * Unlike the back key, the title back button closes without setting a result. With an order,
	 * finishButton opens PayResult for request 1001, whose answer onActivityResult handles.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_bt_back:
			case R.id.button_back:
				finish();
				break;
			case R.id.button_finish:
				if (orderId == null) {
					Intent intent1 = new Intent(this, RetrieveMoney.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					Intent intent2 = new Intent(this, PayResult.class);
					intent2.putExtra("orderId", orderId);
					startActivityForResult(intent2, 1001);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_pay);
		eventRegistry.push(this);

		// context and baseUrl must be set before showTypeOneTip, which reads both; initView and
		// initListener must run before loadUrl so the bridge and clients are in place.
		context = this;
		baseUrl = pageBaseUrl(context);

		userSession = ServiceManager.getInstance(context).getAccountManager();

		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");

		manyOrderPay = intent.getBooleanExtra("manyOrderPay", false);

		initView();
		initListener();

		String url = showTypeOneTip(orderId);
		if (orderId == null) {
			titleText.setText(R.string.center_owner_account);
			// For users of type 0, the account page shows finishButton as the retrieve-money
			// button.
			if (0 == userSession.getCurrentUser().userType) {
				finishButton.setText(R.string.pay_retrieve_money);
				finishButton.setVisibility(View.VISIBLE);
			}
		}

		logger.debug(" " + url);
		payWebView.loadUrl(url);
	}

	@Override protected void onDestroy() {
		eventRegistry.remove(this);

		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
	}

	/**
	 * Page script calls these bridge methods on a WebView thread, not the main thread.
	 */
	class Pay {

		/**
		 * Answers the page's question of which payment SDKs this app can use.
		 */
		@JavascriptInterface public boolean check_AliSDK() {
			logger.debug("check_AliSDK true");
			return true;
		}

		@JavascriptInterface public boolean check_WxSDK() {
			logger.debug("check_WxSDK true");
			return false;
		}

		/**
		 * resUrl is URL-decoded into payResponseUrl, which the handler loads after a successful
		 * payment. A payment starts only when that URL is non-empty and payType is 1; PayManager
		 * then gets orderInfo with this activity as its callback.
		 */
		@JavascriptInterface public void onClick_pay(String orderInfo, int payType, String resUrl) {

			try {
				// 获得编码后的支付成功访问的url,返回给服务端
				payResponseUrl = URLDecoder.decode(resUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (!StringUtils.isEmpty(payResponseUrl)) {

				switch (payType) {

					case 1:
						PayManager.getInstance(context, PayDateWeb.this).pay(orderInfo);
						break;
					default:
						break;
				}

				logger.debug(" orderInfo::---> " + orderInfo);
				logger.debug(" resPonseUrl::---> " + payResponseUrl);

			}
		}
	}
}
