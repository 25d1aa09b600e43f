/*
 * Takes ForgetPassword's network results on the main thread. Message -1 is a network failure, 11
 * carries the JSON reply to the password change and 12 the reply to the code request. Replies 11
 * and 12 first close their own dialog, 205 or 203. Status 1 means success: a change closes the
 * screen, and a code request starts the 60-second countdown.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ForgetPasswordHandler extends Handler {

	final ForgetPassword password;

	ForgetPasswordHandler(ForgetPassword password) {
		this.password = password;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -1:
			// Every waiting dialog is closed, since any request may still be pending.
			CommonUtils.dismissDialog(password, 201);
			CommonUtils.dismissDialog(password, 203);
			CommonUtils.dismissDialog(password, 205);
			ToastUtils.showWithIcon(password.context, R.drawable.icon_tip_toast_net_error,
					password.context.getString(R.string.tip_toast_net_error));
			break;
		// “修改密码”请求的返回结果
		case 11:
			CommonUtils.dismissDialog(password, 205);
			String resultString = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(resultString);
				// has is checked before getInt because getInt throws JSONException for a missing
				// key. A reply without "status" falls through and shows nothing.
				if (json.has("status") && json.getInt("status") == 1) {
					// 修改成功
					ToastUtils.showWithIcon(password.context, R.drawable.icon_handle_ok, password
							.getString(R.string.toast_edit_password)
							+ password.getString(R.string.toast_edit_success));
					password.finish();

				} else if (json.has("status") && json.getInt("status") == 78) {
					String statusDetail = json.getString("statusDetail");
					ToastUtils.showWithIcon(password.context, R.drawable.icon_tip_haved_date_ta, statusDetail);
				}

			} catch (JSONException e) {
				// Malformed JSON ends here with only a log entry. So does a status-78 reply
				// without statusDetail, because getString throws.
				password.logger.error("parse result error : ", e);
			}
			break;
		case 12:
			CommonUtils.dismissDialog(password, 203);
			String dataString = msg.obj.toString();
			try {
				JSONObject json = new JSONObject(dataString);
				if (json.has("status") && json.getInt("status") == 1) {
					ToastUtils.show(password.context, password
							.getString(R.string.toast_get_active_code_suc));
					// 开始计时
					password.getCodeButton.setVisibility(View.GONE);
					password.countdownButton.setVisibility(View.VISIBLE);
					password.countdownButton.setSelected(true);
					password.countdownButton.setText("60");
					// countdownSeconds must be 60 before the first post, since each CountdownTask
					// tick decrements it before showing it.
					password.countdownSeconds = 60;
					// The first tick runs 1000 ms after the reply. Later ticks are reposted
					// through the same handler until the count reaches 0.
					password.handler.postDelayed(password.countdownRunnable, 1000);
				} else {
					// Here any status other than 1 shows statusDetail, unlike the change reply. A
					// missing statusDetail throws and is logged below.
					String alert = json.getString("statusDetail");
					ToastUtils.showWithIcon(password.context, R.drawable.icon_tip_haved_date_ta, alert);
				}
			} catch (JSONException e) {
				password.logger.error("parse active code error : ", e);
			}
			break;
		default:
			break;
		}
	}
}
