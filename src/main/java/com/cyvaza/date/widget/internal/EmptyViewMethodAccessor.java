package com.cyvaza.date.widget.internal;

import android.view.View;

/**
 * Implemented by a refreshable view that wants PullToRefreshAdapterViewBase to hand it the empty
 * view directly instead of calling AbsListView.setEmptyView.
 */
public interface EmptyViewMethodAccessor {
	public void setEmptyViewInternal(View emptyView);
}
