/*
 * Click handler that empties ForgetPassword's telInput, gives it focus and makes it focusable in
 * touch mode.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

class ClearFirstInputListener implements View.OnClickListener {

	final ForgetPassword password;

	ClearFirstInputListener(ForgetPassword password) {
		this.password = password;
	}

	@Override
	public void onClick(View v) {
		password.telInput.setText("");
		password.telInput.requestFocus();
		password.telInput.setFocusableInTouchMode(true);
	}
}
