/*
 * Feeds the payment WebView's load progress into the activity's loading bar, and closes JavaScript
 * alerts without showing them.
 */
package com.cyvaza.date.activity.date.pay;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PayDateWebChromeClient extends WebChromeClient {
    /**
	 * activity引用
	 */
	final PayDateWeb activity;

	/**
	 * 构造器
	 * 
	 * @param activity activity
	 */
	PayDateWebChromeClient(PayDateWeb activity) {
		super();

		this.activity = activity;// 初始化activity的引用
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// Confirming and returning true closes each alert at once, so page script never waits on a
		// dialog.
		result.confirm();
		return true;

	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		this.activity.loadingView.setVisibility(View.VISIBLE);
		// The bar is reset to 0 and then raised by progress, so it shows the current percent; the
		// window progress is scaled from 0–100 to 0–10000. The loading view hides only at 100.
		this.activity.progressBar.setProgress(0);
		this.activity.setProgress(progress * 1000);
		this.activity.progressBar.incrementProgressBy(progress);

		if (progress == 100 && this.activity.loadingView.isShown()) {
			this.activity.loadingView.setVisibility(View.GONE);
		}
	}
}
