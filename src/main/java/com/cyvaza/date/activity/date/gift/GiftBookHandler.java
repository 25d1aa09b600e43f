/*
 * Routes results for the GiftBook screen by msg.what. Dialogs 201 and 205 are dismissed first for
 * every message. -1 shows a network error toast, and 25 stores the GiftDetailVo in giftDetail and
 * refreshes the UI. The other handled codes pass msg.obj's text to the matching GiftBook result
 * method.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class GiftBookHandler extends Handler {
    GiftBook book;

    GiftBookHandler(GiftBook gb) {
        book = gb;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // This runs for every message, including codes with no case, so any message ends both
        // progress dialogs.
        CommonUtils.dismissDialog(book, 201);
        CommonUtils.dismissDialog(book, 205);

        switch (msg.what) {
            case -1:
                CommonUtils.dismissDialog(book, 201);
                ToastUtils.show(book.context,
                        R.drawable.icon_tip_toast_net_error,
                        book.context.getString(R.string.tip_toast_net_error));
                break;
            case 25:
                CommonUtils.dismissDialog(book, 201);

                book.giftDetail = (GiftDetailVo) msg.obj;
                book.updateGiftUi(book.giftDetail);
                break;
            case 42:
                CommonUtils.dismissDialog(book, 201);

                // Cases that call toString need a non-null msg.obj.
                String result = msg.obj.toString();
                book.handleEditResult(result);
                break;
            case 23:
                String result1 = msg.obj.toString();
                book.handlePayResult(result1);
                break;

            case 24:
                String result2 = msg.obj.toString();
                book.handlePresentResult(result2);
                break;
            case 29:
                String result3 = msg.obj.toString();
                book.handleCreateResult(result3);
                break;
            case 28:
                String result4 = msg.obj.toString();
                book.handleAddressResult(result4);
                break;

        }
    }
}
