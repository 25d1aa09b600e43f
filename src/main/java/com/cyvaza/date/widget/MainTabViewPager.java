/*
 * A ViewPager whose swiping is off until setSlide(true) is called. While swiping is off, it never
 * intercepts touches, so child views still receive them. It also consumes any touch that reaches
 * it without turning the page.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主菜单布局
 */
public class MainTabViewPager extends ViewPager {

	private boolean isSlide = false;
	
	public MainTabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isSlide){
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isSlide){
			return super.onTouchEvent(event);
		} else{
			return true;
		}
	}

	/**
	 * 设置viewPager是否允许滑动切换，true为允许，false为不允许。
	 */
	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}
	
}
