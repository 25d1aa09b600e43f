/*
 * Click handler that empties ForgetPassword's newPasswordInput, gives it focus and makes it
 * focusable in touch mode.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

class ClearThirdInputListener implements View.OnClickListener {

	final ForgetPassword password;

	ClearThirdInputListener(ForgetPassword password) {
		this.password = password;
	}

	@Override
	public void onClick(View v) {
		password.newPasswordInput.setText("");
		password.newPasswordInput.requestFocus();
		password.newPasswordInput.setFocusableInTouchMode(true);
	}
}
