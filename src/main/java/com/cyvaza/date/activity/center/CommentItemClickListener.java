/*
 * Turns a tap on a comment row into a reply target: the comment's id, author nickname and author
 * refer id are copied into the detail activity's shared fields, and the input box shows a reply
 * hint.
 */
package com.cyvaza.date.activity.center;

import android.view.View;
import android.widget.AdapterView;

import com.sohu.cyan.android.sdk.entity.Comment;

/**
 * 点击评论后的回复
 * 
 *
 */
class CommentItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final PersonDynamicDetailActivity activity;

	CommentItemClickListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Comment comment = (Comment) adapter.getItemAtPosition(position);
		// A null item leaves the previous reply target and hint unchanged.
		if (comment == null) {
			return;
		}
		this.activity.parentCommentId = comment.comment_id;
		this.activity.replyNickname = comment.passport.nickname;
		this.activity.messageInput.setHint("回复 " + this.activity.replyNickname + ":");
		this.activity.replyReferId = comment.passport.isv_refer_id;
	}
}
