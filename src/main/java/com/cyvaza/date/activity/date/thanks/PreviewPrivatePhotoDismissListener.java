/*
 * Lets a dialog on PreviewPrivatePhoto close that screen as unsuccessful; unlike the other
 * listeners here, its target field is package-visible.
 */
package com.cyvaza.date.activity.date.thanks;

import android.content.DialogInterface;

class PreviewPrivatePhotoDismissListener implements DialogInterface.OnClickListener {

	PreviewPrivatePhoto photo;
	
	PreviewPrivatePhotoDismissListener(PreviewPrivatePhoto photo) {
		
		this.photo = photo;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Either button calls finishWithResult(false) on PreviewPrivatePhoto.
		photo.finishWithResult(false);
	}
}
