package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

/**
 * Confirms refusing the gift.
 */
class DetailConfirmClickListener implements DialogInterface.OnClickListener {

    GiftBookDetail detail;

    DetailConfirmClickListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A refusal replies to the gift with receive 0; handleReceiveReplyResult then closes
        // the screen.
        detail.receiveStatus = 0;
        detail.showDialog(205);
        detail.giftRequester.setGiftId(detail.giftId);
        detail.giftRequester.setReceive(detail.receiveStatus);
        detail.giftRequester.replyGiftReceive();
    }

}
