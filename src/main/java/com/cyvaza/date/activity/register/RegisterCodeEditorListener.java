package com.cyvaza.date.activity.register;

import android.view.KeyEvent;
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
        // 5 is IME_ACTION_NEXT and 0 is IME_ACTION_UNSPECIFIED. The code is trimmed first.
        if(i == 5 || i == 0) {
            String s = register.activationCodeInput.getText().toString().trim();
            if(s.equals("")) {
                ToastUtils.show(register.context, register.getString(R.string.register_please_get_actcode));
                return true;
            }
            // Codes shorter than 4 characters are rejected; "123" fails and "1234" passes this
            // check. Returning true keeps focus here.
            if(s.length() < 4) {
                ToastUtils.show(register.context, register.getString(R.string.register_please_actcode_iserror));
                return true;
            }
        }
        return false;
    }
}
