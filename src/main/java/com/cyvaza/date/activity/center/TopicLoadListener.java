package com.cyvaza.date.activity.center;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

/**
 * 拉取评论监听，有评论后才回去刷新评论数据
 * 
 * 
 */
class TopicLoadListener implements CyanRequestListener<TopicLoadResp> {
	final PersonDynamicDetailActivity activity;

	TopicLoadListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	public void onTopicLoaded(TopicLoadResp resp) {
		// topic_id is stored first because the count request just below needs it. The count is
		// requested on every load, even when there are no comments.
		this.activity.cyanTopicId = resp.topic_id;
		this.activity.logger.debug("topicId === " + this.activity.cyanTopicId);

		CyanSdk.getInstance(this.activity.context).getCommentCount(String.valueOf(this.activity.dynamicBean.getId()), "", this.activity.cyanTopicId, new TopicCountListener(this));

		// Comments that come with the topic fill the list once, and the adapter is told there is
		// no further page. Failure only shows a toast, and cyanTopicId is left as it was.
		if ((resp.comments != null) && (resp.comments.size() > 0)) {
			this.activity.commentAdapter.appendItems(resp.comments);
			this.activity.commentAdapter.setHasMore(false);
			this.activity.commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestFailed(CyanException exception) {
		Toast.makeText(this.activity.context, exception.error_msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestSucceeded(TopicLoadResp data) {
		onTopicLoaded(data);
	}
}
