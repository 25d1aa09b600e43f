/*
 * Does nothing on click; Login attaches it to the positive button of dialog 237, so pressing that
 * button only closes the dialog.
 */
package com.cyvaza.date.activity.login;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final Login owner;

    EmptyDialogClickListener(Login login) {
        super();
        owner = login;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {

    }
}
