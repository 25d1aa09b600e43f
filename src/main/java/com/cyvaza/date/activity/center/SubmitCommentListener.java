/*
 * After a comment is sent, clears the reply target and the input, hides the keyboard and reloads
 * the comment list from scratch. A failure only shows the error message from the comment SDK.
 */
package com.cyvaza.date.activity.center;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

/**
 * 发表评论的监听
 * 
 * 
 */
class SubmitCommentListener implements CyanRequestListener<SubmitResp> {
	final PersonDynamicDetailActivity activity;

	SubmitCommentListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	public void onCommentSubmitted(SubmitResp resp) {
		// The reply target is reset, so the next comment goes out as a top-level one unless a
		// comment row is tapped again.
		this.activity.resetReplyTarget();
		this.activity.messageInput.setText("");
		this.activity.inputMethodManager.hideSoftInputFromWindow(this.activity.messageInput.getWindowToken(), 0);
		// 清空后重新加载第一页评论
		this.activity.commentAdapter.getItems().clear();
		// The items were cleared first, so the reload does not append duplicates of comments
		// already shown.
		this.activity.loadTopicComments();
	}

	@Override
	public void onRequestFailed(CyanException exception) {
		Toast.makeText(this.activity.context, exception.error_msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestSucceeded(SubmitResp data) {
		onCommentSubmitted(data);
	}
}
