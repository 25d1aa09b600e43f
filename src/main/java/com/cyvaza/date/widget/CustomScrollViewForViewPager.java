package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView around a ViewPager: while sIsScroll is true (the pager is dragging or settling) it
 * takes no touch from the pager.
 */
public class CustomScrollViewForViewPager extends ScrollView {

	public static boolean sIsScroll = false;

	public CustomScrollViewForViewPager(Context context) {
		super(context);
	}

	public CustomScrollViewForViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (sIsScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
