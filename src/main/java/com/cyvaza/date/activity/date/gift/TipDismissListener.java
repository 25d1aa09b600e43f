/*
 * When the tip dialog closes with its box checked, saves isNotTip as true in the screen's
 * preferences; an unchecked box leaves any earlier value in place.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class TipDismissListener implements DialogInterface.OnDismissListener {
	final GiftDetail detail;
	final CheckBox checkBox;

	TipDismissListener(GiftDetail detail, CheckBox checkBox) {
		this.detail = detail;
		this.checkBox = checkBox;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (checkBox.isChecked()) {
			SharedPreferences.Editor preferencesEditor = detail.preferences.edit();
			preferencesEditor.putBoolean("isNotTip", true);
			// commit writes the change synchronously before onDismiss returns.
			preferencesEditor.commit();
		}
	}
}
