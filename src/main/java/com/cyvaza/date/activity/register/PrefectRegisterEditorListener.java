/*
 * Listens for editor actions on PrefectRegister. On Done it hides the soft keyboard through the
 * input-method service, a call that needs PrefectRegister's context.
 */
package com.cyvaza.date.activity.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PrefectRegisterEditorListener implements TextView.OnEditorActionListener {
    final PrefectRegister prefectRegister;

    PrefectRegisterEditorListener(PrefectRegister prefectregister) {
        prefectRegister = prefectregister;
    }

    /**
     * The window token comes from PrefectRegister.nickNameEdit, not from the TextView passed in,
     * so the keyboard is hidden for the nickname field's window.
     */
    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // Done hides the keyboard and consumes the action. Other actions get default handling.
        if(i == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager)prefectRegister.getSystemService("input_method")).hideSoftInputFromWindow(prefectRegister.nickNameEdit.getWindowToken(), 0);
            return true;
        } else {
            return false;
        }
    }
}
