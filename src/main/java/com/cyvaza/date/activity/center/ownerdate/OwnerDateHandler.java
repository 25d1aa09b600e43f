/*
 * Applies messages posted to the list fragment's uiHandler to that fragment and its adapter. Every
 * message first closes the loading dialog, and then msg.what picks the branch. -1 ends loading and
 * offers the empty view, and 11 merges a page of rows. 20 and 81 each carry a Boolean and flag the
 * adapter's current row as deleted or as reviewed. The handler reads and changes the fragment's
 * refreshing and pageNum, which onRefresh and onLoadMore set before each request.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.utils.ToastUtils;

import java.util.List;

class OwnerDateHandler extends Handler{
	
	final OwnerDateListFragment fragment;
	
	OwnerDateHandler(OwnerDateListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Runs before the switch, so a message with an unknown what value also closes the loading
		// dialog.
		fragment.dismissLoadingDialog();
		switch(msg.what) {
			case -1: {
				fragment.onDataLoaded();
				// updateEmptyView(true) shows the empty layout only when the tab's list is empty,
				// so rows that are already loaded stay visible after an error.
				fragment.updateEmptyView(true);
				break;
			}
			case 11: {
				// A later page that brings no rows, as when its request fails, is asked for again by
				// the next load-more.
				if(!fragment.refreshing && fragment.pageNum > 1 && (!(msg.obj instanceof List) || ((List<?>)msg.obj).isEmpty())) {
					// Example: load-more set pageNum to 3 and page 3 came back empty. pageNum
					// drops to 2, so the next onLoadMore asks for page 3 again. A refresh, or a
					// reply for page 1, is never stepped back.
					fragment.pageNum--;
				}
				// Status "3" is the finish tab. Its rows are DateFinishBean and go into the
				// adapter's finish list; every other status uses the owner list.
				if(fragment.dateStatus.equals("3")) {
					// 完成约会
					List<DateFinishBean> lists = (List<DateFinishBean>)msg.obj;
					// On a null or empty result, a refresh clears the old rows and ends the
					// refreshing state.
					if(lists!= null && lists.size() > 0) {
						// A refresh replaces the rows: the old rows are cleared once and the new
						// page is appended. A load-more only appends.
						if(fragment.refreshing) {
							fragment.adapter.getFinishDates().clear();
							fragment.refreshing = false;
						}
						if(lists.size()>0) {
							fragment.adapter.getFinishDates().addAll(lists);	
						}
						fragment.adapter.notifyDataSetChanged();
						if(fragment.adapter.getFinishDates().size() == 0) {
							fragment.updateEmptyView(true);	
						} else {
							fragment.updateEmptyView(false);
						}
					} else {
						if(fragment.refreshing) {
							fragment.adapter.getFinishDates().clear();
							fragment.refreshing = false;
							fragment.adapter.notifyDataSetChanged();
						}
						fragment.updateEmptyView(true);
					} 
				} else {
					// The owner-list branch clears on refresh and appends in the same way, but it
					// has no separate path for an empty reply.
					List<OwnerDateBean> lists = (List<OwnerDateBean>)msg.obj;
					if(fragment.refreshing) {
						fragment.adapter.getOwnerDates().clear();
						fragment.refreshing = false;
					}
					if(lists.size() > 0) {
						fragment.adapter.getOwnerDates().addAll(lists);
					}
					fragment.adapter.notifyDataSetChanged();
					if(fragment.adapter.getOwnerDates().size() == 0) {
						fragment.updateEmptyView(true);	
					} else {
						fragment.updateEmptyView(false);
					}
				}
				// Runs after either list branch, so pull-load is switched on or off against the
				// updated pageNum.
				fragment.onDataLoaded();
				break;
			}
			case 20: {
				Boolean result = (Boolean)msg.obj;
				if(result) {
					// Uses the adapter's current position rather than the position given to
					// deleteEvaluation, so that position must still point at the same row when
					// this reply arrives. The row stays in the list and is only flagged.
					fragment.adapter.getFinishDates().get(fragment.adapter.getCurrentPosition()).setReviewIsDelete(true);
					fragment.adapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(fragment.getActivity(), "删除评论失败，请重新尝试");
				}
				break;
			}
			case 81: {
				Boolean result = (Boolean)msg.obj;
				if(result) {
					// On success the confirmation dialog is shown first, and then the same current
					// row is marked as reviewed.
					fragment.showAddSuccessDialog();
					fragment.adapter.getFinishDates().get(fragment.adapter.getCurrentPosition()).setIhasReview(true);
					fragment.adapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(fragment.getActivity(), "添加评论失败，请重新尝试");
				}
				break;
			}

			default:break;
		}
	}

}
