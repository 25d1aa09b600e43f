/*
 * Keeps Register.passwordBackspace in step with the text on every edit; only onTextChanged acts,
 * and the before and after callbacks are left empty.
 */
package com.cyvaza.date.activity.register;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The clear button beside the field is visible only while the field is not empty.
 */
class RegisterPasswordTextWatcher implements TextWatcher {
    final Register register;

    RegisterPasswordTextWatcher(Register register) {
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
            register.passwordBackspace.setVisibility(View.VISIBLE);
        } else {
            register.passwordBackspace.setVisibility(View.GONE);
        }
    }
}
