/*
 * Click listener that only dismisses the given dialog; it does nothing with the adapter.
 */
package com.cyvaza.date.discovery;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;
    final Dialog dialog;

    DismissDialogListener(DiscoveryListAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
