/*
 * Click listener whose onClick does nothing, so the view it is set on takes the click without any
 * action.
 */
package com.cyvaza.date.discovery;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;

    NoOpClickListener(DiscoveryListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        // intentionally does nothing
    }
}
