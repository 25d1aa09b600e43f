/*
 * Returns the tapped city to the calling screen. It reads the item at the clicked position from
 * the activity's adapter, puts its name under the "city" extra with result code 9007, and finishes
 * the activity.
 */
package com.cyvaza.date.activity.date.citylist;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CityItemClickListener implements AdapterView.OnItemClickListener {
	final CityListDianPing activity;
	CityItemClickListener(CityListDianPing activity) {
		super();
		this.activity = activity;
	}
	@Override public void onItemClick(AdapterView<?> arg0, View view,
			int position, long id) {
		Intent data = new Intent();
		CityItem item=(CityItem)activity.adapter.getItem(position);
		data.putExtra("city", item.getName());
		activity.setResult(9007,data);
		activity.finish();
	}
}
