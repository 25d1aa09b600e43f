/*
 * Rebuilds the owner's uid-to-position map from its grid list, then sends a message with code
 * 9999, carrying the bean's search data, to the owner's handler. When the grid list is empty,
 * nothing is mapped or sent.
 */
package com.cyvaza.date.activity.discovery.old;

import android.os.Message;

import com.cyvaza.date.entity.discovery.NearPeopleBean;

class IndexUpdateTask implements Runnable {
    final NearPeopleGridFragment owner;
    final NearPeopleBean bean;

    IndexUpdateTask(NearPeopleGridFragment scanMatchSearchFragment, NearPeopleBean nearPeopleBean) {
        this.owner = scanMatchSearchFragment;
        this.bean = nearPeopleBean;
    }

    @Override
    public void run() {
        if (this.owner.gridData.size() > 0) {
            // If a uid appears twice in the grid list, the later put overwrites the earlier one,
            // so the map keeps the highest index for that uid.
            for (int i = 0; i < this.owner.gridData.size(); i++) {
                this.owner.uidToIndex.put(this.owner.gridData.get(i).uid, Integer.valueOf(i));
            }
            Message obtain = Message.obtain();
            obtain.what = 9999;
            obtain.obj = this.bean.getSearchData();
            this.owner.handler.sendMessage(obtain);
        }
    }
}
