/*
 * Two-step scroll-to-top. A tap while pageNumber is 2 jumps the list to its first row and resets
 * the counter to 1; any other value is incremented and code 9999 is posted to the activity handler
 * after 500 ms.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;

/**
 * 回到顶部点击监听
 */
class ScrollToTopClickListener implements View.OnClickListener {

    final DiscoveryActivity activity;

    ScrollToTopClickListener(DiscoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pageNumber == 2) {
            activity.listView.setSelection(0);
            activity.pageNumber = 1;
        } else {
            activity.pageNumber++;
            activity.handler.sendEmptyMessageDelayed(9999, 500);
        }

    }
}
