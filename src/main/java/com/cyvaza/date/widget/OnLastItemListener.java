package com.cyvaza.date.widget;

/**
 * Held by PullToRefreshAdapterViewBase for the last-item check in its onScroll.
 */
public interface OnLastItemListener {
}
