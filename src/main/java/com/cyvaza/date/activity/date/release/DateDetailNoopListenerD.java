package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

/**
 * Ignores every click and leaves any dismissal to the dialog itself.
 */
class DateDetailNoopListenerD implements DialogInterface.OnClickListener {
    final DateDetail detail;

    DateDetailNoopListenerD(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
