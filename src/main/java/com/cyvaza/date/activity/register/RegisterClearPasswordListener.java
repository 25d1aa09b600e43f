/*
 * Clears Register's password field on click and puts focus back into it so the user can retype.
 */
package com.cyvaza.date.activity.register;

import android.view.View;

class RegisterClearPasswordListener implements View.OnClickListener {
    final Register register;

    RegisterClearPasswordListener(Register register) {
        this.register = register;
    }

    @Override
    public void onClick(View view) {
        // Text is emptied first, then focus is requested, then touch-mode focus is enabled.
        register.passwordInput.setText("");
        register.passwordInput.requestFocus();
        register.passwordInput.setFocusableInTouchMode(true);
    }
}
