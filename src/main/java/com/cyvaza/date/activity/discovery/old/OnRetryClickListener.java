/*
 * Dialog click listener that ignores which button was pressed and always calls startDateRelease on
 * the owning grid fragment.
 */
package com.cyvaza.date.activity.discovery.old;

import android.content.DialogInterface;

class OnRetryClickListener implements DialogInterface.OnClickListener {
    final NearPeopleGridFragment owner;

    OnRetryClickListener(NearPeopleGridFragment scanMatchSearchFragment) {
        this.owner = scanMatchSearchFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.startDateRelease();
    }
}
