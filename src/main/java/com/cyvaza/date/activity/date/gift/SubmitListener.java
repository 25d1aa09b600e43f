/*
 * Handles the result of posting a comment through the Cyan SDK. On success it reloads comments,
 * closes the input, flags DateListFragment to refresh comments, and reports the review with giftId
 * and referId. On failure it toasts the SDK error message.
 */
package com.cyvaza.date.activity.date.gift;

import android.widget.Toast;

import com.cyvaza.date.activity.date.home.DateListFragment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

class SubmitListener implements CyanRequestListener {

    GiftBookDetail detail;

    SubmitListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    public void onSubmitted(SubmitResp resp) {
        detail.loadComments();
        detail.hideCommentInput();

        //comment refresh
        if (!DateListFragment.needsCommentRefresh) {
            DateListFragment.needsCommentRefresh = true;
        }
        // referId is whatever CommentItemClickListener last stored. It keeps its earlier value
        // when no comment was tapped.
        detail.giftRequester.pushDateReview("1", detail.giftId, detail.referId);
    }

    @Override
    public void onRequestFailed(CyanException exception) {
        Toast.makeText(detail, exception.error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSucceeded(Object arg0) {
        onSubmitted((SubmitResp) arg0);
    }

}
