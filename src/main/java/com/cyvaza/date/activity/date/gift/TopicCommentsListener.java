/*
 * Handles one further page of topic comments. A non-empty page is appended to the adapter. An
 * empty page steps commentPage back by one and toasts that there is no more data. Success and
 * failure both end the list's pull-to-refresh.
 */
package com.cyvaza.date.activity.date.gift;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;

class TopicCommentsListener implements CyanRequestListener {
    GiftBookDetail detail;

    TopicCommentsListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    public void onCommentsLoaded(TopicCommentsResp resp) {
        if (resp.comments != null && resp.comments.size() > 0) {
            detail.commentAdapter.getItems().addAll(resp.comments);
            detail.commentAdapter.notifyDataSetChanged();
        } else {
            // Stepping back, for example from 3 to 2, leaves the counter on the last page that
            // returned comments.
            detail.commentPage--;
            Toast.makeText(detail.context, "没有更多数据了", Toast.LENGTH_SHORT)
                    .show();
        }
        detail.commentListView.onRefreshComplete();
    }

    @Override
    public void onRequestFailed(CyanException exception) {
        // On failure commentPage is not changed.
        Toast.makeText(detail, exception.error_msg, Toast.LENGTH_SHORT).show();
        detail.commentListView.onRefreshComplete();
    }

    @Override
    public void onRequestSucceeded(Object arg0) {
        onCommentsLoaded((TopicCommentsResp) arg0);
    }

}
