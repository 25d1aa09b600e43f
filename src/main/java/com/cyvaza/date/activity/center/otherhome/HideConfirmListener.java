/*
 * Confirm button of the hide dialog. It logs a statistics event, stores isFirstClickNoFeel=false
 * in the activity's prefs when the box is ticked, and closes the dialog. It then asks the
 * discovery data access, with the activity's uiHandler attached, to run noFeelForOther for the
 * viewed user.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.date.R;
import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class HideConfirmListener implements View.OnClickListener {
	final OtherMain activity;
	final CheckBox checkBox;
	final Dialog dialog;
	HideConfirmListener(OtherMain activity, CheckBox checkBox, Dialog dialog) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		StatisticsReporter.report(activity,
				"TaSingleHideDone",
				activity.getString(R.string.TaSingleHideDone));
		// When the box is left unticked, the stored preference keeps its previous value; commit
		// writes it before the method goes on.
		if (checkBox.isChecked() == true){
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putBoolean("isFirstClickNoFeel", false);
			editor.commit();
		}
		dialog.dismiss();
		//进行隐藏操作
		if (activity.discoveryData == null) {
			activity.discoveryData = new DiscoveryDataAccess(activity);
			activity.discoveryData.setUiHandler(activity.uiHandler);
		}
			activity.discoveryData.noFeelForOther(activity.targetUid);
	}

}
