/*
 * Dialog button handler that shows dialog 205 and sends selectResponded for the date and the uid
 * in pendingDateInfo, which must be set before the click.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class ReportReasonListener implements DialogInterface.OnClickListener {
    final DateDetail detail;

    ReportReasonListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        this.detail.showDialog(205);
        detail.dateRequester.selectResponded(detail.dateId, detail.pendingDateInfo.uid);
    }
}
