/*
 * Passes a delete-button tap at a list position to the fragment's deleteEvaluation, which requests
 * deletion of that row's evaluation.
 */
package com.cyvaza.date.activity.center.ownerdate;

import com.cyvaza.date.ownerdate.OwnerDateAdapter;

class DeleteButtonListener implements OwnerDateAdapter.PositionListener {
	
	final OwnerDateListFragment fragment;
	
	DeleteButtonListener(OwnerDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPositionClick(int position) {
		fragment.deleteEvaluation(position);
	}
	
}
