package com.cyvaza.date.activity.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class RegisterTelEditorListener implements TextView.OnEditorActionListener {
    final Register register;

    RegisterTelEditorListener(Register register) {
        this.register = register;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // The input is trimmed before checks. Returning true on an empty or invalid number
        // consumes the action, so focus stays on the field.
        if(i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_UNSPECIFIED) {
            String s = register.telnumInput.getText().toString().trim();
            if(s.equals("")) {
                ToastUtils.show(register.context, register.getString(R.string.register_please_input_tel));
                return true;
            }
            if(!register.isValidPhone(s)) {
                ToastUtils.show(register.context, register.getString(R.string.send_reg_vali_num_format_error));
                return true;
            }
        }
        return false;
    }
}
