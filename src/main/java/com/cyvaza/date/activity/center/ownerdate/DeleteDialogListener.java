/*
 * Passes the delete dialog's confirmation for a position to deleteEvaluation, the same call the
 * delete-button listener makes.
 */
package com.cyvaza.date.activity.center.ownerdate;

import com.cyvaza.date.widget.dialog.DeleteEvaluationDialog;

class DeleteDialogListener implements DeleteEvaluationDialog.OnClickListener {

	final OwnerDateListFragment fragment;
	
	DeleteDialogListener(OwnerDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void doDelete(int position) {
		fragment.deleteEvaluation(position);
	}
	
}
