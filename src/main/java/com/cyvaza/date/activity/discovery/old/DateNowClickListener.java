package com.cyvaza.date.activity.discovery.old;

import android.content.DialogInterface;

/**
 * "Date now" in the mutual-like dialog: opens the date release for the card on screen.
 */
class DateNowClickListener implements DialogInterface.OnClickListener {
    final SingleMatchFragment fragment;

    DateNowClickListener(SingleMatchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openDateRelease();
    }
}
