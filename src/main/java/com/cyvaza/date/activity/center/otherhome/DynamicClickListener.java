/*
 * Opens the profile owner's full dynamic list from the "more" footer in OtherProfileFragment,
 * passing the user's id and nickname and marking the viewer as not the owner.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.PersonDynamicListActivity;

class DynamicClickListener implements View.OnClickListener{
	final OtherProfileFragment owner;

	DynamicClickListener(OtherProfileFragment frag)
	{
		owner = frag;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.getActivity(), PersonDynamicListActivity.class);
		intent.putExtra("uid", owner.userInfo.userId);
		intent.putExtra("isOwner", false);
		intent.putExtra("nickname", owner.userInfo.nickName);
		// Request code 1001 is the one OtherProfileFragment.onActivityResult checks, so results
		// 5001 and 5002 from the list screen reach that fragment.
		owner.startActivityForResultSlideLeft(intent, 1001);
	}
	
}
