/*
 * Validates the password when the keyboard's Next or unspecified action fires. A password that
 * Register.showTypeTwoTip rejects gets a format-error toast.
 */
package com.cyvaza.date.activity.register;

import android.view.KeyEvent;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class RegisterPasswordEditorListener implements TextView.OnEditorActionListener {
    final Register register;

    RegisterPasswordEditorListener(Register register) {
        this.register = register;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // 5 and 0 are the values of EditorInfo.IME_ACTION_NEXT and IME_ACTION_UNSPECIFIED.
        if(i == 5 || i == 0) {
            // The check is applied to the trimmed text.
            String s = register.passwordInput.getText().toString().trim();
            if(!register.showTypeTwoTip(s)) {
                ToastUtils.show(register.context, register.getString(R.string.send_reg_vali_pwd_format_error));
                // Returning true consumes the action, so focus stays on the password field.
                return  true;
            }
        }
        return false;
    }
}
