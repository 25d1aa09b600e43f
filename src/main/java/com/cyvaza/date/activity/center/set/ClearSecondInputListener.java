/*
 * Click handler that empties ForgetPassword's codeInput, gives it focus and makes it focusable in
 * touch mode.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

class ClearSecondInputListener implements View.OnClickListener {

	final ForgetPassword password;

	ClearSecondInputListener(ForgetPassword password) {
		this.password = password;
	}

	@Override
	public void onClick(View v) {
		password.codeInput.setText("");
		password.codeInput.requestFocus();
		password.codeInput.setFocusableInTouchMode(true);
	}
}
