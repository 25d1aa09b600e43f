/*
 * Dialog button listener built with a GiftBookDetail; its click callback performs no action.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int buttonId)
	{
	}

	final GiftBookDetail detail;
	DialogDismissListener(final GiftBookDetail detail)
	{
		this.detail = detail;
	}
}
