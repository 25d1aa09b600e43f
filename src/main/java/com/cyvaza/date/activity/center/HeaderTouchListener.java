/*
 * Records the down position in downX and downY, and measures every later event of the gesture
 * against it. While scrolling is unlocked, down events always reach the pull-to-refresh layout,
 * after the layout is told the touch comes from outside. Move, up and cancel events reach the
 * layout only when the finger has gone downward. The return value decides whether this header view
 * keeps the event.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 未锁定滚动时，把背景视图上的触摸事件转发给个人中心的下拉布局；
 * 移动超过10像素时消耗该事件。
 * 
 */
class HeaderTouchListener implements View.OnTouchListener {
    
    final OwnerMain owner;
    /**
     * Position of the last ACTION_DOWN, truncated to whole pixels; the move, up and cancel deltas
     * are all measured from it.
     */
    int downX = 0;
    int downY = 0;

    HeaderTouchListener(OwnerMain main) {
        this.owner = main;
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        int moveX;
        int moveY;
        float currentX;
        float currentY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                currentY = event.getY();
                moveX = (int) (currentX - downX);
                moveY = (int) (currentY - downY);
                // Only downward drags (positive moveY) reach the refresh layout. For example, a
                // down at y=200 and an up at y=230 give moveY=30, so the event is forwarded, while
                // an up at y=190 is not.
                if (!owner.isScrollLocked && moveY > 0) {
                    owner.profileFragment.pullToRefreshLayout.onInterceptTouchEvent(event);
                    owner.profileFragment.pullToRefreshLayout.onTouchEvent(event);
                }
                // A tap that stayed within 10 pixels on both axes returns false, so normal click
                // handling can go on; a move of 11 pixels either way consumes the event.
                if ((Math.abs(moveX) > 10) || (Math.abs(moveY) > 10)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:

                downY = (int) event.getY();
                downX = (int) event.getX();
                if(!owner.isScrollLocked) {
                    // The flag is set before the down event is forwarded, so the layout already
                    // has it when it handles the start of the gesture.
                    owner.profileFragment.pullToRefreshLayout.setOutSideOntouch(true);
                    owner.profileFragment.pullToRefreshLayout.onInterceptTouchEvent(event);
                    owner.profileFragment.pullToRefreshLayout.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                moveX = (int) (currentX - downX);
                moveY = (int) (currentY - downY);
                if ( !owner.isScrollLocked && moveY > 0) {
                    owner.profileFragment.pullToRefreshLayout.onInterceptTouchEvent(event);
                    owner.profileFragment.pullToRefreshLayout.onTouchEvent(event);
                }
                if ((Math.abs(moveX) > 10) || (Math.abs(moveY) > 10)) {
                    return true;
                }
                break;
            // Cancel checks only the vertical delta, and it returns true whether or not the event
            // was forwarded.
            case MotionEvent.ACTION_CANCEL:
                currentY = event.getY();
                moveY = (int) (currentY - downY);
                if (!owner.isScrollLocked && moveY > 0) {
                    owner.profileFragment.pullToRefreshLayout.onInterceptTouchEvent(event);
                    owner.profileFragment.pullToRefreshLayout.onTouchEvent(event);
                }
                return true;
            default:
                break;
        }
        return false;
    }
}
