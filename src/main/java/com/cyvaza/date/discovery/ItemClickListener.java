/*
 * Forwards a click inside a list row to the list view's own OnItemClickListener, passing the row
 * view and the shifted position.
 */
package com.cyvaza.date.discovery;

import android.util.Log;
import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;
    final View itemView;
    final int position;

    ItemClickListener(DiscoveryListAdapter adapter, View itemView, int position) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.position = position;
    }

    public void onClick(View v) {
        Log.i("AAA", "--------------------TextView  onClick-------------------");
        // The position passed is shifted by one (adapter item 0 is reported as 1), while getItemId
        // still gets the unshifted position.
        this.adapter.listView.getOnItemClickListener().onItemClick(this.adapter.listView, this.itemView, this.position + 1, this.adapter.getItemId(this.position));
    }
}
