/*
 * Clears both the username and the password fields on click, then gives focus to the username
 * field and keeps it focusable by touch.
 */
package com.cyvaza.date.activity.login;

import android.view.View;

class ClearUsernameListener implements View.OnClickListener {
    final Login owner;

    ClearUsernameListener(Login login) {
        super();
        owner = login;
    }

    @Override
    public void onClick(View v) {
        owner.usernameInput.setText("");
        owner.passwordInput.setText("");
        owner.usernameInput.requestFocus();
        owner.usernameInput.setFocusableInTouchMode(true);
    }
}
