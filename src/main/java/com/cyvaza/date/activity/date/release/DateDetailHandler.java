/*
 * Receives result messages and routes each one, by its what code, to a method of the DateDetail
 * screen it holds. Most cases first dismiss the progress dialog id that belongs to the request
 * (201, 205 or 216), then pass msg.obj to a parser or a UI update. The -1 case dismisses all three
 * ids. Codes with no case are ignored.
 */
package com.cyvaza.date.activity.date.release;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class DateDetailHandler extends Handler {
	final DateDetail detail;

	DateDetailHandler(DateDetail detail) {
		super();
		this.detail = detail;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Cases that call msg.obj.toString() need a non-null obj; a null obj makes the call throw
		// NullPointerException.
		switch (msg.what) {
		// 网络不正常
		case -1:
			CommonUtils.dismissDialog(detail, 201);
			CommonUtils.dismissDialog(detail, 205);
			CommonUtils.dismissDialog(detail, 216);
			ToastUtils.showIconToast(
					detail.context,
					R.drawable.icon_tip_toast_net_error,
					detail.getString(R.string.tip_toast_net_error));
			break;
		// 约会详情数据读取成功
		case 11:
			CommonUtils.dismissDialog(detail, 201);
			detail.dateInfo = ((DateDetailInfo) msg.obj);
			// A null payload shows a toast, leaves dateInfo null and returns before updateDetailUi
			// runs.
			if (detail.dateInfo == null) {
				ToastUtils.showToast(detail.context,
						detail.getString(R.string.toast_have_not_data));
				return;
			}
			detail.updateDetailUi(detail.dateInfo);
			break;
		case 58:
			CommonUtils.dismissDialog(detail, 216);
			String orderJson = (String) msg.obj;
			detail.handlePayOrder(orderJson);
			break;
		case 15:
			CommonUtils.dismissDialog(detail, 205);
			String joinResult = msg.obj.toString();
			detail.parseJoinResult(joinResult);
			break;
		case 16:
			CommonUtils.dismissDialog(detail, 205);
			String cancelOrderResult = msg.obj.toString();
			detail.parseOperateResult(cancelOrderResult, 2);
			break;
		case 21:
			CommonUtils.dismissDialog(detail, 205);
			String payResult = msg.obj.toString();
			// Because of the fall-through, showTypeTwoTip receives the same payment result string,
			// and dialog 205 is dismissed a second time.
			detail.parsePayResult(payResult);
			// 继续执行 case 22
		case 22:
			CommonUtils.dismissDialog(detail, 205);
			String uploadResult = msg.obj.toString();
			detail.showTypeTwoTip(uploadResult);
			break;
		case 17:
			CommonUtils.dismissDialog(detail, 205);
			String cancelFreeResult = msg.obj.toString();
			detail.parseOperateResult(cancelFreeResult, 3);
			break;
		case 32:
			CommonUtils.dismissDialog(detail, 205);
			String imageUrl = msg.obj.toString();
			detail.showTypeOneTip(imageUrl);
			break;
		case 33:
			// Unlike the other result cases, this one dismisses no dialog.
			String payOrderResult = msg.obj.toString();
			detail.parsePayResult(payOrderResult);
			break;
		}
	}
}
