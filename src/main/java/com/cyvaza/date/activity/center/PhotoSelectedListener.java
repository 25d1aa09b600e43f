/*
 * Keeps the photo viewer's index, counter text and current cell in step with the selected gallery
 * item.
 */
package com.cyvaza.date.activity.center;

import android.view.View;
import android.widget.AdapterView;

class PhotoSelectedListener implements AdapterView.OnItemSelectedListener {
	final PhotoShow activity;

	PhotoSelectedListener(PhotoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		this.activity.index = position;
		// The counter is one-based: position 0 of 5 photos shows "1/5".
		this.activity.photoCountView.setText(this.activity.index + 1 + "/" + this.activity.photoTotal);
		// photoCells must hold an entry for every gallery position, or get throws.
		this.activity.currentCell = this.activity.photoCells.get(this.activity.index);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
