/*
 * Updates Setting's cache UI on the main thread. Message 48 puts the formatted size into
 * cacheSizeText. Message 40 closes dialog 201, shows a toast of the cleared-cache text plus the
 * label's current text, and then blanks the label.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

class SettingHandler extends Handler {

	final Setting setting;

	SettingHandler(Setting setting) {
		this.setting = setting;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 40:
			// 隐藏等待动画
			CommonUtils.dismissDialog(setting, 201);

			ToastUtils.showWithIcon(setting.context, R.drawable.icon_handle_ok, setting
					.getString(R.string.toast_cache_clear)
					+ " "
					+ setting.cacheSizeText.getText());

			// Blanked only after the toast has read it, so the toast shows the last reported size.
			setting.cacheSizeText.setText(" ");
			break;

		case 48:
			String message = msg.obj.toString();
			setting.cacheSizeText.setText(message);
			break;
		default:
			break;
		}
	}
}
