/*
 * Button handler of the update dialog in QDateAbout. It opens QDateAbout.downloadUrl with an
 * ACTION_VIEW intent, so whichever app handles that URI shows it.
 */
package com.cyvaza.date.activity.center.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 升级提示对话框的“立即更新”：用浏览器打开下载地址
 */
class UpdateNowListener implements DialogInterface.OnClickListener {

	final QDateAbout about;

	UpdateNowListener(QDateAbout about) {
		this.about = about;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		about.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(about.downloadUrl)));
	}
}
