/*
 * Connects the add-evaluation dialog's confirm to the fragment. It finds the finished date at the
 * given list position, shows the loading dialog, and sends that date's id with the content and
 * eadio to dataAccess.
 */
package com.cyvaza.date.activity.center.ownerdate;

import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.widget.dialog.AddEvaluateDialog;

class AddEvaluateConfirmListener implements AddEvaluateDialog.OnClickListener {

	final OwnerDateListFragment fragment;

	AddEvaluateConfirmListener(OwnerDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void doConfirm(int position, int eadio, String content) {
		DateFinishBean bean = fragment.adapter.getFinishDates().get(position);
		fragment.showLoadingDialog(fragment.getActivity());
		fragment.dataAccess.addEvaluation(bean.getId(), content, eadio);
	}

}
