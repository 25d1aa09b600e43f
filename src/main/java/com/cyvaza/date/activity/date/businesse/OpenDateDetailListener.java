/*
 * Click handler that opens DateDetail for the date whose id is the clicked view's String tag,
 * passed as the "mid" extra.
 */
package com.cyvaza.date.activity.date.businesse;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.date.release.DateDetail;

class OpenDateDetailListener implements View.OnClickListener {
	final BusinessesDetail detail;

	OpenDateDetailListener(BusinessesDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a String or null, or the cast throws.
		String did = (String) v.getTag();
		Intent intent = new Intent(detail.context, DateDetail.class);
		intent.putExtra("mid", did);
		detail.startActivity(intent);
	}

}
