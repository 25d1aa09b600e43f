/*
 * Shows the comment count returned for a topic as "N条评论" on the detail activity, reaching it
 * through the topic listener that created this listener.
 */
package com.cyvaza.date.activity.center;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

class TopicCountListener implements CyanRequestListener<TopicCountResp> {
	final TopicLoadListener topicListener;

	TopicCountListener(TopicLoadListener topicListener) {
		this.topicListener = topicListener;
	}

	public void onCountLoaded(TopicCountResp resp) {
		// A negative count leaves the text as it was; zero shows "0条评论".
		if (resp.count >= 0) {
			this.topicListener.activity.commentCountView.setText(resp.count + "条评论");
		}
	}

	/**
	 * Failures are ignored, so the previous count text stays.
	 */
	@Override
	public void onRequestFailed(CyanException exception) {
	}

	@Override
	public void onRequestSucceeded(TopicCountResp data) {
		onCountLoaded(data);
	}
}
