/*
 * Dialog button handler for GiftBookDetail whose click does nothing beyond what the dialog itself
 * does.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

class DetailCancelClickListener implements DialogInterface.OnClickListener {

    GiftBookDetail detail;

    DetailCancelClickListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
