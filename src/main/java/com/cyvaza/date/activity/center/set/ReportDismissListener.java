/*
 * When the dialog is dismissed, removes any pending message 10 from the activity's handler so it
 * cannot fire later, then closes the activity.
 */
package com.cyvaza.date.activity.center.set;

import android.content.DialogInterface;

class ReportDismissListener implements DialogInterface.OnDismissListener {

    final ReportNewWithContent content;

    ReportDismissListener(ReportNewWithContent content) {
        this.content = content;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (content.handler.hasMessages(10)) {
            content.handler.removeMessages(10);
        }
        content.finish();
    }
}
