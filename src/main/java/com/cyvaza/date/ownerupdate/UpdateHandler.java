/*
 * Handles the what-53 message from onReponse on the adapter's thread, and does nothing once the
 * fragment has been collected. It closes the loading dialog and the pull-to-refresh indicator,
 * parses the reply, then replaces the list if a refresh is pending or appends to it otherwise. The
 * footer is removed and re-added only when the server returned more than three entries, and the
 * list is then redrawn.
 */
package com.cyvaza.date.ownerupdate;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.entity.center.PersonDynamicBean;

import java.util.List;

class UpdateHandler extends Handler {

	final OwnerUpdateSituationAdapter owner;

	UpdateHandler(OwnerUpdateSituationAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 53:
			BaseFragment fragment = (BaseFragment) owner.fragmentRef.get();
			if (fragment != null) {
				fragment.dismissLoadingDialog();
				owner.refreshLayout.setRefreshComplete();
				String string = (String) msg.obj;
				List<PersonDynamicBean> dynamicBeans = owner.parseDynamics(string);
				if (dynamicBeans != null && dynamicBeans.size() > 0) {
					if (owner.refreshing) {
						owner.dynamics.clear();
						owner.refreshing = false;
					}
					owner.dynamics.addAll(dynamicBeans);
				}
				// Removing the footer first keeps it from being added twice across pages.
				if (owner.listView.getFooterViewsCount() >= 1) {
					owner.listView.removeFooterView(owner.footerView);
				}
				if (owner.rawCount > 3) {
					owner.listView.addFooterView(owner.footerView);
				}
				owner.notifyDataSetChanged();
			}
			break;
		}
	}
}
