/*
 * Touch listener that consumes every touch event on the view it is attached to, so none are passed
 * on for further handling.
 */
package com.cyvaza.date.activity.date.thanks;

import android.view.MotionEvent;
import android.view.View;

class ExpressThanksTouchListener implements View.OnTouchListener {

	private ExpressThanksResult result;

	ExpressThanksTouchListener(ExpressThanksResult result) {

		this.result = result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
