/*
 * Main-thread handler for DateResponder network replies. It first dismisses the loading dialog 205
 * for any message. It then passes the string reply for codes 22, 36 and 54 to the matching
 * response method of the screen.
 */
package com.cyvaza.date.activity.date.release;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.utils.CommonUtils;

class ResponderHandler extends Handler {

    final DateResponder responder;

    ResponderHandler(DateResponder responder) {

        this.responder = responder;
    }

    @Override
    public void handleMessage(Message msg) {
        String strResult;

        // Dismissal happens before the switch, so even unknown codes close the loading dialog.
        CommonUtils.dismissDialog(responder, 205);
        switch (msg.what) {
            // Each handled code expects msg.obj to be the server reply; toString turns it into the
            // string the parser takes.
            case 22: {
                strResult = msg.obj.toString();
                responder.handleDateResponse(strResult);
                break;
            }

            case 36: {
                strResult = msg.obj.toString();
                responder.handleGiftResponse(strResult);
                break;
            }

            case 54: {
                strResult = msg.obj.toString();
                responder.handlePayResponse(strResult);
                break;
            }

            default:
                break;
        }
    }
}
