package com.cyvaza.date.activity.discovery.old;

import com.cyvaza.date.entity.discovery.DiscoveryDataAccess;
import com.cyvaza.date.widget.dialog.BadHeadTipDialog;

/**
 * The report button of the first-use tip: reports the avatar of the card on screen, as a later
 * click on the bad-head button does without the tip. The reply comes back as message 67.
 */
class BadHeadTipListener implements BadHeadTipDialog.OnClickListener {
    final SingleMatchFragment fragment;

    BadHeadTipListener(SingleMatchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doReport() {
        if (fragment.people != null && fragment.currentIndex < fragment.people.size()) {
            if (fragment.dataAccess == null) {
                fragment.dataAccess = new DiscoveryDataAccess(fragment.getActivity());
            }
            fragment.showLoadingDialog(fragment.getActivity());
            fragment.dataAccess.badHeadForOther(fragment.people.get(fragment.currentIndex).uid);
        }
    }
}
