/*
 * Dialog button handler that answers the current date on the detail screen by calling respondDate
 * with 0, whichever button was pressed.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class DateDetailOkListener implements DialogInterface.OnClickListener {
    final DateDetail detail;

    DateDetailOkListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.detail.respondDate(0);
    }
}
