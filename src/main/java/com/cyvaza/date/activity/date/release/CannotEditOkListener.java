/*
 * Dialog button click handler that holds the DateDetail screen it was made for; its onClick takes
 * no action of its own.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class CannotEditOkListener implements DialogInterface.OnClickListener {
    final DateDetail detail;

    CannotEditOkListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
