/*
 * Handles a tap on the add-success dialog's link. When the network is available it opens
 * EvaluationDetailActivity, passing the id of the finished date at the adapter's current position
 * as "ID", and then closes the dialog. When offline, the tap does nothing and the dialog stays
 * open.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.utils.NetworkUtils;

class SuccessDialogClickListener implements View.OnClickListener {

	final OwnerDateListFragment fragment;
	
	final Dialog dialog;
	
	SuccessDialogClickListener(OwnerDateListFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if(!NetworkUtils.isNetworkUnavailable(fragment.getActivity())) {
			Intent intent = new Intent(fragment.getActivity(),
					EvaluationDetailActivity.class); 
			intent.putExtra("ID", fragment.adapter.getFinishDates().get(fragment.adapter.getCurrentPosition()).getId());
			fragment.getActivity().startActivity(intent); 
			dialog.dismiss();
		}
	}

}
