/*
 * Handles the Cyan topic load for the date detail screen. It stores the topic id, starts a second
 * request for the comment count, and fills the comment adapter with the first batch of comments
 * when there are any. A failure only shows the SDK's error message.
 */
package com.cyvaza.date.activity.date.release;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

class TopicLoadListener implements CyanRequestListener {
    final DateDetail detail;

    TopicLoadListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onRequestFailed(CyanException cyanException) {

        Toast.makeText(this.detail, cyanException.error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSucceeded(Object obj) {

        onTopicLoaded((TopicLoadResp) obj);
    }

    public void onTopicLoaded(TopicLoadResp topicLoadResp) {

        // topicId must be stored before getCommentCount runs, because that call reads it back from
        // the detail screen.
        this.detail.topicId = topicLoadResp.topic_id;

        // The topic is keyed as "m_" plus dateId, so date 42 gives m_42.
        CyanSdk.getInstance(this.detail.context).getCommentCount("m_" + this.detail.dateId, "",
                this.detail.topicId, new TopicCountListener(this));

        // A null or empty list leaves the adapter and its empty state untouched.
        if (topicLoadResp.comments != null && topicLoadResp.comments.size() > 0) {
            this.detail.commentAdapter.setComments(topicLoadResp.comments);
            detail.commentAdapter.setEmpty(false);
            detail.commentAdapter.notifyDataSetChanged();
        }
    }
}
