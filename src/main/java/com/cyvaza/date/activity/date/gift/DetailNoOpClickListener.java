/*
 * Dialog button handler whose click does nothing, so only the dialog's own behaviour applies.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

class DetailNoOpClickListener implements DialogInterface.OnClickListener {

    GiftBookDetail detail;

    DetailNoOpClickListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
