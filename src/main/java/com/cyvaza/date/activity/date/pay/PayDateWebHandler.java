/*
 * Loads the activity's payResponseUrl into its WebView when message 0 arrives, which onPayFinished
 * sends after a successful payment; other codes are ignored.
 */
package com.cyvaza.date.activity.date.pay;

import android.os.Handler;
import android.os.Message;

class PayDateWebHandler extends Handler {

	/**
	 * activity引用
	 */
	final PayDateWeb activity;

	/**
	 * 构造器
	 *
	 * @param activity activity
	 */
	PayDateWebHandler(PayDateWeb activity) {
		super();

		this.activity = activity;
	}

	@Override public void handleMessage(Message msg) {
		switch (msg.what) {

			case 0:// 支付宝支付成功的回到H5页面
				this.activity.payWebView.loadUrl(this.activity.payResponseUrl);
				break;
			default:
				break;
		}

		super.handleMessage(msg);
	}
}
