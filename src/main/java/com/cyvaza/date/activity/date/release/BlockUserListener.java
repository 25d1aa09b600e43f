/*
 * Dialog button handler that shows dialog 205, then asks the detail screen's dateRequester to
 * cancel the meeting for its dateId.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class BlockUserListener implements DialogInterface.OnClickListener {
    final DateDetail detail;

    BlockUserListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.detail.showDialog(205);
        this.detail.dateRequester.cancelMeeting(detail.dateId);
    }
}
