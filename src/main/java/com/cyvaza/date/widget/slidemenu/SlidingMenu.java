package com.cyvaza.date.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Two-panel layout: the centre view (in a SlidingView) covers the right view, which is
 * alignScreenWidth wide at the right edge. showRightView slides the centre left to uncover it,
 * showCenterView slides it back.
 */
public class SlidingMenu extends RelativeLayout {

	private final FrameLayout rightFrame;
	private final SlidingView slidingView;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		rightFrame = new FrameLayout(context);
		rightFrame.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightFrame, rightParams);
		slidingView = new SlidingView(context);
		addView(slidingView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Width the right view takes, which is also how far the centre view moves. */
	public void setAlignScreenWidth(int width) {
		rightFrame.getLayoutParams().width = width;
		rightFrame.requestLayout();
		slidingView.setRightView(rightFrame, width);
	}

	public void setRightView(View view) {
		rightFrame.removeAllViews();
		rightFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		slidingView.setView(view);
	}

	public void setEnableLeftView(boolean enable) {
		slidingView.enableLeftView = enable;
	}

	public void setEnableSlide(boolean enable) {
		slidingView.enableSlide = enable;
	}

	public void showRightView() {
		slidingView.open();
	}

	public void showCenterView() {
		slidingView.close();
	}

	public void setOnScrollOpenListener(SlidingView.OnScrollOpenListener listener) {
		slidingView.setOnScrollOpenListener(listener);
	}

	public void setOnScrollCloseListener(SlidingView.OnScrollCloseListener listener) {
		slidingView.setOnScrollCloseListener(listener);
	}
}
