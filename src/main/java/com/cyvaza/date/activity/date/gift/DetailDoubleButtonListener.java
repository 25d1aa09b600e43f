/*
 * Handles the two buttons of a DialogDoubleButton on the gift detail screen. The first shows
 * progress dialog 205 and asks giftRequester to make the uid in giftDetailForDialog the gift's
 * receiver. The second sets dialogCancelled and dismisses dialog 221.
 */
package com.cyvaza.date.activity.date.gift;

import com.cyvaza.date.widget.dialog.DialogDoubleButton;

class DetailDoubleButtonListener implements DialogDoubleButton.DialogOnClicListener {

    GiftBookDetail detail;

    DetailDoubleButtonListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onFirstOnclick() {
        detail.showDialog(205);
        detail.giftRequester.setReceiverUid(detail.giftDetailForDialog.uid);
        detail.giftRequester.setGiftId(detail.giftId);
        detail.giftRequester.requestSelectReceiver();
    }

    @Override
    public void onSecondOnclick() {
        detail.dialogCancelled = true;
        detail.dismissDialog(221);
    }

}
