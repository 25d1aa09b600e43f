/*
 * Reacts only to a click on the sex row: it hides the keyboard, hides the nickname cursor, then
 * opens PrefectRegister's sex popup.
 */
package com.cyvaza.date.activity.register;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.date.R;

class PrefectRegisterSexClickListener implements View.OnClickListener {
    final PrefectRegister prefectRegister;

    PrefectRegisterSexClickListener(PrefectRegister prefectregister) {
        prefectRegister = prefectregister;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.text_sex_layout:
            ((InputMethodManager)prefectRegister.getSystemService("input_method")).hideSoftInputFromWindow(prefectRegister.getCurrentFocus().getWindowToken(), 2);
            // The cursor is hidden so the nickname field does not look active while the popup is
            // open.
            prefectRegister.nickNameEdit.setCursorVisible(false);
            prefectRegister.sexPopup.show();
            break;
        default:
            break;
        }
    }
}
