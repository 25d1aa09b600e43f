/*
 * Dialog button listener that closes ExpressThanksResult with result code 3003, the code
 * RecordSound reads as the take having been previewed.
 */
package com.cyvaza.date.activity.date.thanks;

import android.content.DialogInterface;

class ExpressThanksExitListener implements DialogInterface.OnClickListener {

	private ExpressThanksResult result;
	
	ExpressThanksExitListener(ExpressThanksResult result) {
		
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		result.setResult(3003);
		result.finish();
	}

}
