/*
 * Dialog button listener that calls payOrConfirm on its DateDetail screen for whichever button it
 * is attached to. The which argument is ignored.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class DateDetailDialogListener implements DialogInterface.OnClickListener {

    final DateDetail detail;

    DateDetailDialogListener(DateDetail detail) {

        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        detail.payOrConfirm();
    }

}
