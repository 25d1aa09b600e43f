/*
 * Clears the password field on click and gives it focus again, keeping it focusable by touch so
 * the user can type straight away.
 */
package com.cyvaza.date.activity.login;

import android.view.View;

class ClearPasswordListener implements View.OnClickListener {
    final Login owner;

    ClearPasswordListener(Login login) {
        super();
        owner = login;
    }

    @Override
    public void onClick(View v) {
        owner.passwordInput.setText("");
        owner.passwordInput.requestFocus();
        owner.passwordInput.setFocusableInTouchMode(true);
    }
}
