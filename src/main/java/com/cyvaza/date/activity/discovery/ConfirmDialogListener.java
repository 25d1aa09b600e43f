/*
 * Dialog button handler that calls openSearchSingleDate on NearPeopleActivity for whichever button
 * it is attached to, ignoring the which argument.
 */
package com.cyvaza.date.activity.discovery;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final NearPeopleActivity activity;

    ConfirmDialogListener(NearPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openSearchSingleDate();
    }
}
