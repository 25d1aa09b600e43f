/*
 * Moves a one-child panel left by up to alignWidth to uncover rightView. It moves either by an
 * animation through open and close, or by following a horizontal finger drag while enableSlide is
 * set. onInterceptTouchEvent takes the gesture from the child once it is clearly horizontal.
 * onTouchEvent then tracks it and, on release, settles at the nearer end and tells the matching
 * listener. rightView is made visible before any move away from 0 and is hidden again only when a
 * close animation ends; setRightView has to come before dragging, since alignWidth bounds every
 * position.
 */
package com.cyvaza.date.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The centre panel of a SlidingMenu. It moves left by alignWidth to uncover the right view, by
 * showRightView/showCenterView or, while sliding is enabled, by a horizontal drag; a drag that
 * ends open or closed is reported to the scroll listeners.
 */
public class SlidingView extends FrameLayout {

	/**
	 * Length of the open and close animations, in milliseconds.
	 */
	private static final int DURATION = 250;

	private View rightView;
	private int alignWidth;
	boolean enableSlide = true;
	// There is no left panel, so the centre only ever moves left; callers switch it off.
	boolean enableLeftView = true;
	private OnScrollOpenListener openListener;
	private OnScrollCloseListener closeListener;
	private final int touchSlop;
	private float downX, downY, startTranslation;
	private boolean dragging;

	public SlidingView(Context context) {
		this(context, null);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Drops any earlier content, so the panel holds one full-size child.
	 */
	void setView(View centerView) {
		removeAllViews();
		addView(centerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void setRightView(View rightView, int alignWidth) {
		this.rightView = rightView;
		this.alignWidth = alignWidth;
	}

	void setOnScrollOpenListener(OnScrollOpenListener listener) {
		openListener = listener;
	}

	void setOnScrollCloseListener(OnScrollCloseListener listener) {
		closeListener = listener;
	}

	/** True while the right view is uncovered. */
	public boolean isOpen() {
		// Any translation left of 0 counts as open, even part way through a drag.
		return getTranslationX() < 0;
	}

	void open() {
		moveTo(-alignWidth);
	}

	void close() {
		moveTo(0);
	}

	private void moveTo(final float x) {
		// Stops a running animation before a new one starts, so the two never run at once.
		animate().cancel();
		if (x != 0 && rightView != null) {
			rightView.setVisibility(View.VISIBLE);
		}
		animate().translationX(x).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (x == 0 && rightView != null) {
					// 关闭后隐藏右侧视图, 以免透过中间视图显示
					rightView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableSlide) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				startTranslation = getTranslationX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - downX;
				// The drag is claimed only once the finger has moved past the touch slop and
				// further sideways than vertically, so taps and vertical scrolling still reach the
				// child.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - downY)) {
					dragging = true;
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableSlide) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				startTranslation = getTranslationX();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The position follows the finger from where the gesture began and is clamped to
				// -alignWidth..0; with alignWidth 300, starting open at -300 and moving right 120
				// px gives -180.
				float x = Math.max(-alignWidth, Math.min(0, startTranslation + ev.getRawX() - downX));
				if (rightView != null) {
					rightView.setVisibility(View.VISIBLE);
				}
				setTranslationX(x);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				// Releasing past halfway opens: with alignWidth 300, -160 is beyond -150 and
				// opens, while -140 closes. A listener is called on every release, even when the
				// panel ends where it started.
				if (getTranslationX() < -alignWidth / 2f) {
					open();
					if (openListener != null) {
						openListener.onScrollOpen(this);
					}
				} else {
					close();
					if (closeListener != null) {
						closeListener.onScrollClose(this);
					}
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnScrollOpenListener {
		public void onScrollOpen(SlidingView slidingView);
	}

	public interface OnScrollCloseListener {
		public void onScrollClose(SlidingView slidingView);
	}
}
