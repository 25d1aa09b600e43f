/*
 * Submit handler on ReportNew. If no reason is chosen (selectedReason is -1), it only shows a
 * toast. Otherwise it opens ReportNewWithContent for a result and passes the uid, sex and chosen
 * reason id.
 */
package com.cyvaza.date.activity.center.set;

import android.content.Intent;
import android.view.View;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class ReportNewSubmitListener implements View.OnClickListener {

	final ReportNew reportNew;

	ReportNewSubmitListener(ReportNew reportNew) {
		this.reportNew = reportNew;
	}

	@Override
	public void onClick(View v) {
		if (reportNew.selectedReason == -1) {
			ToastUtils.show(reportNew.getApplication(),
					reportNew.getString(R.string.must_select_reason));
		} else {
			// 启动发送举报内容界面
			Intent intent = new Intent(reportNew,
					ReportNewWithContent.class);
			intent.putExtra("uid", reportNew.uid);
			intent.putExtra("sex", reportNew.sex);
			intent.putExtra("curSelectedId", reportNew.selectedReason);
			// Only source 159000 adds the dynamic's id, text and image URL. Every other source
			// sends just uid, sex and curSelectedId.
			if (reportNew.source == 159000) {
				intent.putExtra("source", 159000);
				intent.putExtra("dynamicId", reportNew.dynamicId);
				intent.putExtra("dynamicContent", reportNew.dynamicContent);
				intent.putExtra("dynamicImgUrl", reportNew.dynamicImgUrl);

			}
			// Request code 0, so the result comes back to ReportNew's onActivityResult with that
			// code.
			reportNew.startActivityForResult(intent, 0);
		}
	}
}
