/*
 * Click handler that closes NearPeopleActivity by calling its finish method, whatever view was
 * clicked.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final NearPeopleActivity activity;

    BackClickListener(NearPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
