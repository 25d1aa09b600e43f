/*
 * Closes the university picker without setting a result when its back control is tapped.
 */
package com.cyvaza.date.activity.center;

import android.view.View;

class UniversityBackListener implements View.OnClickListener {
	final SelectUniversityActivity activity;

	UniversityBackListener(SelectUniversityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
