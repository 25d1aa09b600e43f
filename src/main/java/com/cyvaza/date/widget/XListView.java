/*
 * Grows and shrinks the header by changing its visible height. Moves at the top of the list add
 * the finger's travel divided by OFFSET_RADIO, and a release past the header's content height
 * starts a refresh. mPullRefreshing is set on that release and cleared only by stopRefresh, which
 * the owner must call when the refresh ends. Until then the header holds at its content height and
 * no second refresh starts. The springing back is driven by a Scroller that computeScroll reads on
 * each frame.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * XListViewOnlyLoading plus a pull-down-to-refresh header. The header is the list's first row,
 * so list positions are offset by 1. Load-more (footer, startLoadMore, stopLoadMore, netError)
 * comes from XListViewOnlyLoading.
 */
public class XListView extends XListViewOnlyLoading {

	// 下拉时手指移动距离与 header 增长的比例
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Duration in ms of the header's spring back.
	 */
	private static final int SCROLL_DURATION = 400;

	private XListViewHeader mHeaderView;
	private Scroller mHeaderScroller;
	/**
	 * -1 means no touch is being tracked; otherwise it holds the last raw y, so each move adds
	 * only the change since the previous event.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private IXListViewListener mListViewListener;

	public XListView(Context context) {
		super(context);
		initHeader(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		mHeaderScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		// Every constructor adds the header, so it is always list row 0.
		addHeaderView(mHeaderView);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
		super.setXListViewListener(l);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is made invisible. With pull disabled, onTouchEvent no longer grows the
		// header at all.
		mHeaderView.contentView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(0);
			resetHeaderHeight();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.timeView.setText(time);
	}

	/** True while a refresh or a load-more is running. */
	public boolean isLoading() {
		return mPullRefreshing || mPullLoading;
	}

	private void updateHeaderHeight(float delta) {
		// A negative delta shrinks the header, and setVisiableHeight clamps the result at 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// State 1 (ready) once the header is taller than its content, 0 otherwise. While
			// refreshing, the state stays 2.
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.contentHeight ? 1 : 0);
		}
		// Keeping the list at row 0 keeps the growing header in view.
		setSelection(0);
	}

	// 回弹: 刷新中停在 header 高度, 否则收起
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Nothing happens when the header is collapsed, or when it is refreshing and not taller
		// than its content; a partly shown refreshing header stays as it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.contentHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderView.contentHeight : 0;
		// For example, a refreshing header at 150 px with contentHeight 120 scrolls by -30 over
		// 400 ms.
		mHeaderScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame applies the scroller's y as the header height and
		// asks for another frame.
		if (mHeaderScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mHeaderScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen y is used, so deltaY is the change since the last event regardless of
				// how the list has scrolled.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Up, cancel and any other action end tracking.
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (mEnablePullRefresh && !mPullRefreshing
							&& mHeaderView.getVisiableHeight() > mHeaderView.contentHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(2);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和上拉加载回调
	 */
	public interface IXListViewListener extends XListViewOnlyLoading.IXListViewListener {
		public void onRefresh();
	}
}
