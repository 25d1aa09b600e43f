/*
 * Starts the ShareLife screen with source set to sharelife when the add-post row is tapped, using
 * the fragment's startActivityForResult with request code 9003 so that the fragment receives the
 * result.
 */
package com.cyvaza.date.ownerupdate;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.date.release.ShareLife;

class ShareLifeClickListener implements View.OnClickListener {

	final OwnerUpdateSituationAdapter owner;

	ShareLifeClickListener(OwnerUpdateSituationAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(owner.context, ShareLife.class);
		intent.putExtra("source", "sharelife");
		((BaseFragment) owner.fragmentRef.get()).startActivityForResult(intent, 9003);
	}
}
