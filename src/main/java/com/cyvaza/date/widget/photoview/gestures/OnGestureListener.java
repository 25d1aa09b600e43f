/*
 * Receives gesture results: drag offsets, fling start and velocity, and scale factor around a
 * focus point.
 */
package com.cyvaza.date.widget.photoview.gestures;

public interface OnGestureListener {

	public abstract void onDrag(float dx, float dy);

	public abstract void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public abstract void onScale(float scaleFactor, float focusX, float focusY);

}
