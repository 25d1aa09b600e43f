/*
 * Dialog button handler that shows dialog 205, then asks dateRequester to extend the meeting for
 * the detail screen's dateId.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class RecordAgainListener implements DialogInterface.OnClickListener {
    final DateDetail detail;

    RecordAgainListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        this.detail.showDialog(205);
        this.detail.dateRequester.extendMeeting(detail.dateId);
    }
}
