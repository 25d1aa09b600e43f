/*
 * Shows a list that loads more rows when the user drags upward past its last row, using its own
 * footer view as the pull handle and status display. Touch moves stretch the footer's bottom
 * margin, a release past the threshold calls startLoadMore, and a Scroller animates the margin
 * back to zero through computeScroll. The list registers itself as its own scroll listener and
 * forwards every event to the listener passed to setOnScrollListener. The caller enables loading
 * with setPullLoadEnable and must end each load with stopLoadMore or netError, because no new load
 * starts while mPullLoading is true.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class XListViewOnlyLoading extends ListView implements OnScrollListener {

    // 记录当前有多少项(Item)
    private int mTotalItemCount;
    /**
     * Only SCROLLBACK_FOOTER is ever assigned to mScrollBack here.
     */
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    // 上拉超过此距离(px)时触发加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Drag damping: a 90 px finger move upward adds 90 / 1.8 = 50 px to the footer margin.
     */
    private static final float OFFSET_RADIO = 1.8f;
    // -- footer view
    private XListViewFooter mFooterView;
    // 是否可以显示上拉翻页
    private boolean mEnablePullLoad;
    /**
     * True from startLoadMore until stopLoadMore or netError; while set, pulling and clicking the
     * footer start no further load.
     */
    boolean mPullLoading;

    // footer 是否已经添加到列表
    private boolean mIsFooterReady = false;

    // 回滚动画时长(毫秒)
    private final static int SCROLL_DURATION = 400;

    // 上一次触摸的Y坐标
    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private int mScrollBack;

    public XListViewOnlyLoading(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListViewOnlyLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListViewOnlyLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The decelerate interpolator makes the footer snap back fast and then slow to a stop.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init footer view
        mFooterView = new XListViewFooter(context);
    }

    // 调用onscrolllistener's滚动
    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();

        // footer 被拉出时回滚到原位
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            // Animates the margin from its current value down to 0, for example 60 to 0 over 400
            // ms; computeScroll applies each step.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Adds the damped drag distance to the footer margin and, when a pull is allowed, switches the
     * footer between state 1 (past 50 px) and state 0. Exactly 50 px stays at 0, because the test
     * is strictly greater.
     */
    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;

        // While a load runs the margin still follows the finger, but the footer keeps its loading
        // state.
        if (mEnablePullLoad && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {// 拉到脚步高度
                mFooterView.setState(1);// 设置为加载更多
            } else {
                mFooterView.setState(0);
            }
        }

        mFooterView.setBottomMargin(height);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mFooterView.setBottomMargin(mScroller.getCurrY());

            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    /**
     * Ends the current load with footer state 3 and clears the flag so a later pull or click can
     * retry.
     */
    public void netError() {
        mPullLoading = false;
        mFooterView.setState(3);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event may arrive without a preceding ACTION_DOWN, so the position is seeded
        // here to avoid a huge first delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Negative when the finger moves up; negating it before damping makes an upward
                // drag grow the footer.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();

                // Adjusts the footer only when the last row is visible and the user is either
                // pulling up or already has the footer stretched, so a downward move can shrink it
                // back.
                if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一项可见时，按拖动距离调整 footer 高度
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Any other action, such as up or cancel, ends the gesture: it starts a load if the
            // pull went past the threshold, then animates the footer back.
            default:
                mLastY = -1; // reset
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && !mPullLoading
                            && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (mIsFooterReady == false) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }

        super.setAdapter(adapter);
    }

    /**
     * Only stores the user's listener; the real registration with ListView happened in
     * initWithContext, so events reach this listener through onScroll and onScrollStateChanged.
     */
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * enable pull up to load more.
     */

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;

        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Re-enabling clears any stale loading flag and puts the footer back in its idle state
            // 0.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(0);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mPullLoading == false) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * No guard here; the touch and click paths check mPullLoading before calling, but a direct
     * call starts another load regardless.
     */
    public void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(2);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        // Only acts during a load, so repeated calls leave the footer state untouched.
        if (mPullLoading == true) {
            mPullLoading = false;
            mFooterView.setState(0);
        }
    }

    /**
     * List view滚动 listener's callback.
     * It will invoke onXScrolling when the footer scrolls back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        /**
         * scroll滚动
         *
         * @param view
         */
        public void onXScrolling(View view);
    }

    /**
     * 加载更多回调
     */
    public interface IXListViewListener {
        public void onLoadMore();
    }
}
