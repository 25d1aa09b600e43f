/*
 * Opens the gift book detail screen for a clicked view, sending the view's tag as the "g_id"
 * extra, so that tag must be a String gift id.
 */
package com.cyvaza.date.activity.date.gift;

import android.content.Intent;
import android.view.View;

class GiftBookClickListener implements View.OnClickListener {

	final GiftDetail giftDetail;

	GiftBookClickListener(GiftDetail giftDetail) {
		this.giftDetail = giftDetail;
	}

	@Override
	public void onClick(View v) {
		String giftId = (String) v.getTag();
		Intent intent = new Intent(giftDetail.context, GiftBookDetail.class);
		intent.putExtra("g_id", giftId);
		giftDetail.startActivity(intent);
	}

}
