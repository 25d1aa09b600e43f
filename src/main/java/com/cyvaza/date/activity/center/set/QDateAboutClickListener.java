/*
 * Click handler that closes QDateAbout through its finishRollDown exit.
 */
package com.cyvaza.date.activity.center.set;

import android.view.View;

class QDateAboutClickListener implements View.OnClickListener {

	final QDateAbout about;

	QDateAboutClickListener(QDateAbout about) {
		this.about = about;
	}

	@Override
	public void onClick(View v) {
		about.finishRollDown();
	}
}
