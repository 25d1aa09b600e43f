/*
 * Keeps the codeClearButton of ForgetPassword in step with the text of the field it watches.
 * onTextChanged shows the button for non-empty text and sets it to GONE, which takes no layout
 * space, when the text is empty.
 */
package com.cyvaza.date.activity.center.set;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class CodeTextWatcher implements TextWatcher {

	final ForgetPassword password;

	CodeTextWatcher(ForgetPassword password) {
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
		// The clear button shows only while the field has text.
		if (s.length() > 0) {
			password.codeClearButton.setVisibility(View.VISIBLE);
		} else {
			password.codeClearButton.setVisibility(View.GONE);
		}
	}
}
