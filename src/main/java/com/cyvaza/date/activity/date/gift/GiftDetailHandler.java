/*
 * Turns result messages for the gift detail screen into calls on that screen, choosing the parse
 * or bind method by message code. Progress dialog 201 is closed first for every message, whatever
 * its code. Codes 29 and 54 match the reserve and create-date codes that
 * GiftRequestManager.onReponse sends, and -1 shows a network-error toast.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.activity.date.businesse.PackageDetailInfo;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class GiftDetailHandler extends Handler {
	final GiftDetail giftDetail;

	GiftDetailHandler(GiftDetail gd) {
		super();
		this.giftDetail = gd;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		CommonUtils.dismissDialog(giftDetail, 201);
		switch (msg.what) {
		case 21:
			String data = msg.obj.toString();
			giftDetail.parseDatePayResult(data);
			break;
		case 29:
			String reserveResult = msg.obj.toString();
			giftDetail.parseReserveResult(reserveResult);
			break;
		case 56:
			// The raw text is stored in tempValue as well as shown, so it stays on the screen
			// object after this message is gone.
			giftDetail.tempValue = (String) msg.obj;
			giftDetail.showTypeOneTip(giftDetail.tempValue);
			break;
		case 54:
			giftDetail.tempValue = msg.obj.toString();
			giftDetail.parsePayResult(giftDetail.tempValue);
			break;
		case -1:
			CommonUtils.dismissDialog(giftDetail, 201);
			ToastUtils.showIconToast(giftDetail.context,
					R.drawable.icon_tip_toast_net_error,
					giftDetail.context.getString(R.string.tip_toast_net_error));
			break;
		case 11:
			// A null payload for code 11 means there is no package data: a toast says so and
			// nothing is bound.
			if (msg.obj != null) {
				giftDetail.packageInfo = (PackageDetailInfo) msg.obj;
				// The package info is cached under "store_list" only when the store list service
				// exists, but it is bound in either case.
				if (giftDetail.storeListService != null) {
					giftDetail.storeListService
							.put("store_list", giftDetail.packageInfo);
				}
				giftDetail.bindPackageDetail(giftDetail.packageInfo);
			} else {
				ToastUtils.showToast(giftDetail.context,
						giftDetail.getString(R.string.toast_have_no_data));
			}
			break;
		}
	}
}
