/*
 * Click listener that does nothing; CommentAdapter puts it on avatars until bindComment replaces
 * it.
 */
package com.cyvaza.date.activity.date;

import android.view.View;

class EmptyClickListener implements View.OnClickListener
{
	final CommentAdapter adapter;

	EmptyClickListener(CommentAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view)
	{
	}
}
