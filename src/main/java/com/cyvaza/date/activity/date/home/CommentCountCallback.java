/*
 * Receives a comment-count reply from the Cyan SDK for one list cell. It stores the count on that
 * cell and has the fragment's adapter redraw. A failed request leaves the cell's old count
 * unchanged.
 */
package com.cyvaza.date.activity.date.home;

import com.cyvaza.date.activity.date.DateCell;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

class CommentCountCallback implements CyanRequestListener {
	final DateListFragment fragment;
	final DateCell cell;

	CommentCountCallback(DateListFragment fragment, DateCell cell) {
		this.fragment = fragment;
		this.cell = cell;
	}

	public void applyCommentCount(final TopicCountResp rs) {
		cell.commentCount = rs.count;
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFailed(CyanException e) {

	}

	@Override
	public void onRequestSucceeded(Object response) {
		// The cast expects a TopicCountResp; a response of any other type would throw
		// ClassCastException here.
		applyCommentCount((TopicCountResp) response);
	}
}
