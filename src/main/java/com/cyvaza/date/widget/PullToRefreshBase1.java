package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshAdapterViewBase under the names its grid callers use: OnRefreshListener and
 * getCurrentMode() (1 pull down = reload, 2 pull up = next page).
 */
public abstract class PullToRefreshBase1 extends PullToRefreshAdapterViewBase {

	public PullToRefreshBase1(Context context) {
		super(context);
	}

	public PullToRefreshBase1(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshBase1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getCurrentMode() {
		return getPullDirection();
	}

	public interface OnRefreshListener extends PullToRefreshListener {
	}
}
