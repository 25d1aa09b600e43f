/*
 * Confirm handler for Setting's exit dialog. It reports the "exit_app_date" event through the
 * service manager's error reporter, then finishes Setting.
 */
package com.cyvaza.date.activity.center.set;

import android.content.DialogInterface;

import com.cyvaza.date.service.ServiceManager;

class ExitClickListener implements DialogInterface.OnClickListener {

	final Setting setting;

	ExitClickListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 上报退出事件
		ServiceManager.getInstance(setting).getErrorReporter().onEvent(setting, "exit_app_date");
		setting.finish();
	}
}
