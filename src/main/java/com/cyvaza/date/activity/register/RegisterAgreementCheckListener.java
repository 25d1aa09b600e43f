/*
 * Ties Register's login button to the agreement checkbox. Checked enables the button and clears
 * its selected state; unchecked does the opposite.
 */
package com.cyvaza.date.activity.register;

import android.widget.CompoundButton;

class RegisterAgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Register register;

    RegisterAgreementCheckListener(Register register) {
        this.register = register;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        register.loginButton.setEnabled(flag);
        register.loginButton.setSelected(!flag);
    }
}
