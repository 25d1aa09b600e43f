/*
 * Pull state lives in pulling (which end), refreshing and the container's own scrollY: a negative
 * scroll brings the header into view, a positive one the footer. onInterceptTouchEvent only
 * decides when to take a vertical drag away from the child; onTouchEvent then turns finger travel
 * into scroll, switches the layout's label, and on release either starts a refresh or scrolls
 * back. smoothScrollTo and computeScroll animate those moves with the Scroller. Subclasses supply
 * the child view and the two checks for being at the start or end.
 */
package com.cyvaza.date.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.date.R;
import com.cyvaza.date.widget.internal.LoadingLayout;

/**
 * Pull-to-refresh container: header, refreshable view, footer in a column, the two loading
 * layouts hidden by negative padding. A pull past the header height, released, calls
 * onPullDownToRefresh (from the start) or onPullUpToRefresh (from the end) and keeps the layout
 * shown until onRefreshComplete. The mode says which ends may be pulled (default BOTH).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Scroll is finger travel divided by this, so a 300 px pull shows 150 px.
	 */
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private int loadingHeight;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener2<T> refreshListener;
	private Scroller scroller;
	private int touchSlop;
	private float initialY, lastY, lastX;
	// 0 no pull, 1 from start, 2 from end
	private int pulling;
	/**
	 * While true every touch is consumed here and none reaches the child; only onRefreshComplete
	 * clears it.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, 1, context.getString(R.string.refreshing),
				context.getString(R.string.pull_to_refresh), context.getString(R.string.release_to_refresh));
		footerLayout = new LoadingLayout(context, 2, context.getString(R.string.load_up_refreshing),
				context.getString(R.string.load_up_pull_to_refresh), context.getString(R.string.load_up_release_to_refresh));
		// Called from this constructor, so a subclass's own fields are not yet set when its
		// createRefreshableView runs.
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Measured unbounded to get the header's natural height; the footer is hidden by the same
		// amount.
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		loadingHeight = headerLayout.getMeasuredHeight();
		// Negative padding pushes the header above and the footer below the visible area, so
		// scrolling by loadingHeight reveals one of them.
		setPadding(0, -loadingHeight, 0, -loadingHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		// Only acts during a refresh, so a second call does nothing.
		if (refreshing) {
			refreshing = false;
			headerLayout.reset();
			footerLayout.reset();
			smoothScrollTo(0);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		if (refreshing) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = event.getY();
				lastX = event.getX();
				pulling = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				float dx = Math.abs(event.getX() - lastX);
				// The end is chosen once per gesture and needs a move past the slop that is more
				// vertical than horizontal. lastY is set only on DOWN, so dy is measured from the
				// down point: with slop 8, 10 px down and 3 across with the list at its top gives
				// pulling 1.
				if (pulling == 0 && Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
					if (dy > 0 && mode.canPullStart() && isReadyForPullStart()) {
						pulling = 1;
					} else if (dy < 0 && mode.canPullEnd() && isReadyForPullEnd()) {
						pulling = 2;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = 0;
				break;
		}
		// Returning true takes the rest of the gesture from the child; onTouchEvent then sees the
		// moves with pulling already set.
		return pulling != 0;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		if (refreshing) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = event.getY();
				lastX = event.getX();
				// DOWN is claimed only if some end could be pulled now.
				return mode.canPullStart() && isReadyForPullStart() || mode.canPullEnd() && isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (pulling == 0) {
					float dy = event.getY() - initialY;
					if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
						pulling = 1;
					} else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
						pulling = 2;
					} else {
						return false;
					}
				}
				// A header pull gives only negative scroll and a footer pull only positive, so
				// moving back past the start clamps at 0: initialY 100 and y 340 give -240 / 2 =
				// -120.
				int scroll = pulling == 1 ? Math.round(Math.min(initialY - event.getY(), 0) / FRICTION)
						: Math.round(Math.max(initialY - event.getY(), 0) / FRICTION);
				scrollTo(0, scroll);
				LoadingLayout layout = pulling == 1 ? headerLayout : footerLayout;
				// Needs to be strictly past: with loadingHeight 120, -120 still shows the pull
				// label and -121 the release label.
				if (Math.abs(scroll) > loadingHeight) {
					layout.releaseToRefresh();
				} else {
					layout.pullToRefresh();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling != 0) {
					int from = pulling;
					pulling = 0;
					// A refresh needs a pull past the height and a listener; otherwise the layout
					// springs back. The scroll stops at plus or minus loadingHeight so the layout
					// stays in view while refreshing.
					if (Math.abs(getScrollY()) > loadingHeight && refreshListener != null) {
						refreshing = true;
						(from == 1 ? headerLayout : footerLayout).refreshing();
						smoothScrollTo(from == 1 ? -loadingHeight : loadingHeight);
						if (from == 1) {
							refreshListener.onPullDownToRefresh(this);
						} else {
							refreshListener.onPullUpToRefresh(this);
						}
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void smoothScrollTo(int y) {
		scroller.forceFinished(true);
		// Animates from the current scroll to y over 250 ms, cancelling any move still running.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; postInvalidate keeps calling it until the Scroller is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
