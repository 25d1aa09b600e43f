/*
 * Opens the SearchMain screen from DiscoveryActivity with a plain intent carrying no extras,
 * whatever view was clicked; no result is expected back.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.discovery.old.SearchMain;

/**
 * 搜索点击监听
 */
class SearchClickListener implements View.OnClickListener {

    final DiscoveryActivity activity;

    SearchClickListener(DiscoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SearchMain.class);
        activity.startActivity(intent);
    }
}
