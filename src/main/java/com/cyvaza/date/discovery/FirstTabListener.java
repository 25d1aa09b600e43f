/*
 * Click listener that stores its pressed position in the adapter's currentPosition, then calls
 * onDynamicAction with code 1.
 */
package com.cyvaza.date.discovery;

import android.view.View;

class FirstTabListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;
    final int pressedTab;

    FirstTabListener(DiscoveryListAdapter adapter, int pressedTab) {
        this.adapter = adapter;
        this.pressedTab = pressedTab;
    }

    public void onClick(View v) {
        // onDynamicAction receives only the action code, so currentPosition has to be set first.
        this.adapter.currentPosition = this.pressedTab;
        this.adapter.onDynamicAction(1);
    }
}
