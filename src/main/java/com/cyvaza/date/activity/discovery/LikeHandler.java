/*
 * Applies a page of the like list, posted with code 80, to LikeActivity. It stops the grid's
 * refresh spinner, records whether more pages exist, and on a refresh replaces the adapter's items
 * rather than extending them.
 */
package com.cyvaza.date.activity.discovery;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.entity.center.UserLikeListBean;

class LikeHandler extends Handler {

    final LikeActivity activity;

    LikeHandler(LikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 80:
                activity.refreshGrid.onRefreshComplete();
                final UserLikeListBean bean = (UserLikeListBean) msg.obj;
                // Status 1 is the only accepted result; otherwise the grid keeps its items and
                // hasMore is left unchanged.
                if (bean != null && bean.status == 1) {
                    activity.hasMore = bean.isHasMore();
                    // Clearing happens only for a successful refresh, so a failed refresh leaves
                    // the old items in place.
                    if (activity.isRefreshing) {
                        activity.likeAdapter.clear();
                    }
                    if (bean.getDataList() != null
                            && bean.getDataList().size() > 0) {
                        activity.likeAdapter.addItems(bean.getDataList());
                        activity.likeAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }


}
