/*
 * Crop rectangle state and its touch handling. down picks a mode from the touch point, move
 * applies it, and up ends it. reset places the rectangle and draw paints the dimmed area outside
 * it with a border.
 */
package com.cyvaza.date.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The crop rectangle shared by CropImageView and MyClipView, in view coordinates: it stays inside
 * bounds and no smaller than the minimum; a touch inside moves it, a touch near a corner drags
 * that corner (keeping a square when square is set).
 */
class CropBox {

	/**
	 * The current crop rectangle, in the same coordinates as the touch events.
	 */
	final RectF rect = new RectF();
	/**
	 * The area the rectangle may never leave.
	 */
	final RectF bounds = new RectF();
	float minWidth, minHeight;
	boolean square;

	/**
	 * Touch distance, in pixels, within which a point counts as near an edge.
	 */
	private final float handle;
	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 0 none, 1 move, 2 top-left, 3 top-right, 4 bottom-left, 5 bottom-right
	private int mode;
	/**
	 * The previous touch point. Move deltas are measured from it.
	 */
	private float lastX, lastY;

	CropBox(float handle) {
		this.handle = handle;
		// 0x99 alpha makes the outside region a partial black shade.
		dimPaint.setColor(0x99000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
	}

	/** Sets the bounds and a centred rectangle of the given fraction of them. */
	void reset(float left, float top, float right, float bottom, float fraction) {
		bounds.set(left, top, right, bottom);
		// Example with bounds 0,0,1000,600 and fraction 0.8: w = 800 and h = 480. Square mode then
		// gives 480 by 480.
		float w = bounds.width() * fraction, h = bounds.height() * fraction;
		if (square) {
			w = h = Math.min(w, h);
		}
		// Each side is at least its minimum but never larger than the bounds.
		w = Math.min(bounds.width(), Math.max(w, minWidth));
		h = Math.min(bounds.height(), Math.max(h, minHeight));
		// Continuing the example, the centred rectangle is 260,60 to 740,540.
		rect.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
	}

	boolean down(float x, float y) {
		lastX = x;
		lastY = y;
		// A point counts as near a side when it is closer than handle to that side's line, even if
		// it lies outside the rectangle.
		boolean nearLeft = Math.abs(x - rect.left) < handle, nearRight = Math.abs(x - rect.right) < handle;
		boolean nearTop = Math.abs(y - rect.top) < handle, nearBottom = Math.abs(y - rect.bottom) < handle;
		// Corners are tested in this order, so where handles overlap on a small rectangle,
		// top-left wins.
		if (nearTop && nearLeft) mode = 2;
		else if (nearTop && nearRight) mode = 3;
		else if (nearBottom && nearLeft) mode = 4;
		else if (nearBottom && nearRight) mode = 5;
		else mode = rect.contains(x, y) ? 1 : 0;
		// Returning false lets the view decline the gesture when the touch misses the rectangle.
		return mode != 0;
	}

	void move(float x, float y) {
		if (mode == 1) {
			// The move is clamped so the rectangle stays inside the bounds. With rect.left 10,
			// bounds.left 0 and a drag of -30, dx becomes -10.
			float dx = Math.max(bounds.left - rect.left, Math.min(bounds.right - rect.right, x - lastX));
			float dy = Math.max(bounds.top - rect.top, Math.min(bounds.bottom - rect.bottom, y - lastY));
			rect.offset(dx, dy);
		} else if (mode >= 2) {
			boolean left = mode == 2 || mode == 4, top = mode == 2 || mode == 3;
			// The opposite corner is the anchor and stays fixed while the dragged corner follows
			// the finger.
			float ax = left ? rect.right : rect.left, ay = top ? rect.bottom : rect.top;
			float maxW = left ? ax - bounds.left : bounds.right - ax;
			float maxH = top ? ay - bounds.top : bounds.bottom - ay;
			// The size is the distance from the anchor, held between the minimum and the room left
			// in the bounds. A drag past the anchor keeps the minimum and does not flip the
			// rectangle.
			float w = Math.min(maxW, Math.max(minWidth, Math.abs(x - ax)));
			float h = Math.min(maxH, Math.max(minHeight, Math.abs(y - ay)));
			if (square) {
				// Square mode uses the larger of the two sides, capped by the smaller room, so the
				// square still fits.
				w = h = Math.min(Math.min(maxW, maxH), Math.max(w, h));
			}
			// The rectangle is rebuilt from the anchor toward the dragged corner's side.
			rect.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
		}
		// Updated in every mode, so a later move measures from the newest point.
		lastX = x;
		lastY = y;
	}

	void up() {
		mode = 0;
	}

	void draw(Canvas canvas, int width, int height) {
		// Four strips above, below, left and right of the rectangle shade everything outside it
		// without overlap.
		canvas.drawRect(0, 0, width, rect.top, dimPaint);
		canvas.drawRect(0, rect.bottom, width, height, dimPaint);
		canvas.drawRect(0, rect.top, rect.left, rect.bottom, dimPaint);
		canvas.drawRect(rect.right, rect.top, width, rect.bottom, dimPaint);
		canvas.drawRect(rect, borderPaint);
	}
}
