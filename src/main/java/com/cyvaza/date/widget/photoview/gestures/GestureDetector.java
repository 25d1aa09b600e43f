/*
 * Contract for a gesture detector: it takes MotionEvents, reports active scaling and takes a
 * listener.
 */
package com.cyvaza.date.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);
	
	public abstract boolean isScaling();

	public abstract void setOnGestureListener(OnGestureListener listener);

}
