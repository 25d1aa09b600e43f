/*
 * Message handler bound to a MerchantForDates screen. Its switch has only a default branch, so
 * every message goes to the base Handler and is otherwise ignored.
 */
package com.cyvaza.date.activity.date;

import android.os.Handler;
import android.os.Message;

class DatesHandler extends Handler {
    final MerchantForDates dates;

    DatesHandler(MerchantForDates dates) {
        this.dates = dates;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) { 
        default : break;
        }
    }
}
