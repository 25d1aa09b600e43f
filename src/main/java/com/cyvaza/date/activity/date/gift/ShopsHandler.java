/*
 * Handles results for GiftShops on the handler's thread. what -1 closes the dialog with id 201,
 * shows the network-error toast and puts the list view into its error state; what 14 replaces
 * shops.options with the list carried in msg.obj; other codes are ignored.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.util.ArrayList;

class ShopsHandler extends Handler {

    final GiftShops shops;

    ShopsHandler(GiftShops shops) {
        this.shops = shops;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {

            case -1:
                CommonUtils.dismissDialog(shops, 201);
                ToastUtils.show(shops.context, R.drawable.icon_tip_toast_net_error,
                        shops.context.getString(R.string.tip_toast_net_error));
                shops.listView.netError();
                break;

            case 14:
                ArrayList conditions = (ArrayList) msg.obj;
                // Clear then addAll keeps the same options list object, so whatever holds it sees
                // the new contents.
                shops.options.clear();
                shops.options.addAll(conditions);
                break;
            default:
                break;
        }
    }
}
