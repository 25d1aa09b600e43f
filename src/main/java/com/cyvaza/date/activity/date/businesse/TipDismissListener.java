/*
 * When the tip dialog closes with the box checked, stores isNotTip as true in BusinessesDetail's
 * preferences; an unchecked box leaves the stored value as it was.
 */
package com.cyvaza.date.activity.date.businesse;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class TipDismissListener implements DialogInterface.OnDismissListener {
	final BusinessesDetail detail;
	final CheckBox checkBox;

	TipDismissListener(BusinessesDetail detail, CheckBox checkBox) {
		this.detail = detail;
		this.checkBox = checkBox;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (checkBox.isChecked()) {
			SharedPreferences.Editor editor = detail.preferences.edit();
			editor.putBoolean("isNotTip", true);
			// commit writes synchronously, so the flag is saved before onDismiss returns.
			editor.commit();
		}
	}
}
