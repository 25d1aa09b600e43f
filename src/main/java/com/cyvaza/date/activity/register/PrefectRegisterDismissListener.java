/*
 * Any button of the dialog using this listener dismisses PrefectRegister's managed dialog 208;
 * which button was pressed is not checked.
 */
package com.cyvaza.date.activity.register;

import android.content.DialogInterface;

class PrefectRegisterDismissListener implements DialogInterface.OnClickListener {
    final PrefectRegister prefectRegister;

    PrefectRegisterDismissListener(PrefectRegister prefectregister) {
        prefectRegister = prefectregister;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        prefectRegister.dismissDialog(208);
    }
}
