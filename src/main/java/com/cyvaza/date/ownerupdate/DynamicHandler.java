/*
 * Runs on the handler's thread when the adapter forwards a server reply: it hides the waiting
 * dialog, stops the list's refresh and load-more indicators, and has the adapter parse the JSON.
 * It then merges the new rows into the shared list, replacing the old rows on a refresh. It
 * recomputes whether more pages exist from the paging fields the parse just wrote, and redraws.
 */
package com.cyvaza.date.ownerupdate;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.entity.center.PersonDynamicBean;

import java.util.List;

class DynamicHandler extends Handler {

	final PersonDynamicAdapter adapter;

	DynamicHandler(PersonDynamicAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 53:
			// The activity is weakly held, so it may already be collected; the dialog is only
			// dismissed when it still exists.
			Object activity = adapter.activityRef.get();
			if (activity != null) {
				((BaseActivity) activity).dismissWaitingDialog();
			}
			adapter.listView.stopRefresh();
			adapter.listView.stopLoadMore();
			String result = (String) msg.obj;

			List<PersonDynamicBean> newList = adapter.parseResponse(result);
			if (newList != null && newList.size() > 0) {
				if (adapter.dynamicList != null) {
					// refreshing is true only after refresh(), so the first page replaces old rows
					// while later pages are appended.
					if (adapter.refreshing) {
						adapter.dynamicList.clear();
					}
					adapter.dynamicList.addAll(newList);
				}
			}
			// currentPage and totalPage are written by parseResponse above, so this check must
			// follow the parse. For example, page 3 of 3 clears hasMore and disables pull-to-load.
			if (adapter.currentPage >= adapter.totalPage) {
				adapter.hasMore = false;
			} else {
				adapter.hasMore = true;
			}
			if (adapter.hasMore) {
				adapter.listView.setPullLoadEnable(true);
			} else {
				adapter.listView.setPullLoadEnable(false);
			}

			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
