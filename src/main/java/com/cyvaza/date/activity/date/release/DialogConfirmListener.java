/*
 * Dialog button handler that calls the detail screen's payOrConfirm, ignoring which button sent
 * the click.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final DateDetail detail;

    DialogConfirmListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.detail.payOrConfirm();
    }
}
