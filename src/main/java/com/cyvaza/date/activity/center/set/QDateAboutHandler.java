/*
 * Handler for QDateAbout. It passes the text of message 37 to showTypeOneTip and ignores every
 * other message code.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Handler;
import android.os.Message;

class QDateAboutHandler extends Handler {

	final QDateAbout about;

	QDateAboutHandler(QDateAbout about) {
		this.about = about;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 37:
			String message = msg.obj.toString();
			about.showTypeOneTip(message);
			break;


		default:
			break;
		}

	}

}
