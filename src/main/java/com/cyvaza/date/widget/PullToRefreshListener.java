package com.cyvaza.date.widget;

/**
 * Called by PullToRefreshBase when a pull is released past the loading layout's height.
 */
public interface PullToRefreshListener {
	public void onRefresh();
}
