/*
 * Handles the result of posting a comment. A failure shows the SDK's error message. A success
 * reloads the comments, closes the input, marks the date list for a comment refresh and sends a
 * review push.
 */
package com.cyvaza.date.activity.date.release;

import android.widget.Toast;

import com.cyvaza.date.activity.date.home.DateListFragment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

class SubmitCommentListener implements CyanRequestListener {

    final DateDetail detail;

    SubmitCommentListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onRequestFailed(CyanException cyanException) {
        Toast.makeText(this.detail, cyanException.error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSucceeded(Object obj) {
        onSubmitted((SubmitResp) obj);
    }

    public void onSubmitted(SubmitResp submitResp) {
        this.detail.loadComments();
        this.detail.hideCommentInput();

        // needsCommentRefresh is static on DateListFragment, so every instance shares it; here it
        // is only ever set to true.
        if (!DateListFragment.needsCommentRefresh)
            DateListFragment.needsCommentRefresh = true;

        // extraTag holds the replied-to author's isv_refer_id, which CommentItemClickListener
        // sets.
        this.detail.dateRequester.sendReviewPush("0", this.detail.dateId, this.detail.extraTag);

    }
}
