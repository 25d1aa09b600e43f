package com.cyvaza.date.activity.center;

import android.view.View;

import com.cyvaza.date.utils.NetworkUtils;

/**
 * 给动态点赞
 * 
 *
 */
class LikeDynamicClickListener implements View.OnClickListener {
	final PersonDynamicDetailActivity activity;

	LikeDynamicClickListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtils.isNetworkAvailable(this.activity.context)) {
			// requestingDetail is set before the request, so DynamicDetailHandler keeps the waiting
			// dialog up while this is pending.
			this.activity.requestingDetail = true;
			this.activity.showWaitingDialog(this.activity.context);
			this.activity.ownerDataAccess.likeDynamic(String.valueOf(this.activity.dynamicBean.getId()));
		}
	}
}
