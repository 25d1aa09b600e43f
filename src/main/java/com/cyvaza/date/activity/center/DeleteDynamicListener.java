/*
 * Handles the delete choice from the dynamic's popup: the popup is closed, then, depending on the
 * network check, a waiting dialog is shown and a delete request for the current dynamic's id is
 * sent through the owner data access.
 */
package com.cyvaza.date.activity.center;

import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.widget.popupwindow.DeleteDynamicPopupWindow;

/**
 * 删除动态
 * 
 *
 */
class DeleteDynamicListener implements DeleteDynamicPopupWindow.OnDynamicDoListener {
	final PersonDynamicDetailActivity activity;

	DeleteDynamicListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doDelete() {
		// The popup is dismissed before the network check, so it closes whether or not a request
		// is sent.
		this.activity.deleteDynamicPopup.dismiss();
		if (!NetworkUtils.isNetworkAvailable(this.activity)) {
			this.activity.showWaitingDialog(this.activity);
			// The id goes out as a String; an id of 42 is sent as "42".
			this.activity.ownerDataAccess.deleteDynamic(String.valueOf(this.activity.dynamicBean.getId()));
		}
	}
}
