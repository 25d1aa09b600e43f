/*
 * Gives PullToRefreshBase a ListView and tells it when the list sits at its top or bottom; an
 * empty list is ready for both ends.
 */
package com.cyvaza.date.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The list takes the XML attributes but not the id.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// Clearing the id leaves it only on the outer container, so the same id does not appear
		// twice in the tree.
		listView.setId(View.NO_ID);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// The first row must be position 0 and not reach above the list's top, so a partly
		// scrolled first row blocks the pull.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		int last = list.getLastVisiblePosition();
		// The child index is the position minus the first visible one; the last item must be shown
		// with its bottom inside the list.
		View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
		return last == count - 1 && lastChild != null && lastChild.getBottom() <= list.getHeight();
	}
}
