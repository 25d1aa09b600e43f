/*
 * When a comment row is tapped, prepares GiftBookDetail to reply to it: it stores the parent
 * comment id and the author's nickname and refer id, shows a "回复 name:" hint and opens the comment
 * input.
 */
package com.cyvaza.date.activity.date.gift;

import android.view.View;
import android.widget.AdapterView;

import com.sohu.cyan.android.sdk.entity.Comment;

class CommentItemClickListener implements AdapterView.OnItemClickListener {

    GiftBookDetail detail;

    CommentItemClickListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Comment comment = (Comment) parent.getItemAtPosition(position);
        // A null item leaves the earlier reply state untouched.
        if (comment != null) {
            detail.parentCommentId = comment.comment_id;
            detail.replyToId = comment.passport.nickname;
            detail.commentEditText.setHint("回复 " + detail.replyToId + ":");
            detail.showCommentInput(detail.commentEditText);
            // SubmitListener later passes referId to pushDateReview, so the last tapped comment
            // decides it.
            detail.referId = comment.passport.isv_refer_id;
        }
    }

}
