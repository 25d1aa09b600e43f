package com.cyvaza.date.activity.login;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages for BindTel. Each message carries the server reply as a String in obj, with
 * the codes RegisterDataAccess gives them.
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
            // Reply to the code request.
            case 12:
                owner.handlePhoneCode((String) message.obj);
                break;
            // Reply to the bind request.
            case 11:
                owner.handlePhoneBind((String) message.obj);
                break;
            default:
                break;
        }
    }
}
