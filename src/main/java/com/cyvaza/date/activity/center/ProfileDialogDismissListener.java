/*
 * Click handler that dismisses the Dialog given at construction, for any clicked view; it keeps
 * the OwnerModifyProfile screen alongside the dialog.
 */
package com.cyvaza.date.activity.center;

import android.app.Dialog;
import android.view.View;

class ProfileDialogDismissListener implements View.OnClickListener {

    final OwnerModifyProfile profile;
    final Dialog dialog;

    ProfileDialogDismissListener(OwnerModifyProfile profile, Dialog dialog) {
        this.profile = profile;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
