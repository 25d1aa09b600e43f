/*
 * Keeps the date detail screen for a dialog button whose click changes no state.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class CancelDateCancelListener implements DialogInterface.OnClickListener
{

    final DateDetail detail;

    CancelDateCancelListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
