package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

/**
 * Click handler with an empty body; no state changes.
 */
class DateDetailNoopListenerG implements DialogInterface.OnClickListener {
    final DateDetail detail;

    DateDetailNoopListenerG(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
