/*
 * Receives the login outcome for Register. Only result code 1 matters: it hands result code 9008
 * to Register's caller and closes Register.
 */
package com.cyvaza.date.activity.register;

import android.os.Bundle;

import com.cyvaza.date.activity.login.LoginController;

class RegisterLoginCallback implements LoginController.LoginResultListener {
    final Register register;

    RegisterLoginCallback(Register register) {
        this.register = register;
    }

    @Override
    public void onResult(int i, Bundle bundle) {
        switch (i) {
        case 1:
            // setResult runs before finish() so the caller receives 9008.
            register.setResult(9008);
            register.finish();
            break;
        default:
            break;
        }
    }
}
