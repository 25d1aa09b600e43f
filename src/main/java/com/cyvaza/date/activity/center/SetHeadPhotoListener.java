/*
 * Asks the server to make the current photo the avatar, showing dialog 205 while the request runs.
 */
package com.cyvaza.date.activity.center;

import android.content.DialogInterface;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class SetHeadPhotoListener implements DialogInterface.OnClickListener {
	final PhotoShow activity;

	SetHeadPhotoListener(PhotoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String pid = null;
		// With no current cell, a data-not-loaded toast is shown and pid stays null, so no request
		// is sent.
		if (this.activity.currentCell != null)
			pid = this.activity.currentCell.pid;
		else {
			ToastUtils.showToast(this.activity.context, this.activity.getString(R.string.data_unloading));
		}
		// A cell whose pid is null also sends nothing, and shows no toast.
		if (pid != null) {
			this.activity.showDialog(205);
			this.activity.ownerDataAccess.setPhotoIsHead(pid);
		}
	}
}
