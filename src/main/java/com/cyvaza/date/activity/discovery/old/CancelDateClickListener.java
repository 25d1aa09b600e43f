package com.cyvaza.date.activity.discovery.old;

import android.content.DialogInterface;

/**
 * "Cancel" in the mutual-like dialog: closes it and moves on to the next card, as a like without
 * the dialog does.
 */
class CancelDateClickListener implements DialogInterface.OnClickListener {
    final SingleMatchFragment fragment;

    CancelDateClickListener(SingleMatchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.viewPager.setCurrentItem(fragment.currentIndex + 1);
    }
}
