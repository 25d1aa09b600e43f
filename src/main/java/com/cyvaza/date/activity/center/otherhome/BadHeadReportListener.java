/*
 * Handles the report action of the tip dialog. It creates the activity's shared discovery data
 * access on first use, shows a waiting dialog, and then sends badHeadForOther for the activity's
 * targetUid.
 */
package com.cyvaza.date.activity.center.otherhome;

import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.widget.dialog.BadHeadTipDialog;

class BadHeadReportListener implements BadHeadTipDialog.OnClickListener {
	final OtherMain activity;
	BadHeadReportListener(OtherMain activity) {
		this.activity = activity;
	}

	
	@Override
	public void doReport() {
		if (activity.discoveryData == null) {
			activity.discoveryData = new DiscoveryDataAccess(activity);
			activity.discoveryData.setUiHandler(activity.uiHandler);
		}
		activity.showWaitingDialog(activity.context);
		activity.discoveryData.badHeadForOther(activity.targetUid);
	}

}
