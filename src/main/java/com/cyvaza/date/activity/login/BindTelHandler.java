package com.cyvaza.date.activity.login;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages for BindTel. Each message must carry the phone as a String in obj.
 */
class BindTelHandler extends Handler {
    final BindTel owner;

    BindTelHandler(BindTel bindtel) {
        super();
        owner = bindtel;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Stores the phone, then requests a code for it.
            case 11:
                owner.phone = (String) message.obj;
                owner.handlePhoneCode(owner.phone);
                break;
            // Stores the phone, then binds it.
            case 12:
                owner.phone = (String) message.obj;
                owner.handlePhoneBind(owner.phone);
                break;
            default:
                break;
        }
    }
}
