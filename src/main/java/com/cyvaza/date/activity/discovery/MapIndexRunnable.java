/*
 * Rebuilds the uid-to-position map from the whole current grid, then posts code 9999 carrying the
 * bean's page to the activity handler, which appends it. Nothing is posted when the grid is empty.
 */
package com.cyvaza.date.activity.discovery;

import android.os.Message;

import com.cyvaza.date.entity.discovery.NearPeopleBean;

class MapIndexRunnable implements Runnable {

    final NearPeopleActivity activity;
    final NearPeopleBean bean;

    MapIndexRunnable(NearPeopleActivity activity, NearPeopleBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void run() {
        if (activity.gridData.size() > 0) {
            for (int i = 0; i < activity.gridData.size(); i++) {
                // Position i of gridData maps its uid; a uid appearing twice keeps its last index.
                activity.uidIndexMap.put(activity.gridData.get(i).uid, i);
            }

            Message msg = Message.obtain();
            msg.what = 9999;
            msg.obj = bean.getSearchData();
            activity.handler.sendMessage(msg);
        }
    }
}
