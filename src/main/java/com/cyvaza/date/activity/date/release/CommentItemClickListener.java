/*
 * Turns a tap on a comment row into a reply: it records on the detail screen which comment and
 * author are being answered, then opens the comment input with a reply hint naming that author.
 */
package com.cyvaza.date.activity.date.release;

import android.view.View;
import android.widget.AdapterView;

import com.sohu.cyan.android.sdk.entity.Comment;

class CommentItemClickListener implements AdapterView.OnItemClickListener {

    final DateDetail detail;

    CommentItemClickListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {

        Comment comment = (Comment) adapterView.getItemAtPosition(i);
        // A null item leaves the earlier reply state untouched.
        if (comment != null) {
            this.detail.replyToCommentId = comment.comment_id;
            this.detail.replyContent = comment.passport.nickname;
            this.detail.commentInput.setHint("回复 " + this.detail.replyContent + ":");
            this.detail.showCommentInput(this.detail.commentInput);
            // SubmitCommentListener later passes this author id to sendReviewPush.
            this.detail.extraTag = comment.passport.isv_refer_id;
        }

    }

}
