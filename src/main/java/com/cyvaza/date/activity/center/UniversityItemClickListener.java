/*
 * Copies a tapped university suggestion into the search box and places the cursor at its end.
 */
package com.cyvaza.date.activity.center;

import android.view.View;
import android.widget.AdapterView;

class UniversityItemClickListener implements AdapterView.OnItemClickListener {
	final SelectUniversityActivity activity;

	UniversityItemClickListener(SelectUniversityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// searchEnabled is cleared before setText, so any code that reads it during the text
		// change sees false.
		this.activity.searchEnabled = false;
		this.activity.searchInput.setText((CharSequence) this.activity.resultAdapter.getItem(position));
		this.activity.searchInput.setSelection(this.activity.resultAdapter.getItem(position).length());
	}
}
