/*
 * Runs OwnerPhotoFragment's replies on the handler's thread: -1 for connection errors, 11 for the
 * photo wall, 62 for the ask-photo result.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.os.Handler;
import android.os.Message;

class PhotoHandler extends Handler{
	final OwnerPhotoFragment owner;

	PhotoHandler(OwnerPhotoFragment frag)
	{
		owner = frag;
	}

	public void handleMessage(Message paramMessage)
	{
		super.handleMessage(paramMessage);

		// Dismissed before the switch, so every message, including unknown codes, closes the
		// loading dialog.
		owner.dismissLoadingDialog();

		switch (paramMessage.what)
		{
		case -1:
			owner.pullRefreshGrid.onRefreshComplete();
			// After any successful load, the ask cell keeps the count at one or more, so the error
			// tip appears only if nothing was ever loaded.
			if(owner.photoAdapter.getCount() == 0) {
				owner.showNoDataTip(true, true);
			}
			break;
		case 11:
			String photoWallRtnStr = paramMessage.obj.toString();
			owner.showTypeOneTip(photoWallRtnStr);
			owner.pullRefreshGrid.onRefreshComplete();
			break;
		case 62:
			String askPhotoRtnStr = (String)paramMessage.obj;
			owner.showTypeTwoTip(askPhotoRtnStr);
			break;
		default:
			break;
		}
	}
}
