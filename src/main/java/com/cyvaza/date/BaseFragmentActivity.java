/*
 * Gives the app's fragment-hosting activities screen metrics, dialogs, code-driven tips and
 * deep-link replay. It also listens for connection errors through an EventBus obtained from
 * ServiceManager in onCreate. The listener is added under the ConnectionError key in onResume and
 * removed in onPause, so this activity is registered only while resumed. Subclasses must implement
 * initView and initListener, plus the listener callback that EventListener requires.
 */
package com.cyvaza.date;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.date.R;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.entity.UrlJumpUtil;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.widget.dialog.DefriendTipDialog;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragmentActivity extends FragmentActivity implements EventListener {
	public com.cyvaza.date.log.LogSink logger;
	public EventBus connectionMonitor;
	public int screenWidth;
	public int screenHeight;
	public DialogWaiting waitingDialog;
	protected DialogWaiting loadingDialog;

	public BaseFragmentActivity() {
		logger = com.cyvaza.date.log.LoggerFactory.getLogger(getClass());
	}

	private void showTypeOneTip(String s) {
		(new DefriendTipDialog(this, s, 1)).show();
	}

	private void showTypeTwoTip(String s) {
		(new DefriendTipDialog(this, s, 2)).show();
	}

	/**
	 * This is a no-op hook that subclasses may override; nothing here calls it.
	 */
	public void createView() {
	}

	public void showWaitingDialog(Context context) {
		if (waitingDialog == null)
			waitingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		waitingDialog.show();
	}

	public void startActivityForResultFromParent(Intent intent, int i) {
		// Unlike the other start helpers, this sets no transition animation.
		startActivityForResult(intent, i);
	}

	public boolean showTip(int i, String s) {
		boolean flag = false;
		// Codes 2 and 3 show a type-1 tip, code 1 shows a type-2 tip, and any other code returns
		// false without showing anything.
		switch (i) {
		default:
			break;

		case 2: // '\002'
		case 3: // '\003'
			showTypeOneTip(s);
			flag = true;
			break;

		case 1: // '\001'
			showTypeTwoTip(s);
			flag = true;
			break;
		}
		return flag;
	}

	protected abstract void initView();

	/**
	 * Each call builds a new dialog and first dismisses an earlier one that is still showing.
	 */
	public void showLoadingDialog(Context context) {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		loadingDialog = new DialogWaiting(context, R.style.DialogWaiting);
		loadingDialog.setWaitingTextContent(R.string.dialog_submit_waiting);
		loadingDialog.show();
	}

	protected abstract void initListener();

	/**
	 * Dismisses waitingDialog only while it is showing; does nothing if it was never created.
	 */
	public void initData() {
		if (waitingDialog != null && waitingDialog.isShowing())
			waitingDialog.dismiss();
	}

	/**
	 * Dismisses loadingDialog only while it is showing.
	 */
	public void initEvent() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The no-title feature must be requested before super.onCreate, or the request is rejected
		// once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		// connectionMonitor is assigned here, so onResume and onPause depend on onCreate having
		// run first.
		connectionMonitor = ServiceManager.getInstance(getApplicationContext())
				.getErrorReporter();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is removed with the same key string used in onResume; a different string
		// would leave it registered.
		connectionMonitor.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectionMonitor.addListener(this,
				"com.cyvaza.date.http.ConnectionError");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AppFlags.isEnabled && UrlJumpUtil.params != null
				&& UrlJumpUtil.params.size() > 0)
			UrlJumpUtil.startSpecifiedActivityFromUrl(this);
	}
}
