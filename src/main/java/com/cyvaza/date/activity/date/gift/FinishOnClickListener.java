/*
 * Dialog button handler that closes the GiftBook activity when its button is clicked.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    GiftBook book;

    FinishOnClickListener(GiftBook gb) {
        book = gb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        book.finish();
    }
}
