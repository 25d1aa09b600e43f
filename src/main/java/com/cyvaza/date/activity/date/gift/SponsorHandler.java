/*
 * Closes GiftSponsor's dialog with id 201 when a message with what 11 or -1 arrives, so the dialog
 * is closed on either outcome; all other codes are ignored.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

class SponsorHandler extends Handler {

    final GiftSponsor sponsor;

    SponsorHandler(GiftSponsor sponsor) {
        this.sponsor = sponsor;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 11:
                CommonUtils.dismissDialog(sponsor, 201);
                break;

            case -1:
                CommonUtils.dismissDialog(sponsor, 201);
                break;
            default:
                break;
        }
    }
}
