/*
 * Clears Register's phone-number field on click and puts focus back into it so the user can
 * retype.
 */
package com.cyvaza.date.activity.register;

import android.view.View;

class RegisterClearTelListener implements View.OnClickListener {
    final Register register;

    RegisterClearTelListener(Register register) {
        this.register = register;
    }

    @Override
    public void onClick(View view) {
        // Text is emptied first, then focus is requested, then touch-mode focus is enabled.
        register.telnumInput.setText("");
        register.telnumInput.requestFocus();
        register.telnumInput.setFocusableInTouchMode(true);
    }
}
