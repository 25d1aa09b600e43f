package com.cyvaza.date.activity.date.businesse;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.date.MerchantForDates;

class OpenMerchantListener implements View.OnClickListener {
	final BusinessesDetail detail;

	OpenMerchantListener(BusinessesDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {

		// goodsInfoHolder must hold info. The location extra joins its longitude and latitude with a
		// comma.
		Intent intent = new Intent(detail.context, MerchantForDates.class);
		intent.putExtra("activeId", detail.activeId);
		intent.putExtra("showType", "1");
		intent.putExtra("location", detail.goodsInfoHolder.getInfo().longitude + ","
				+ detail.goodsInfoHolder.getInfo().latitude);

		detail.startActivity(intent);
	}
}
