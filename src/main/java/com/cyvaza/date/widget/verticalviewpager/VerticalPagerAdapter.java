package com.cyvaza.date.widget.verticalviewpager;

import android.view.View;

/**
 * Supplies the pages of a VerticalViewPager (the View-argument PagerAdapter shape): the pager
 * asks for every page once when the adapter is set.
 */
public abstract class VerticalPagerAdapter {

	public abstract int getCount();

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);
}
