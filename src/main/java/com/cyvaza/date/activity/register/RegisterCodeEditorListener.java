/*
 * Checks the activation code when the keyboard's Next or unspecified action fires. Empty or
 * too-short codes are refused with a toast.
 */
package com.cyvaza.date.activity.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class RegisterCodeEditorListener implements TextView.OnEditorActionListener {
    final Register register;

    RegisterCodeEditorListener(Register register) {
        this.register = register;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // The code is trimmed first.
        if(i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_UNSPECIFIED) {
            String s = register.activationCodeInput.getText().toString().trim();
            // An empty code gets the "please get a code" prompt. Returning true consumes the
            // action, so focus stays on the field.
            if(s.equals("")) {
                ToastUtils.show(register.context, register.getString(R.string.register_please_get_actcode));
                return true;
            }
            // Fewer than 4 characters is refused: "123" fails, while "1234" passes.
            if(s.length() < 4) {
                ToastUtils.show(register.context, register.getString(R.string.register_please_actcode_iserror));
                return true;
            }
        }
        // Valid codes and other actions return false, so the default action runs.
        return false;
    }
}
