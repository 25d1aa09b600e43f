/*
 * Retry button of a DateResponder dialog. It shows loading dialog 205 and sends the
 * selectResponded request again for the current meetId and the uid of the selected date info.
 * ResponderHandler dismisses dialog 205 on each message it handles.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class ResponderRetryListener implements DialogInterface.OnClickListener {

    final DateResponder responder;

    ResponderRetryListener(DateResponder responder) {
        this.responder = responder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        responder.showDialog(205);
        responder.dateResponseHelper.selectResponded(responder.meetId,
                responder.selectedDateInfo.uid);
    }
}
