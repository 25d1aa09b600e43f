/*
 * Opens the merchant list for the gift's activity id with showType "1" and a location string
 * "longitude,latitude" built from the user service's coordinates, for example "116.3,39.9".
 */
package com.cyvaza.date.activity.date.gift;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.date.MerchantForDates;

class MerchantClickListener implements View.OnClickListener {

	final GiftDetail giftDetail;

	MerchantClickListener(GiftDetail giftDetail) {
		this.giftDetail = giftDetail;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(giftDetail.context, MerchantForDates.class);
		i.putExtra("activeId", giftDetail.activeId);
		i.putExtra("showType", "1");
		i.putExtra("location", giftDetail.userService.longitude + ","
				+ giftDetail.userService.latitude);
		giftDetail.startActivity(i);
	}

}
