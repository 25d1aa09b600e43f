/*
 * Sends seat-map and favourite-toggle requests for one show and forwards each reply to a
 * caller-supplied Handler. The caller sets memberId, showId and the handler before requesting.
 * Each request stores the tag returned by uploadFile, and onReponse matches the reply tag to send
 * message 51 for the seat list or 74 for the collect status. A weakly held, optionally bound
 * Activity lets replies be dropped once it is gone or finishing.
 */
package com.cyvaza.date.activity.date.seat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;

import java.lang.ref.WeakReference;

public class SeatRequester implements ResponseListener {
	protected Context context;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	protected HttpEngine httpClient;
	protected Handler handler;
	protected Object seatRequestTag;
	protected String showId;
	protected String memberId;
	protected Object collectRequestTag;
	/**
	 * A weak reference does not keep the Activity alive after it is released elsewhere.
	 */
	private WeakReference<Activity> activityRef;

	public SeatRequester(Context context) {
		this.context = context;
		httpClient = ServiceManager.getInstance(context).getHttpRequester();
	}

	public void bindActivity(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public void requestSeatList() {
		StringBuilder builder = new StringBuilder();
		// Body is m_a_id=…&show_id=…; unset fields are sent as the text null.
		builder.append("m_a_id=").append(memberId);
		builder.append("&show_id=").append(showId);
		seatRequestTag = httpClient.uploadFile(this, new String[] {
				"showfilmseat?", builder.toString() }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL", "POST");
	}

	/**
	 * Must be set before any reply arrives, because onReponse posts to it unconditionally.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void changeCollectStatus(String productId, String productType,
			boolean collect) {
		StringBuilder builder = new StringBuilder();
		builder.append("shop_id=").append(productId);
		builder.append("&category_id=").append(productType);
		// The boolean is appended as text, so collect true sends isUncollect=true.
		builder.append("&isUncollect=").append(collect);
		collectRequestTag = httpClient.uploadFile(this, new String[] {
				"usercenter/ChangeCollectStatus?", builder.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	@Override
	public void onReponse(Object tag, String result) {
		// Without bindActivity, replies are always delivered; with it, they are dropped once the
		// Activity is collected or finishing.
		if (activityRef != null) {
			Activity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
		}
		// A reply matching neither tag is still sent, with what left at 0.
		Message message = handler.obtainMessage();
		if (seatRequestTag != null && tag.equals(seatRequestTag)) {
			message.what = 51;
			message.obj = result;
		} else if (collectRequestTag != null && collectRequestTag.equals(tag)) {
			message.what = 74;
			message.obj = result;
		}
		handler.sendMessage(message);
	}
}
