/*
 * View click listener that dismisses the Dialog given at construction, whichever view it is
 * attached to.
 */
package com.cyvaza.date.activity.date.release;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final ShareLife life;

    final Dialog dialog;

    DialogDismissListener(ShareLife life, Dialog dialog) {

        this.life = life;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
