/*
 * When the comment topic loads, saves topic_id and requests the comment count with a
 * TopicCountListener. If the first comments are not empty, they replace the adapter items and the
 * footer is hidden. Failures are toasted.
 */
package com.cyvaza.date.activity.date.gift;

import android.widget.Toast;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

class TopicLoadListener implements CyanRequestListener {

    GiftBookDetail detail;

    TopicLoadListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    public void onTopicLoaded(TopicLoadResp resp) {
        detail.topicId = resp.topic_id;
        // The count is keyed by the gift id with a "g_" prefix, so giftId 42 asks for "g_42".
        CyanSdk.getInstance(detail.context).getCommentCount(
                "g_" + detail.giftId, "", 0L, new TopicCountListener(this));
        // A null or empty list leaves the adapter's items and footer as they were.
        if (resp.comments != null && resp.comments.size() > 0) {
            detail.commentAdapter.setItems(resp.comments);
            detail.commentAdapter.setShowFooter(false);
            detail.commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailed(CyanException exception) {
        Toast.makeText(detail, exception.error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSucceeded(Object arg0) {
        onTopicLoaded((TopicLoadResp) arg0);
    }

}
