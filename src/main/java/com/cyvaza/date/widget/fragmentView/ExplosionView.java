package com.cyvaza.date.widget.fragmentView;

import android.content.Context;
import android.widget.ImageView;

/**
 * One piece of an image that flies apart: an ImageView of a fixed size, placed by setLocation.
 */
public class ExplosionView extends ImageView {

	private final int pieceWidth;
	private final int pieceHeight;

	public ExplosionView(Context context, int width, int height) {
		super(context);
		pieceWidth = width;
		pieceHeight = height;
		setScaleType(ScaleType.FIT_XY);
	}

	/** Puts the piece's top-left corner at (left, top) in its parent. */
	public void setLocation(int top, int left) {
		setX(left);
		setY(top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(pieceWidth, pieceHeight);
	}
}
