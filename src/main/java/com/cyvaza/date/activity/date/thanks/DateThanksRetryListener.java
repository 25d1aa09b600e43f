/*
 * Dialog button listener that hands control back to DateThanks by calling returnResult, whichever
 * button it is attached to.
 */
package com.cyvaza.date.activity.date.thanks;

import android.content.DialogInterface;

class DateThanksRetryListener implements DialogInterface.OnClickListener {

	private DateThanks thanks;
	
	DateThanksRetryListener(DateThanks thanks) {
		
		this.thanks = thanks;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		thanks.returnResult();
	}
}
