/*
 * A click handler for a tip dialog's button. It dismisses the dialog it was built with.
 */
package com.cyvaza.date.activity.register;

import android.app.Dialog;
import android.view.View;

import com.date.R;

class PrefectRegisterTipDialogListener implements View.OnClickListener {
    final PrefectRegister prefectRegister;
    final int tipId;
    final Dialog toShow;

    PrefectRegisterTipDialogListener(PrefectRegister prefectregister, int i, Dialog dialog) {
        prefectRegister = prefectregister;
        tipId = i;
        toShow = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only for the sex tip, it clears the static PrefectRegister.sFirstRun flag, which every
        // PrefectRegister instance shares.
        if(tipId == R.string.register_tip_sex)
            PrefectRegister.sFirstRun = false;
        toShow.dismiss();
    }
}
