/*
 * Receives one page of comments from the Cyan SDK for the detail screen. A page with comments is
 * added to the adapter's list. An empty page steps commentPage back and tells the user there is no
 * more data. Success and failure both end the pull-to-refresh.
 */
package com.cyvaza.date.activity.date.release;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;

class CommentsLoadListener implements CyanRequestListener {
    final DateDetail detail;

    CommentsLoadListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    public void onRequestFailed(CyanException cyanException) {
        Toast.makeText(this.detail, cyanException.error_msg, Toast.LENGTH_SHORT).show();
        this.detail.refreshList.onRefreshComplete();
    }

    public void onRequestSucceeded(Object obj) {
        onCommentsLoaded((TopicCommentsResp) obj);
    }

    public void onCommentsLoaded(TopicCommentsResp topicCommentsResp) {
        if (topicCommentsResp.comments == null || topicCommentsResp.comments.size() <= 0) {
            // A null or empty page moves commentPage back by one, so 3 becomes 2.
            this.detail.commentPage--;
            Toast.makeText(this.detail.context, "没有更多数据了", Toast.LENGTH_SHORT).show();
        } else {
            // Comments are appended, not replaced, so earlier pages stay in the list.
            this.detail.commentAdapter.getComments().addAll(topicCommentsResp.comments);
            this.detail.commentAdapter.notifyDataSetChanged();
        }
        this.detail.refreshList.onRefreshComplete();
    }
}
