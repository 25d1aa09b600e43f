/*
 * Dialog button listener that calls requestResponse on the GiftBookDetail it was built with, for
 * whichever button is clicked.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

class DialogConfirmListener implements android.content.DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int buttonId)
	{
		detail.requestResponse();
	}
	
	final GiftBookDetail detail;
	DialogConfirmListener(GiftBookDetail detail)
	{
		this.detail = detail;
	}
}
