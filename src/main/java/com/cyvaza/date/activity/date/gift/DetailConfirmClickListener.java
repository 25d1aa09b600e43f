package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

/**
 * Confirms the cancel.
 */
class DetailConfirmClickListener implements DialogInterface.OnClickListener {

    GiftBookDetail detail;

    DetailConfirmClickListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Status is reset before setStatus, so the requester receives 0. The steps then run
        // cancel, set status, reload, in this order.
        detail.status = 0;
        detail.showDialog(205);
        detail.giftRequester.cancelGift(detail.giftId);
        detail.giftRequester.setStatus(detail.status);
        detail.giftRequester.reloadDetail();
    }

}
