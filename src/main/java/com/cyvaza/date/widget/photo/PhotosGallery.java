package com.cyvaza.date.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Full-screen photo gallery: a fling moves exactly one photo and tells the DirectionListener
 * "left" (towards earlier photos) or "right". A double tap zooms the shown PhotosImageView to 2x
 * and back; while zoomed, drags pan the photo until its edge, then the gallery scrolls.
 */
public class PhotosGallery extends Gallery {

	private int mScreenWidth, mScreenHeight;
	private DirectionListener directionListener;
	private final GestureDetector doubleTapDetector;

	public PhotosGallery(Context context) {
		this(context, null);
	}

	public PhotosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				PhotosImageView view = selectedPhoto();
				if (view != null) {
					float scale = view.getScaleX() > 1f ? 1f : 2f;
					view.setScaleX(scale);
					view.setScaleY(scale);
					view.setTranslationX(0);
					view.setTranslationY(0);
				}
				return true;
			}
		});
	}

	public void setmScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public void setmScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
	}

	public void setDirectionListener(DirectionListener directionListener) {
		this.directionListener = directionListener;
	}

	private PhotosImageView selectedPhoto() {
		View view = getSelectedView();
		return view instanceof PhotosImageView ? (PhotosImageView) view : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		doubleTapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		PhotosImageView view = selectedPhoto();
		if (view != null && view.getScaleX() > 1f) {
			float maxX = Math.min(view.maxPanX(), mScreenWidth);
			float x = view.getTranslationX() - distanceX;
			if (Math.abs(x) <= maxX) {
				float maxY = Math.min(view.maxPanY(), mScreenHeight);
				view.setTranslationX(x);
				view.setTranslationY(Math.max(-maxY, Math.min(maxY, view.getTranslationY() - distanceY)));
				return true;
			}
			// Past the edge: the photo rests at its edge, so a fling from here turns the page.
			view.setTranslationX(Math.signum(x) * maxX);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 每次只翻一张
		boolean toLeft = e1 != null && e2.getX() > e1.getX();
		PhotosImageView view = selectedPhoto();
		if (view != null && view.getScaleX() > 1f) {
			float maxX = Math.min(view.maxPanX(), mScreenWidth);
			float x = view.getTranslationX();
			if (toLeft ? x < maxX : x > -maxX) {
				return true;
			}
		}
		onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		if (directionListener != null) {
			directionListener.onScrollDirecion(toLeft ? "left" : "right");
		}
		return true;
	}

	public interface DirectionListener {
		public void onScrollDirecion(String direction);
	}
}
