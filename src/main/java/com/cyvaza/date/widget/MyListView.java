/*
 * Touch moves go through onTouchEvent, which grows the header by a third of the finger's downward
 * travel. On release the list either enters refresh or collapses the header. isRefreshing blocks
 * further pulls until onRefreshComplete resets the header.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-down-to-refresh through XListViewHeader (first row, so positions are offset
 * by 1). The owner reports the first visible row through setFirstItemIndex from its scroll
 * listener; a pull only starts while that row is 0. Refresh needs a listener.
 */
public class MyListView extends ListView {

	/**
	 * Finger travel is divided by this to get the header height.
	 */
	private static final int RATIO = 3;
	private XListViewHeader headView;
	private int firstItemIndex;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;
	private boolean isRefreshing;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new XListViewHeader(context);
		// The header row can't be selected or clicked.
		addHeaderView(headView, null, false);
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The owner calls this after its refresh work, which lets gestures start pulls again.
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headView.setState(0);
		headView.setVisiableHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or during a refresh, touches go straight to the normal list handling.
		if (refreshListener != null && !isRefreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press while the list is scrolled down starts no pull.
					startY = firstItemIndex == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// A pull may begin mid-gesture once the list has scrolled back to row 0.
					if (startY == -1 && firstItemIndex == 0) {
						startY = ev.getY();
					}
					if (startY != -1) {
						// A 300 px drag gives a 100 px header. An upward drag gives a negative
						// value.
						int pull = (int) ((ev.getY() - startY) / RATIO);
						headView.setVisiableHeight(pull);
						// State 1 is set once the header reaches its full content height, and 0
						// below it.
						headView.setState(pull >= headView.contentHeight ? 1 : 0);
						if (pull > 0) {
							// Keeps the header row at the top while it grows.
							setSelection(0);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Refresh starts only if the header reached full height when the finger lifted
					// or the gesture was cancelled.
					if (startY != -1 && headView.getVisiableHeight() >= headView.contentHeight) {
						// 松开刷新: header 停在完整高度直到 onRefreshComplete
						isRefreshing = true;
						headView.setVisiableHeight(headView.contentHeight);
						headView.setState(2);
						refreshListener.onRefresh();
					} else {
						headView.setVisiableHeight(0);
						headView.setState(0);
					}
					// Clears tracking so the next gesture starts fresh.
					startY = -1;
					break;
			}
		}
		// The list's own handling always runs as well, so ordinary scrolling still works.
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
