/*
 * The image is drawn through baseMatrix, which fits the drawable into the padded area, followed by
 * suppMatrix, which holds the user's zoom and pan. Every change goes through applyMatrix, which
 * corrects suppMatrix's translation before handing the combined matrix to the view.
 * updateBaseMatrix runs on a new drawable and on a layout change, and it throws away any zoom.
 * Touches go to a tap detector (click, double tap) and to a FroyoGestureDetector that calls back
 * onDrag and onScale.
 */
package com.cyvaza.date.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyvaza.date.widget.photoview.gestures.FroyoGestureDetector;
import com.cyvaza.date.widget.photoview.gestures.GestureDetector;
import com.cyvaza.date.widget.photoview.gestures.OnGestureListener;

/**
 * Zoomable ImageView: the image is fitted to the view, pinched between 1x and 3x, dragged while
 * larger than the view, and a double tap switches between 1x and 2x. A single tap is a click.
 */
public class PhotoView extends ImageView implements OnGestureListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so reading the scale allocates nothing.
	 */
	private final float[] values = new float[9];
	private final RectF rect = new RectF();
	private GestureDetector scaleDragDetector;
	private android.view.GestureDetector tapDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDragDetector = new FroyoGestureDetector(context);
		scaleDragDetector.setOnGestureListener(this);
		tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1x a double tap goes back to 1x, otherwise it goes to 2x, scaled around
				// the tap point: at 2.5x the factor is 1 / 2.5 = 0.4.
				float target = getScale() > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}
		});
	}

	/** Current zoom relative to the fitted image. */
	public float getScale() {
		// Only the X scale is read; every postScale here uses the same factor on both axes, so the
		// zoom is uniform.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Width and height the image is fitted to; the view's own size once laid out. */
	protected int fitWidth() {
		// Before layout the width is 0, so this is 0 or less and updateBaseMatrix skips the fit.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	protected int fitHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	// 把图片等比缩放居中放入视图
	protected void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		// Resetting suppMatrix here means a new image or a layout change always returns to 1x.
		suppMatrix.reset();
		// Without an intrinsic size (a drawable may report -1) or before layout, baseMatrix stays
		// identity and the image is drawn at its natural size.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && fitWidth() > 0 && fitHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, fitWidth(), fitHeight());
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			// 放大后不留空白; 小于视图时居中
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// A narrower image is centred: with fitWidth 1000, mapped width 600 and left 50, dx =
			// 200 - 50 = 150. A wider one is pulled so no gap shows: if it is 1500 wide with left
			// 100, dx = -100.
			if (rect.width() <= fitWidth()) {
				dx = (fitWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < fitWidth()) {
				dx = fitWidth() - rect.right;
			}
			if (rect.height() <= fitHeight()) {
				dy = (fitHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < fitHeight()) {
				dy = fitHeight() - rect.bottom;
			}
			// The correction is folded into suppMatrix so the next drag starts from the corrected
			// position, and drawMatrix is rebuilt to include it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		setImageMatrix(drawMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call setImageDrawable (for an XML src) before this class's
		// fields are set, so baseMatrix may still be null here.
		if (baseMatrix != null) {
			updateBaseMatrix();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateBaseMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// 放大时不让外层(ViewPager 等)拦截拖动
		if (getParent() != null) {
			// Worked out again on every event: the parent may take the touch only at 1x with a
			// single finger.
			getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
		}
		tapDetector.onTouchEvent(event);
		scaleDragDetector.onTouchEvent(event);
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Drags are ignored while a pinch is in progress, so the two don't both move the image.
		if (!scaleDragDetector.isScaling()) {
			suppMatrix.postTranslate(dx, dy);
			applyMatrix();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// No momentum: the image stays where the drag left it.
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the product to the range: at 2.5x a factor of 1.5 would give 3.75, so it becomes
		// 3 / 2.5 = 1.2.
		if (scale * scaleFactor < MIN_SCALE) {
			scaleFactor = MIN_SCALE / scale;
		} else if (scale * scaleFactor > MAX_SCALE) {
			scaleFactor = MAX_SCALE / scale;
		}
		suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		applyMatrix();
	}
}
