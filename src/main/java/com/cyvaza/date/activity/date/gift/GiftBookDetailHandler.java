/*
 * Dispatches results posted to the gift detail screen by msg.what. Most cases first dismiss a
 * progress dialog, 201 or 205, and then hand msg.obj, as text or as a GiftDetailVo, to the
 * matching GiftBookDetail method. -1 shows a network error toast, and 43 shows a toast and always
 * closes the screen. Codes with no case are ignored.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class GiftBookDetailHandler extends Handler {

    GiftBookDetail detail;

    GiftBookDetailHandler(GiftBookDetail gbd) {
        detail = gbd;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Only dialog 201 is dismissed here, so dialog 205 stays up if it was showing.
            case -1:
                CommonUtils.dismissDialog(detail, 201);
                ToastUtils.show(detail.context,
                        R.drawable.icon_tip_toast_net_error,
                        detail.getString(R.string.tip_toast_net_error));
                break;
            case 17:
                CommonUtils.dismissDialog(detail, 205);
                // This and the other toString cases need a non-null msg.obj; null would throw
                // NullPointerException.
                String editDateResult = msg.obj.toString();
                detail.showTypeOneTip(editDateResult);
                break;

            case 31:
                CommonUtils.dismissDialog(detail, 205);
                String replyResult = msg.obj.toString();
                detail.handleReceiveReplyResult(replyResult);
                break;

            // Codes 29 and 35 both reach handleResponseResult and dismiss no dialog.
            case 29:
                String responseResult = msg.obj.toString();
                detail.handleResponseResult(responseResult);
                break;

            case 36:
                CommonUtils.dismissDialog(detail, 205);
                String cancelResult = msg.obj.toString();
                detail.showTypeTwoTip(cancelResult);
                break;

            // Codes 23 and 33 share handlePresentStatusResult.
            case 23:
                CommonUtils.dismissDialog(detail, 205);
                String status = msg.obj.toString();
                detail.handlePresentStatusResult(status);
                break;
            case 33:
                CommonUtils.dismissDialog(detail, 205);
                String status1 = msg.obj.toString();
                detail.handlePresentStatusResult(status1);
                break;
            case 28:
                CommonUtils.dismissDialog(detail, 201);
                String result = msg.obj.toString();
                detail.handleAddressResult(result);
                break;
            case 25:
                CommonUtils.dismissDialog(detail, 201);
                // The detail is stored in giftDetailVo before it is shown, so later code on the
                // screen can read it.
                detail.giftDetailVo = (GiftDetailVo) msg.obj;
                detail.showGiftDetail(detail.giftDetailVo);
                break;
            case 35:
                String pay = msg.obj.toString();
                detail.handleResponseResult(pay);
                break;

            case 24:
                String present = msg.obj.toString();
                detail.handlePresentResult(present);
                break;
            case 58:
                CommonUtils.dismissDialog(detail, 205);
                // This is a cast, not toString: msg.obj must be a String or null, or a
                // ClassCastException is thrown.
                String request = (String) msg.obj;
                detail.handlePayOrder(request);
                break;

            case 30:
                msg.obj.toString();
                break;
            // Code 11 only closes dialog 201.
            case 11:
                CommonUtils.dismissDialog(detail, 201);
                break;
            case 43:
                // With an object, its text is shown with the date icon. With null, the network
                // error toast is shown instead. Both paths finish the screen.
                if (msg.obj != null) {
                    String dateResult = msg.obj.toString();
                    ToastUtils.show(detail.context,
                            R.drawable.icon_tip_haved_date_ta,
                            dateResult);
                } else {
                    ToastUtils.show(detail.context,
                            R.drawable.icon_tip_toast_net_error,
                            detail.getString(R.string.tip_toast_net_error));
                }
                detail.finish();
                break;
        }

    }
}
