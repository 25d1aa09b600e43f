package com.cyvaza.date.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop frame laid over an image whose on-screen edges are given by setPos. The frame starts as
 * the largest centred square inside the image, never gets smaller than the minimum bounds and is
 * moved or resized by touch; getFinalPos returns it in screen coordinates.
 */
public class MyClipView extends View {

	private final CropBox cropBox;
	private boolean hasPos;

	public MyClipView(Context context) {
		this(context, null);
	}

	public MyClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cropBox = new CropBox(24 * context.getResources().getDisplayMetrics().density);
		cropBox.square = true;
	}

	public void setMinBounds(int minWidth, int minHeight) {
		cropBox.minWidth = minWidth;
		cropBox.minHeight = minHeight;
	}

	public void setPos(float left, float right, float top, float bottom) {
		cropBox.reset(left, top, right, bottom, 1f);
		hasPos = true;
		invalidate();
	}

	public RectF getFinalPos() {
		return new RectF(cropBox.rect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasPos) {
			cropBox.draw(canvas, getWidth(), getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return hasPos && cropBox.down(event.getX(), event.getY());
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
