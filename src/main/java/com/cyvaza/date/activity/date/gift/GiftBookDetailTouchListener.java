/*
 * On every touch it hides the detail's thanks tip and returns true, which consumes the event so
 * the view's own touch handling is skipped.
 */
package com.cyvaza.date.activity.date.gift;

import android.view.MotionEvent;
import android.view.View;

class GiftBookDetailTouchListener implements View.OnTouchListener
{
	GiftBookDetailTouchListener(final GiftBookDetail detail)
	{
		this.detail = detail;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motion)
	{
		detail.hideThanksTip();
		return true;
	}

	final GiftBookDetail detail;
}
