package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

/**
 * Does nothing on click, whichever button the index names.
 */
class DateDetailNoopListenerE implements DialogInterface.OnClickListener {

    final DateDetail detail;

    DateDetailNoopListenerE(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
