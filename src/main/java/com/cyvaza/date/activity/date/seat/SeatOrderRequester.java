/*
 * Sends the seat-locking, date-creation and payment requests of the seat flow as form-encoded
 * POSTs through the shared HTTP engine, keeping each returned token in its own field. onReponse
 * matches a reply's sender against those tokens, clears the matched one and forwards the raw reply
 * text to the handler given by setHandler, under a code for each request kind. Callers must set
 * the handler, and the ids and mobile that a request reads, before issuing it.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;

import java.lang.ref.WeakReference;

public class SeatOrderRequester implements ResponseListener {

	protected Context context;
	protected Handler handler;
	protected UserManager dataService;
	protected HttpEngine requester;
	/**
	 * Held weakly so that the requester does not keep the activity alive. While no activity is
	 * bound, every response is delivered.
	 */
	private WeakReference<Activity> activityRef;

	protected String activeId;
	protected String storeId;
	protected String jsonMemo;
	/**
	 * These are the tokens returned by uploadFile, compared against the sender in onReponse. Each
	 * is reset to null once its reply is handled, so a later reply with the same sender no longer
	 * matches.
	 */
	protected Object lockSeatRequest;
	protected Object createDateRequest;
	protected Object unlockSeatRequest;
	protected Object unusedRequest;
	protected String selfAutoOrderId;
	protected String mobile;
	protected Object payOrderRequest;
	protected Object payRequest;
	protected Object queryRequest;
	protected Object fetchRequest;

	protected LogSink logger = LoggerFactory.getLogger(getClass());

	public SeatOrderRequester(Context context) {
		this.context = context;
		requester = ServiceManager.getInstance(context).getHttpRequester();
		dataService = ServiceManager.getInstance(context).getAccountManager();
	}

	/**
	 * Reads the activeId, storeId and jsonMemo set beforehand; a field that is still unset is
	 * appended as the text null.
	 */
	public void lockSeat() {
		StringBuilder content = new StringBuilder();
		content.append("active_id=").append(activeId);
		content.append("&store_id=").append(storeId);
		content.append("&jsonMemo=").append(jsonMemo);
		String[] params = new String[] {"film_lockfilmseat?", content.toString()};
		lockSeatRequest = requester.uploadFile(this, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}

	public void bindActivity(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	/**
	 * The first argument goes out as p_active_id and the second as orderType, together with the
	 * stored mobile.
	 */
	public void pay(String orderId, String payMoney) {
		StringBuilder content = new StringBuilder();
		content.append("p_active_id=").append(orderId);
		content.append("&orderType=").append(payMoney);
		content.append("&mobile=").append(mobile);
		String[] params = new String[] {"usercenter_apipay?", content.toString()};
		
		payRequest = requester.uploadFile(this, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}

	/**
	 * orderId is sent as json_info, orderType as date_main_type and payMoney as date_sub_type.
	 */
	public void createDate(String orderId, String orderType, String payMoney) {
		StringBuilder content = new StringBuilder();
		content.append("active_id=").append(activeId);
		content.append("&date_main_type=").append(orderType);
		content.append("&date_sub_type=").append(payMoney);
		content.append("&json_info=").append(orderId);
		String[] params = new String[] {"createselectmovedate?", content.toString()};
		
		createDateRequest = requester.uploadFile(this, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}

	/**
	 * Reads the activeId, storeId and selfAutoOrderId set beforehand.
	 */
	public void unlockSeat() {
		StringBuilder content = new StringBuilder();
		content.append("active_id=").append(activeId);
		content.append("&store_id=").append(storeId);
		content.append("&selfAutoOrderID=").append(selfAutoOrderId);
		String[] params = new String[] {"film_unlockfilmseat?", content.toString()};

		unlockSeatRequest = requester.uploadFile(this, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setJsonMemo(String jsonMemo) {
		this.jsonMemo = jsonMemo;
	}

	public void setSelfAutoOrderId(String selfAutoOrderId) {
		this.selfAutoOrderId = selfAutoOrderId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * The stored mobile is sent with the order id, so setMobile must run first or the text null is
	 * sent.
	 */
	public void payOrder(String orderId) {
		StringBuilder content = new StringBuilder();
		content.append("orderid=").append(orderId);
		content.append("&mobile=").append(mobile);
		String[] params = new String[] {"paymemberorder?", content.toString()};

		payOrderRequest = requester.uploadFile(this, params, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}

	@Override
	public void onReponse(Object sender, String data) {
		// Responses are dropped once the bound activity is gone or finishing
		if (activityRef == null || (activityRef.get() != null && !activityRef.get().isFinishing())) {
			// Codes sent: 11 for createDate, lock and unusedRequest replies; 21 for both payment
			// calls; 52 for unlock; 32 for queryRequest; 15 for fetchRequest. The handler must
			// already be set, or this line throws NullPointerException.
			Message msg = handler.obtainMessage();
			if (createDateRequest != null && sender.equals(createDateRequest)) {
				msg.what = 11;
				msg.obj = data;
				createDateRequest = null;
			} else if (unusedRequest != null && sender.equals(unusedRequest)) {
				msg.what = 11;
				msg.obj = data;
				unusedRequest = null;
			} else if (payOrderRequest != null && sender.equals(payOrderRequest)) {
				msg.what = 21;
				msg.obj = data;
				payOrderRequest = null;
			} else if (payRequest != null && payRequest.equals(sender)) {
				msg.what = 21;
				msg.obj = data;
				payRequest = null;
			} else if (lockSeatRequest != null && lockSeatRequest.equals(sender)) {
				msg.what = 11;
				msg.obj = data;
				lockSeatRequest = null;
			} else if (unlockSeatRequest != null && unlockSeatRequest.equals(sender)) {
				msg.what = 52;
				msg.obj = data;
				unlockSeatRequest = null;
			} else if (queryRequest != null && queryRequest.equals(sender)) {
				msg.what = 32;
				msg.obj = data;
				queryRequest = null;
			} else if (fetchRequest != null && fetchRequest.equals(sender)) {
				msg.what = 15;
				msg.obj = data;
				fetchRequest = null;
			}

			// The message is sent even when no token matched, with what left at its default 0.
			handler.sendMessage(msg);
		}
	}

}
