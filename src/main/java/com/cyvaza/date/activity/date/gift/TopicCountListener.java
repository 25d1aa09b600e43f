/*
 * Writes the comment count returned by the Cyan SDK into the detail screen's count text as "n条评论".
 * It reaches the screen through the TopicLoadListener that created it. Negative counts and failed
 * requests leave the text unchanged.
 */
package com.cyvaza.date.activity.date.gift;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

class TopicCountListener implements CyanRequestListener {

    TopicLoadListener parentListener;

    TopicCountListener(TopicLoadListener parentListener) {
        this.parentListener = parentListener;
    }

    public void onCountLoaded(TopicCountResp resp) {
        // A count of 0 is still shown, as "0条评论".
        if (resp.count >= 0) {
            parentListener.detail.commentCountText
                    .setText(resp.count + "条评论");
        }
    }

    @Override
    public void onRequestFailed(CyanException exception) {

    }

    @Override
    public void onRequestSucceeded(Object arg0) {
        onCountLoaded((TopicCountResp) arg0);
    }

}
