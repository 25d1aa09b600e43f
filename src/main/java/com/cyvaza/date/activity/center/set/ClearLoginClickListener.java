/*
 * Positive-button handler for Setting's log-out dialog. It erases the stored user name and
 * password only when the checkbox is ticked, and always turns auto-login off. It then sets result
 * 1006 and closes Setting with finishRollDown.
 */
package com.cyvaza.date.activity.center.set;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.date.utils.AppPreferences;

class ClearLoginClickListener implements DialogInterface.OnClickListener {

	final Setting setting;
	final CheckBox checkBox;

	ClearLoginClickListener(Setting setting, CheckBox checkBox) {
		this.setting = setting;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (checkBox.isChecked()) {
			AppPreferences.setUserName(setting.context, "");
			AppPreferences.setPassword(setting.context, "");
		}
		AppPreferences.setAutoLogin(setting.context, false);

		setting.setResult(1006);
		setting.finishRollDown();
	}
}
