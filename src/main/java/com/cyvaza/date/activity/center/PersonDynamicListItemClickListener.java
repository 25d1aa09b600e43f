/*
 * Opens the detail screen for a tapped dynamic of type 12. The dynamic's id, the list's owner flag
 * and whether it has images are passed along, the tapped index is recorded in clickedPosition, and
 * the detail opens for result 1001.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.entity.center.PersonDynamicBean;

class PersonDynamicListItemClickListener implements AdapterView.OnItemClickListener {
	final PersonDynamicListActivity activity;

	PersonDynamicListItemClickListener(PersonDynamicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		PersonDynamicBean dynamic = (PersonDynamicBean) adapter.getItemAtPosition(position);
		// Null items and any type other than 12 are ignored.
		if ((dynamic != null) && (dynamic.getType() == 12)) {
			// The stored index is position minus one; a tap at position 3 is stored as 2.
			this.activity.clickedPosition = (position - 1);
			Intent intent = new Intent(this.activity.context, PersonDynamicDetailActivity.class);
			intent.putExtra("tId", dynamic.getId());
			intent.putExtra("isOwner", this.activity.isOwner);
			if ((dynamic.getImgs() != null) && (dynamic.getImgs().size() > 0)) {
				intent.putExtra("hasImg", true);
			} else {
				intent.putExtra("hasImg", false);
			}
			this.activity.startActivityForResultSlideLeft(intent, 1001);
		}
	}
}
