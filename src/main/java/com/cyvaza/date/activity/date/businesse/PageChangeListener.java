/*
 * Forwards only page selection from the picture pager to BusinessesDetail, which lights the
 * matching dot. Scroll progress and state changes are ignored.
 */
package com.cyvaza.date.activity.date.businesse;

import android.support.v4.view.ViewPager;

/**
 * 商品图片翻页时点亮对应的圆点。
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	final BusinessesDetail detail;

	PageChangeListener(BusinessesDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onPageSelected(int position) {
		// The position is the index of the newly selected picture page.
		detail.highlightPoint(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
