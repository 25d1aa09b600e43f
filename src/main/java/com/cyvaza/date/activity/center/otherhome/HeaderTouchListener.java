/*
 * Touch listener for the profile header that replays touches into the profile fragment's refresh
 * layout, so that a downward drag on the header can pull it, except while the activity's
 * isScrollLocked is set. downX and downY keep the ACTION_DOWN point, and each later event is
 * measured against it. A move of more than 10 pixels on either axis is consumed, so the header's
 * own click handling does not receive it.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class HeaderTouchListener implements View.OnTouchListener {
	final OtherMain activity;
	int downX = 0, downY = 0; 
	HeaderTouchListener(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// When unlocked, the down event is always forwarded after setOutSideOntouch(true), so the
		// refresh layout starts its gesture from the real down point; returning false still lets
		// the header see it.
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getY();
			downX = (int) event.getX();
			if (!activity.isScrollLocked) {
				activity.profileFragment.refreshLayout.setOutSideOntouch(true);
				activity.profileFragment.refreshLayout.onInterceptTouchEvent(event);
				activity.profileFragment.refreshLayout.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			int offsetX = (int) (event.getX() - downX);
			int offsetY = (int) (event.getY() - downY);
			// Only downward movement is forwarded: a down at y=100 and a move to y=130 give
			// offsetY 30 and are passed on, while a move to y=80 gives -20 and is not.
			if (!activity.isScrollLocked && offsetY > 0) {
				activity.profileFragment.refreshLayout.onInterceptTouchEvent(event);
				activity.profileFragment.refreshLayout.onTouchEvent(event);
			}
			if (Math.abs(offsetX) > 10 || Math.abs(offsetY) > 10) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			int offsetX = (int) (event.getX() - downX);
			int offsetY = (int) (event.getY() - downY);
			if (!activity.isScrollLocked && offsetY > 0) {
				activity.profileFragment.refreshLayout.onInterceptTouchEvent(event);
				activity.profileFragment.refreshLayout.onTouchEvent(event);
			}
			if (Math.abs(offsetX) > 10 || Math.abs(offsetY) > 10) {
				return true;
			}
			break;
		}
		// A cancel is always consumed, and it is forwarded only when the finger ended below the
		// down point.
		case MotionEvent.ACTION_CANCEL: {
			int offsetY = (int) (event.getY() - downY);
			if (!activity.isScrollLocked && offsetY > 0) {
				activity.profileFragment.refreshLayout.onInterceptTouchEvent(event);
				activity.profileFragment.refreshLayout.onTouchEvent(event);
			}
			return true;
		}
		}
		return false;
	}

}
