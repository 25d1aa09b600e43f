/*
 * Shows progress dialog 205 and then asks giftRequester to cancel giftId. The dialog stays up
 * until a later handler message dismisses 205.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

/**
 * Confirms cancelling the gift date giftId.
 */
class DetailRetryClickListener implements DialogInterface.OnClickListener {

    GiftBookDetail detail;

    DetailRetryClickListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        detail.showDialog(205);
        detail.giftRequester.cancelGift(detail.giftId);
    }

}
