/*
 * Activity that shows a web page in a WebView, with back, forward and refresh controls and a
 * result telling the caller whether a payment succeeded. onCreate reads source and url from the
 * intent. When the url points at one of the configured servers and has no hash yet, it appends the
 * current user's hash, then builds views and listeners before loading. AdWebViewClient sets
 * paySuccess from navigated urls, and finishWithResult returns it with result code 1001. A touch
 * on a toolbar button counts as a click only if the finger stays within 20 pixels of where it went
 * down.
 */
package com.cyvaza.date.activity.commendation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.http.ServerConfig;
import com.cyvaza.date.utils.ToastUtils;

public class AdWeb extends BaseActivity
  implements View.OnClickListener, View.OnTouchListener
{
  protected ImageView backButton;
  protected ProgressBar progressBar;
  protected WebView webView;
  protected Context context;
  protected LogSink logger = LoggerFactory.getLogger(getClass());
  protected ActivityStack manager;
  protected View loadingView;
  /**
   * Stays -1 until onCreate reads the "source" extra; initView picks the title from it, so it must
   * be read before initView runs.
   */
  private int source;
  protected float touchDownX;
  protected float touchDownY;
  protected WebSettings webSettings;
  protected LinearLayout goBackLayout;
  protected LinearLayout goToLayout;
  protected LinearLayout refreshLayout;
  protected ImageButton goBackButton;
  protected ImageButton goToButton;
  protected ImageButton refreshButton;
  /**
   * Cleared by ACTION_MOVE once the finger travels more than 20 pixels on either axis, and reset
   * to true at every ACTION_UP, so each gesture starts clickable.
   */
  protected boolean clickable = true;
  /**
   * Set by AdWebViewClient from payment-result urls and returned to the caller as the "paySuc"
   * extra; stays false unless such a url is seen.
   */
  protected boolean paySuccess = false;

  public AdWeb()
  {
    // The same stack gets this activity pushed in onCreate and removed in onDestroy.
    this.manager = ActivityStack.getInstance(this);

    this.source = -1;
  }

  @Override
  protected void initView()
  {
    this.backButton = ((ImageView)findViewById(R.id.button_back));
    // Only -1 and the source codes 131000 and 156000 set a title here; any other source leaves the
    // layout's title text unchanged.
    if (this.source == -1) {
      ((TextView)findViewById(R.id.text_title)).setText("活动");
    }
    else if ((this.source == 131000) || (this.source == 156000)) {
      ((TextView)findViewById(R.id.text_title)).setText("商品详情");
    }

    findViewById(R.id.button_do).setVisibility(View.GONE);
    this.loadingView = findViewById(R.id.view_loading);
    this.progressBar = ((ProgressBar)this.loadingView.findViewById(R.id.about_dialog_webview_progress));
    this.webView = ((WebView)findViewById(R.id.view_pay));

    this.webView.setScrollBarStyle(0);
    this.webSettings = this.webView.getSettings();
    this.webSettings.setAllowFileAccess(true);
    this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    this.webSettings.setJavaScriptEnabled(true);
    this.webSettings.setBuiltInZoomControls(true);
    this.webSettings.setSupportZoom(true);
    this.webSettings.setDisplayZoomControls(true);
    this.webSettings.setUseWideViewPort(true);
    this.webSettings.setLoadWithOverviewMode(true);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int wi = (int)(dm.widthPixels / 480.0F * 100.0F);
    this.webView.setInitialScale(25);
    WebSettings.ZoomDensity des = WebSettings.ZoomDensity.MEDIUM;
    // Maps screen density to a default zoom: 160 dpi gives MEDIUM, 120 gives CLOSE, 240 gives FAR;
    // any other density keeps MEDIUM.
    switch (getResources().getDisplayMetrics().densityDpi) {
    case 160:
      des = WebSettings.ZoomDensity.MEDIUM;
      break;
    case 120:
      des = WebSettings.ZoomDensity.CLOSE;
      break;
    case 240:
      des = WebSettings.ZoomDensity.FAR;
    }

    this.webSettings.setDefaultZoom(des);

    this.goBackLayout = ((LinearLayout)findViewById(R.id.goBack));
    this.goToLayout = ((LinearLayout)findViewById(R.id.goTo));
    this.refreshLayout = ((LinearLayout)findViewById(R.id.refresh));
    this.goBackButton = ((ImageButton)findViewById(R.id.iv_goBack));
    this.goToButton = ((ImageButton)findViewById(R.id.iv_goTo));
    this.refreshButton = ((ImageButton)findViewById(R.id.iv_refresh));
  }

  @Override
  protected void initListener()
  {
    this.webView.setWebViewClient(new AdWebViewClient(this));

    this.webView.setWebChromeClient(new AdWebChromeClient(this));

    this.backButton.setOnClickListener(this);
    findViewById(R.id.rl_bt_back).setOnClickListener(this);
    this.goBackLayout.setOnTouchListener(this);
    this.goBackButton.setOnTouchListener(this);
    this.goToLayout.setOnTouchListener(this);
    this.goToButton.setOnTouchListener(this);
    this.refreshLayout.setOnTouchListener(this);
    this.refreshButton.setOnTouchListener(this);
  }

  /**
   * Reads context, which onCreate assigns, so it can only be called after onCreate; returns false
   * when there is no connectivity service or no active network.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");

    if (cm == null) {
      return false;
    }
    NetworkInfo ni = cm.getActiveNetworkInfo();
    return (ni != null) && (ni.isAvailable());
  }

  /**
   * The user's hash goes only to the app's own servers in http_config.xml, never to an outside site.
   */
  private boolean isOwnServer(String url)
  {
    // The config is reloaded on every call; if it cannot be read the answer is false, so no hash
    // is appended.
    ServerConfig config = new ServerConfig();
    try {
      config.loadConfig(this, "http_config.xml");
    } catch (Exception e) {
      this.logger.error("http_config.xml could not be read", e);
      return false;
    }
    String host = Uri.parse(url).getHost();
    return (host != null) && ((host.equals(config.serverAddress)) || (host.equals(config.adServerAddress)));
  }

  public void finishWithResult()
  {
    // The caller gets result code 1001 with paySuccess as it stands at this moment.
    Intent retData = new Intent();
    retData.putExtra("paySuc", this.paySuccess);

    setResult(1001, retData);
    finish();
  }

  @Override
  public void onClick(View v)
  {
    // The back image and its surrounding layout both end the activity with the payment result.
    switch (v.getId()) {
    case R.id.rl_bt_back:
    case R.id.button_back:
      finishWithResult();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_commendation_adweb);
    this.context = this;
    this.manager.push(this);
    Intent fromIntent = getIntent();
    // Read before initView, which chooses the title from source.
    this.source = fromIntent.getIntExtra("source", -1);
    String url = fromIntent.getStringExtra("url");
    // isEmpty is checked first so contains never runs on a null url; the hash is added only when
    // none is present and the host is a configured server.
    if ((!TextUtils.isEmpty(url)) && (!url.contains("hash=")) && (isOwnServer(url)))
    {
      UserManager userService = ServiceManager.getInstance(this.context)
        .getAccountManager();
      StringBuilder sb = new StringBuilder();
      sb.append(url);
      if (Uri.parse(url).getQueryParameterNames().size() > 0)
        sb.append("&hash=").append(userService.getCurrentUser().hash);
      else {
        sb.append("?hash=").append(userService.getCurrentUser().hash);
      }
      url = sb.toString();
    }
    // Views and listeners are set up after the url is built and before loading, since loadUrl
    // needs webView and its clients in place.
    initView();
    initListener();

    // the hash parameter identifies the user, so it is masked in the log
    this.logger.info("Web Url : " + String.valueOf(url).replaceAll("hash=[^&]*", "hash=***"));
    // Without a network the page is not loaded at all; only a toast is shown.
    if (isNetworkAvailable())
      this.webView.loadUrl(url);
    else
      ToastUtils.showToast(this.context, R.drawable.icon_tip_toast_net_error, getString(R.string.tip_toast_net_error));
  }

  @Override
  protected void onDestroy()
  {
    this.manager.remove(this);
    super.onDestroy();
  }

  /**
   * The six toolbar views share this listener, and each layout maps to the same button as its
   * icon; it must only be set on these views, since currentButton is dereferenced below.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    float x = 0.0F;
    float y = 0.0F;
    float move = 0.0F;
    ImageButton currentButton = null;
    switch (v.getId()) {
    case R.id.goBack:
    case R.id.iv_goBack:
      currentButton = this.goBackButton;
      break;
    case R.id.goTo:
    case R.id.iv_goTo:
      currentButton = this.goToButton;
      break;
    case R.id.refresh:
    case R.id.iv_refresh:
      currentButton = this.refreshButton;
      break;
    }
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      this.touchDownX = event.getX();
      this.touchDownY = event.getY();
      // Highlights the button while the finger is down; ACTION_UP clears it whether or not the
      // click fires.
      currentButton.setSelected(true);
      break;
    case MotionEvent.ACTION_UP:
      // Acts only if no move in this gesture went past 20 pixels.
      if (this.clickable) {
        switch (v.getId())
        {
        case R.id.goBack:
        case R.id.iv_goBack:
          // Back walks the page history first and leaves the activity, with its result, only when
          // there is no page to go back to.
          if (this.webView.canGoBack()) {
            this.webView.goBack();
          }
          else
            finishWithResult();

          break;
        case R.id.goTo:
        case R.id.iv_goTo:
          if (this.webView.canGoForward()) {
            this.webView.goForward();
          }

          break;
        case R.id.refresh:
        case R.id.iv_refresh:
          this.webView.reload();
        }
      }
      currentButton.setSelected(false);
      this.clickable = true;
      break;
    case MotionEvent.ACTION_MOVE:
      x = event.getX();
      y = event.getY();
      // Each axis is tested on its own: moving 25 pixels right and 5 down clears clickable through
      // the x check alone.
      move = Math.abs(x - this.touchDownX);
      if (move > 20.0D) {
        this.clickable = false;
      }
      move = Math.abs(y - this.touchDownY);
      if (move > 20.0D) {
        this.clickable = false;
      }
      break;
    }
    // Consuming every event means the views' own onTouchEvent never runs, so no ordinary click
    // listener on them would fire.
    return true;
  }
}
