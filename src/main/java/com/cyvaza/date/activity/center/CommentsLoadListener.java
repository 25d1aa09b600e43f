package com.cyvaza.date.activity.center;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;

/**
 * 评论加载监听
 * 
 *
 */
class CommentsLoadListener implements CyanRequestListener<TopicCommentsResp> {
	final PersonDynamicDetailActivity activity;

	CommentsLoadListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * A null or empty page marks the end of comments. page goes back by one because this page
	 * held nothing, and pull-to-load is turned off.
	 */
	public void onCommentsLoaded(TopicCommentsResp resp) {
		if ((resp.comments != null) && (resp.comments.size() > 0)) {
			// Non-empty pages are added to the adapter's existing items rather than replacing
			// them.
			this.activity.commentAdapter.getItems().addAll(resp.comments);
			this.activity.commentAdapter.notifyDataSetChanged();
		} else {
			this.activity.page -= 1;
			Toast.makeText(this.activity.context, "没有更多数据了", Toast.LENGTH_SHORT).show();
			this.activity.listView.setPullLoadEnable(Boolean.valueOf(false));
		}
	}

	@Override
	public void onRequestFailed(CyanException exception) {
		// On failure pull-to-load is also turned off, but page is not stepped back.
		Toast.makeText(this.activity.context, exception.error_msg, Toast.LENGTH_SHORT).show();
		this.activity.listView.setPullLoadEnable(Boolean.valueOf(false));
	}

	@Override
	public void onRequestSucceeded(TopicCommentsResp data) {
		onCommentsLoaded(data);
	}
}
