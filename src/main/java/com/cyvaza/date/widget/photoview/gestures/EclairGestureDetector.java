/*
 * A single onTouchEvent switch: DOWN records the position and starts a VelocityTracker, MOVE
 * reports deltas through onDrag once past the slop, UP may report a fling, and CANCEL drops the
 * tracker. After every event mActivePointerIndex is looked up again from mActivePointerId, so the
 * next event reads the same finger even when pointer indices shift. isScaling always answers
 * false, so this class detects no pinch.
 */
package com.cyvaza.date.widget.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Drag and fling detection that follows one active pointer, handing over to another finger when
 * the active one lifts. A drag starts after the touch slop; a release faster than the minimum
 * fling velocity is reported as a fling.
 */
@TargetApi(5)
public class EclairGestureDetector implements GestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	protected OnGestureListener mListener;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private float mLastTouchX, mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int mActivePointerIndex = 0;

	public EclairGestureDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	private float getActiveX(MotionEvent ev) {
		// Falls back to the first pointer when the stored index does not exist in this event.
		return mActivePointerIndex < ev.getPointerCount() ? ev.getX(mActivePointerIndex) : ev.getX();
	}

	private float getActiveY(MotionEvent ev) {
		return mActivePointerIndex < ev.getPointerCount() ? ev.getY(mActivePointerIndex) : ev.getY();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				mActivePointerIndex = 0;
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				final float x = getActiveX(ev);
				final float y = getActiveY(ev);
				final float dx = x - mLastTouchX, dy = y - mLastTouchY;
				if (!mIsDragging) {
					// Until a drag starts the last point stays at the down point, so the slop is a
					// distance from there: with slop 8, a move of (6, 6) is 8.49 and starts the
					// drag, and that first delta is reported.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					mListener.onDrag(dx, dy);
					mLastTouchX = x;
					mLastTouchY = y;
					// The tracker gets the down event and the moves made while dragging, not moves
					// inside the slop.
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				mActivePointerId = INVALID_POINTER_ID;
				if (mIsDragging && mVelocityTracker != null) {
					mLastTouchX = getActiveX(ev);
					mLastTouchY = getActiveY(ev);
					mVelocityTracker.addMovement(ev);
					// Units of 1000 give pixels per second; the faster axis is compared with the
					// minimum fling velocity, and the velocities are passed negated.
					mVelocityTracker.computeCurrentVelocity(1000);
					final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
						mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
					}
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// 活动手指抬起时改由另一根手指继续
				final int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == mActivePointerId) {
					// The remaining finger: if index 0 lifted it is 1, otherwise 0.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newPointerIndex);
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
				}
				break;
			}
		}
		// findPointerIndex gives -1 when the id is not in the event, and Math.max turns that into
		// 0. With no active pointer, pointer id 0 is looked up.
		mActivePointerIndex = Math.max(0, ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0));
		return true;
	}
}
