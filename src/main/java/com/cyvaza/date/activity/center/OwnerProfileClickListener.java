/*
 * Opens the profile of the dynamic's author. The viewer's own profile is requested through an
 * event bus post. Anyone else's profile opens in OtherMain with uid, nickname, sex and a source
 * tag.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.otherhome.OtherMain;

/**
 * 查看用户资料页面click事件
 * 
 *
 */
class OwnerProfileClickListener implements View.OnClickListener {
	final PersonDynamicDetailActivity activity;

	OwnerProfileClickListener(PersonDynamicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Compares the author uid with the signed-in user's id; getUid must not return null here.
		if (this.activity.dynamicBean.getUid().equals(this.activity.userManager.getCurrentUser().userId)) {
			this.activity.eventBus.post(this, "foward_my_owner_profile");
		} else {
			Intent intent = new Intent(this.activity.context, OtherMain.class);
			if (this.activity.source == 159000) {
				// An existing OtherMain is brought forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			intent.putExtra("uid", this.activity.dynamicBean.getUid());
			intent.putExtra("isOwner", false);
			intent.putExtra("source", "dynamic_detail");
			intent.putExtra("nick", this.activity.dynamicBean.getNickName());
			// sex travels as a String, so 1 is sent as "1".
			intent.putExtra("sex", String.valueOf(this.activity.dynamicBean.getSex()));
			// From source 159000 the profile replaces this screen, which then finishes; any other
			// source opens it for result with request code 1001 and keeps this screen.
			if (this.activity.source == 159000) {
				this.activity.startActivity(intent);
				this.activity.finishSlideRight();
			} else {
				this.activity.startActivityForResult(intent, 1001);
			}
		}
	}
}
