/*
 * Clears Register's invitation-code field on click and puts focus back into it so the user can
 * retype.
 */
package com.cyvaza.date.activity.register;

import android.view.View;

class RegisterClearThirdListener implements View.OnClickListener {
    final Register register;

    RegisterClearThirdListener(Register register) {
        this.register = register;
    }

    @Override
    public void onClick(View view) {
        // Text is emptied first, then focus is requested, then touch-mode focus is enabled.
        register.invitationCodeInput.setText("");
        register.invitationCodeInput.requestFocus();
        register.invitationCodeInput.setFocusableInTouchMode(true);
    }
}
