/*
 * Adds pinch-zoom detection to the parent detector. Each touch event goes first to a platform
 * ScaleGestureDetector and then to the parent's own handling. Valid scale steps reach the
 * inherited listener along with the pinch focus point, and isScaling reports whether a pinch is
 * underway.
 */
package com.cyvaza.date.widget.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class FroyoGestureDetector extends EclairGestureDetector {

	protected final ScaleGestureDetector mDetector;

	public FroyoGestureDetector(Context context) {
		super(context);

		ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();

				// A NaN or infinite factor is dropped and false is returned, so the listener never
				// gets an unusable scale.
				if (Float.isNaN(scale) || Float.isInfinite(scale))
					return false;

				mListener.onScale(scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Returning true makes the platform detector keep delivering onScale for this
				// gesture.
				return true;
			}

			public void onScaleEnd(ScaleGestureDetector detector) {
				// NO-OP
			}
		};
		
		mDetector = new ScaleGestureDetector(context, mScaleListener);
	}

	@Override
	public boolean isScaling() {
		return mDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector's return value is ignored; only the parent's result is returned.
		mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

}
