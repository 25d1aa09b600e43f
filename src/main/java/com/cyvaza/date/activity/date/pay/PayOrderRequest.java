/*
 * Sends order requests through the shared HttpEngine and relays each reply to the caller's
 * Handler. The message code names the request: 49 for order status, 58 for the pay order id.
 * Handles returned by uploadFile are kept and compared with equals to tell replies apart.
 * setHandler must be called before any reply arrives.
 */
package com.cyvaza.date.activity.date.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;

import java.lang.ref.WeakReference;

public class PayOrderRequest implements ResponseListener {

	/**
	 * A weak reference, so a finished activity is not kept alive; once it is set, replies are
	 * dropped when it is gone or finishing.
	 */
	private WeakReference<Activity> activityRef;
	private Handler handler;

	private Object payOrderIdRequest;
	private Object orderStatusRequest;
	private Object pendingStatusRequest;
	private Context context;

	/**
	 * Looked up from ServiceManager on each call instead of being cached.
	 */
	private HttpEngine getRequester() {
		return ServiceManager.getInstance(context).getHttpRequester();
	}

	public PayOrderRequest(Context context) {
		this.context = context;
	}

	/**
	 * 设置Activity对象
	 *
	 * @param activity Activity对象
	 */
	public void setActivity(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * 设置调用者的Handler
	 *
	 * @param handler 调用者的Handler对象
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 从服务端请求订单支付状态
	 *
	 * @param perModID 订单号
	 */

	public void requestOrderStatus(String perModID) {
		StringBuilder sb = new StringBuilder();
		sb.append("moid=").append(perModID);

		// Posts "moid=<id>" to the "other_showorderstatus?" path as a data request and keeps the
		// handle for matching the reply.
		this.orderStatusRequest =
				getRequester().uploadFile(this, new String[] { "other_showorderstatus?", sb.toString() },
						"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
						"POST");
	}

	public void requestPayOrderId(String date_id, int date_main_type, String date_sub_type) {

		// Example: date_id 12 with main type 2 gives "date_id=12&date_main_type=2".
		StringBuilder sb = new StringBuilder();
		sb.append("date_id=").append(date_id);
		sb.append("&date_main_type=").append(date_main_type);

		this.payOrderIdRequest =
				getRequester().uploadFile(this,
						new String[] { "getmemberdatePayorderid?", sb.toString() },
						"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL",
						"POST");
	}

	@Override public void onReponse(Object request, String content) {
		// && binds tighter than ||, so the reply goes out when no activity was set, or when the
		// activity still exists and is not finishing.
		if (this.activityRef == null
				|| this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
			final Message message = this.handler.obtainMessage();

			if ((this.pendingStatusRequest != null) && this.pendingStatusRequest.equals(request)) {
				message.what = 33;
				message.obj = content;

				// 置空请求Request，避免重复处理
				this.pendingStatusRequest = null;
			} else if ((this.orderStatusRequest != null) && this.orderStatusRequest.equals(request)) {
				message.what = 49;
				message.obj = content;

				// 置空订单状态请求Request，避免重复处理
				this.orderStatusRequest = null;
			} else if ((this.payOrderIdRequest != null) && this.payOrderIdRequest.equals(request)) {
				message.what = 58;
				message.obj = content;
				this.payOrderIdRequest = null;
			}

			this.handler.sendMessage(message);
		}
	}

}
