package com.cyvaza.date.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the bitmap fitted to the view with a crop rectangle over it (square unless free clip);
 * the rectangle is moved or resized by touch. CropImage sets it up and reads it.
 */
public class CropImageView extends ImageView {

	final CropBox cropBox;
	private final Matrix baseMatrix = new Matrix();
	private boolean hasCrop;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		cropBox = new CropBox(24 * context.getResources().getDisplayMetrics().density);
		cropBox.square = true;
	}

	public void setFreeClip(boolean freeClip) {
		cropBox.square = !freeClip;
	}

	/** Drops the crop rectangle and the image. */
	public void clear() {
		hasCrop = false;
		setImageBitmap(null);
	}

	/** Shows the bitmap; with reset the fit to the view is computed again. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			updateBaseMatrix();
		}
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(baseMatrix);
	}

	/** The displayed image's rectangle in view coordinates. */
	RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		baseMatrix.mapRect(r);
		return r;
	}

	/** Puts a centred crop rectangle of 4/5 of the image; done again after each layout. */
	void startCrop() {
		RectF r = imageRect();
		cropBox.reset(r.left, r.top, r.right, r.bottom, 0.8f);
		hasCrop = true;
		invalidate();
	}

	/** The crop rectangle in bitmap pixels. */
	RectF cropRectInBitmap() {
		Matrix inverse = new Matrix();
		baseMatrix.invert(inverse);
		RectF r = new RectF(cropBox.rect);
		inverse.mapRect(r);
		return r;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateBaseMatrix();
			if (hasCrop) {
				startCrop();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasCrop) {
			cropBox.draw(canvas, getWidth(), getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!hasCrop) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return cropBox.down(event.getX(), event.getY());
			case MotionEvent.ACTION_MOVE:
				cropBox.move(event.getX(), event.getY());
				invalidate();
				break;
			default:
				cropBox.up();
				break;
		}
		return true;
	}
}
