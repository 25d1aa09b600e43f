/*
 * Receives the comment count for a date's topic and shows it in the detail screen's count text as
 * the number followed by the comment suffix. It reaches the detail screen through the
 * TopicLoadListener that started the request. Failures are ignored.
 */
package com.cyvaza.date.activity.date.release;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

class TopicCountListener implements CyanRequestListener {
    final TopicLoadListener parent;

    TopicCountListener(TopicLoadListener topicLoadListener) {
        this.parent = topicLoadListener;
    }

    @Override
    public void onRequestFailed(CyanException cyanException) {
    }

    @Override
    public void onRequestSucceeded(Object obj) {
        onCountLoaded((TopicCountResp) obj);
    }

    public void onCountLoaded(TopicCountResp topicCountResp) {
        // A negative count leaves the text as it was, while 0 is still shown.
        if (topicCountResp.count >= 0) {
            this.parent.detail.commentCountText.setText(topicCountResp.count + "条评论");
        }
    }
}
