/*
 * Text watcher for a ForgetPassword input. It shows usernameClearButton while the text is
 * non-empty and hides it when the text is empty. On every change it passes the full current text
 * to showTypeOneTip.
 */
package com.cyvaza.date.activity.center.set;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ForgetPasswordTextWatcher implements TextWatcher {

	final ForgetPassword password;

	ForgetPasswordTextWatcher(ForgetPassword password) {
		this.password = password;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inputStr = s.toString();
		if (s.length() > 0) {
			password.usernameClearButton.setVisibility(View.VISIBLE);
		} else {
			password.usernameClearButton.setVisibility(View.GONE);
		}
		password.showTypeOneTip(inputStr);
	}
}
