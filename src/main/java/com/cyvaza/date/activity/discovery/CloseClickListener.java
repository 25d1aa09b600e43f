/*
 * Click handler that closes DiscoveryActivity by calling its finish method, whatever view was
 * clicked.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;

/**
 * 关闭点击
 */
class CloseClickListener implements View.OnClickListener {

    final DiscoveryActivity activity;

    CloseClickListener(DiscoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
