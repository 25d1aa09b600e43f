/*
 * Confirms the hide-this-user dialog. If the checkbox is ticked, isFirstClickNoFeel is stored as
 * false in the default shared preferences. The dialog is then closed, a waiting dialog is shown,
 * and the request is sent for the dynamic author's uid.
 */
package com.cyvaza.date.activity.center;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

/**
 * 不感兴趣确认 点击事件监听
 * 
 * 
 */
class NoFeelConfirmListener implements View.OnClickListener {
	final Dialog dialog;
	final CheckBox checkBox;
	final PersonDynamicDetailActivity activity;

	NoFeelConfirmListener(PersonDynamicDetailActivity activity, CheckBox checkBox, Dialog dialog) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (this.checkBox.isChecked()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.activity.context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstClickNoFeel", Boolean.valueOf(false));
			// commit writes synchronously, so the flag is stored before the request below is sent.
			editor.commit();
		}
		// The dialog is closed on every click, whether or not the box was ticked.
		this.dialog.dismiss();
		this.activity.showWaitingDialog(this.activity.context);
		this.activity.discoveryDataAccess.noFeelForOther(this.activity.dynamicBean.getUid());
	}
}
