/*
 * Ties the visibility of BindTel's verification-code clear button to whether the code field has
 * text.
 */
package com.cyvaza.date.activity.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The clear button beside the field is visible only while the field is not empty.
 */
class BindTelCodeWatcher implements TextWatcher {
    final BindTel owner;

    BindTelCodeWatcher(BindTel bindtel) {
        super();
        owner = bindtel;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checked on every change, so clearing the field, by typing or by setting empty text,
        // hides the button at once.
        if (s.length() > 0) {
            owner.clearCodeButton.setVisibility(View.VISIBLE);
        } else {
            owner.clearCodeButton.setVisibility(View.GONE);
        }
    }
}
