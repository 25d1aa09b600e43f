/*
 * Click listener that stores its pressed position in the adapter's currentPosition and then calls
 * requestLikeDynamic.
 */
package com.cyvaza.date.discovery;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;
    final int pressedTab;

    RefreshClickListener(DiscoveryListAdapter adapter, int pressedTab) {
        this.adapter = adapter;
        this.pressedTab = pressedTab;
    }

    public void onClick(View v) {
        // Set first because requestLikeDynamic takes no position argument.
        this.adapter.currentPosition = this.pressedTab;
        this.adapter.requestLikeDynamic();
    }
}
