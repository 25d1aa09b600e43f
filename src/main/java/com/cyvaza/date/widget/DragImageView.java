package com.cyvaza.date.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyvaza.date.widget.photoview.PhotoView;

/**
 * Photo that can be zoomed and dragged (PhotoView). Before it is laid out, the image is fitted to
 * the screen width given and the height of the activity's window.
 */
public class DragImageView extends PhotoView {

	private Activity activity;
	private int mScreenWidth;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setmScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	@Override
	protected int fitWidth() {
		int width = super.fitWidth();
		return width > 0 ? width : mScreenWidth;
	}

	@Override
	protected int fitHeight() {
		int height = super.fitHeight();
		if (height <= 0 && activity != null) {
			height = activity.getWindow().getDecorView().getHeight();
		}
		return height;
	}
}
