/*
 * Opens another user's profile screen when a comment avatar is tapped, passing that user's id and
 * nickname and marking the viewer as not the owner.
 */
package com.cyvaza.date.activity.date;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.utils.StringUtils;
import com.sohu.cyan.android.sdk.entity.Comment;

class OpenProfileListener implements View.OnClickListener
{
	final Comment comment;

	final CommentAdapter adapter;

	OpenProfileListener(CommentAdapter adapter, Comment comment)
	{
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public void onClick(View v)
	{
		// Does nothing when the commenter has no linked user id or when that id belongs to the
		// current user, so tapping your own avatar opens nothing.
		if (StringUtils.isEmpty(comment.passport.isv_refer_id)) return;
		if (comment.passport.isv_refer_id.equals(adapter.userService.getCurrentUser().userId)) return;
		Intent intent = new Intent(adapter.context, OtherMain.class);
		intent.putExtra("isOwner", false);
		intent.putExtra("uid", comment.passport.isv_refer_id);
		intent.putExtra("nick", comment.passport.nickname);
		adapter.context.startActivity(intent);
	}
}
