/*
 * Keeps Register.activationCodeBackspace in step with the text on every edit; only onTextChanged
 * acts, and the before and after callbacks are left empty.
 */
package com.cyvaza.date.activity.register;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The clear button beside the field is visible only while the field is not empty.
 */
class RegisterCodeTextWatcher implements TextWatcher {
    final Register register;

    RegisterCodeTextWatcher(Register register) {
        this.register = register;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole text after the edit, so its length alone decides. GONE, unlike INVISIBLE,
        // also frees the button's space in the layout.
        if (s.length() > 0) {
            register.activationCodeBackspace.setVisibility(View.VISIBLE);
        } else {
            register.activationCodeBackspace.setVisibility(View.GONE);
        }
    }
}
