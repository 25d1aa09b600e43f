/*
 * Applies results posted to BusinessesDetail on the handler's thread. Message 11 with a
 * PackageDetailInfo stores it, caches it under "store_list" for StoreList, and fills the screen; a
 * null obj shows a no-data toast instead. Message -1 shows a network-error toast. Messages 21 and
 * 54 pass the phone text in obj to showTypeTwoTip and showTypeOneTip. Cases -1, 11 and 54 close
 * dialog 201, but 21 does not.
 */
package com.cyvaza.date.activity.date.businesse;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class DetailHandler extends Handler {
	final BusinessesDetail detail;

	DetailHandler(BusinessesDetail detail) {
		this.detail = detail;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -1:
			detail.requesting = true;
			CommonUtils.dismissDialog(detail, 201);

			ToastUtils.showIconToast(detail.context, R.drawable.icon_tip_toast_net_error, detail.getResources()
					.getString(R.string.tip_toast_net_error));
			break;
		case 11:
			detail.requesting = false;
			CommonUtils.dismissDialog(detail, 201);
			if (msg.obj != null) {
				detail.detailInfo = (PackageDetailInfo) msg.obj;
				if (detail.storeListCache != null)
					detail.storeListCache.put("store_list", detail.detailInfo);
				detail.fillPackageInfo(detail.detailInfo);
			} else
				ToastUtils.showToast(detail.context, detail.getString(R.string.toast_have_no_data));
			break;
		case 21:
			detail.requesting = false;
			String tel = msg.obj.toString();
			detail.showTypeTwoTip(tel);
			break;
		case 54:
			detail.requesting = false;
			CommonUtils.dismissDialog(detail, 201);
			tel = msg.obj.toString();
			detail.showTypeOneTip(tel);
			break;
		default:
			break;
		}
	}
}
