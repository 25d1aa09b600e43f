/*
 * Stand-in for the pull-to-refresh library's PullToRefreshLayout, which no registry serves.
 * A FrameLayout that holds the content (see ActionBarPullToRefresh). A downward pull that starts while a pullable child
 * is at its top and goes past the touch slop plus the pull distance starts a refresh: the listener is
 * called with that child. setRefreshComplete() ends the refresh. setOutSideOntouch(true) lets the next gesture start
 * outside the pullable children (touches fed in from a header); setScreenW and
 * setSelfCenterHeaderBackgroud are kept for the header, which this stand-in does not draw.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private View[] pullable = new View[0];
    private OnRefreshListener listener;
    private float pullDistance;
    private final int touchSlop;

    private boolean refreshing;
    private boolean outSideOntouch;
    private View pulledView;
    private float downY;
    private int screenW;
    private boolean selfCenterHeaderBackgroud;

    public PullToRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(View[] pullable, OnRefreshListener listener, float pullDistance) {
        this.pullable = pullable == null ? new View[0] : pullable;
        this.listener = listener;
        this.pullDistance = pullDistance;
    }

    /** Ends the refresh. */
    public void setRefreshComplete() {
        refreshing = false;
    }

    public void setScreenW(int screenW) {
        this.screenW = screenW;
    }

    public void setOutSideOntouch(boolean outSideOntouch) {
        this.outSideOntouch = outSideOntouch;
    }

    public void setSelfCenterHeaderBackgroud(boolean selfCenterHeaderBackgroud) {
        this.selfCenterHeaderBackgroud = selfCenterHeaderBackgroud;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handle(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handle(event) || pulledView != null;
    }

    /** Returns true once the gesture has become a pull that started a refresh. */
    private boolean handle(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulledView = refreshing ? null : pullableAtTop(event);
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                boolean started = false;
                if (pulledView != null && event.getY() - downY > touchSlop + pullDistance) {
                    View view = pulledView;
                    pulledView = null;
                    refreshing = true;
                    started = true;
                    if (listener != null) {
                        listener.onRefreshStarted(view);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pulledView = null;
                    outSideOntouch = false;
                }
                return started;
            case MotionEvent.ACTION_CANCEL:
                pulledView = null;
                outSideOntouch = false;
                return false;
            default:
                return false;
        }
    }

    private View pullableAtTop(MotionEvent event) {
        for (View view : pullable) {
            if ((outSideOntouch || isOver(view, event)) && isAtTop(view)) {
                return view;
            }
        }
        return null;
    }

    private static boolean isOver(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1]
                && y < location[1] + view.getHeight();
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view.getScrollY() <= 0;
    }
}
