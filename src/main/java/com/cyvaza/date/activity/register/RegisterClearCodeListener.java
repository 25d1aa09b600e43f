/*
 * Clears Register's activation-code field on click and puts focus back into it so the user can
 * retype.
 */
package com.cyvaza.date.activity.register;

import android.view.View;

class RegisterClearCodeListener implements View.OnClickListener {
    final Register register;

    RegisterClearCodeListener(Register register) {
        this.register = register;
    }

    @Override
    public void onClick(View view) {
        // Text is emptied first, then focus is requested, then touch-mode focus is enabled.
        register.activationCodeInput.setText("");
        register.activationCodeInput.requestFocus();
        register.activationCodeInput.setFocusableInTouchMode(true);
    }
}
