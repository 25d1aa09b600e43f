package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

/**
 * Pays the order orderId from the pay confirm dialog.
 */
class RetryOnClickListener implements DialogInterface.OnClickListener {

    GiftBook book;

    RetryOnClickListener(GiftBook gb) {
        book = gb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shown first. GiftBookHandler dismisses 205 on any reply.
        book.showDialog(205);
        book.giftManager.payMemberOrder(book.orderId);
    }

}
