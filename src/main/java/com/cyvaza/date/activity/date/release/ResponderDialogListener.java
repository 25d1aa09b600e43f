/*
 * Handles the two buttons of the DateResponder gift dialog. The first submits a reply for the
 * single gift selected. The second turns on multi-selection with that gift already selected.
 */
package com.cyvaza.date.activity.date.release;

import android.view.View;

import com.cyvaza.date.widget.dialog.DialogDoubleButton;

class ResponderDialogListener implements DialogDoubleButton.DialogOnClicListener {

    final DateResponder responder;

    ResponderDialogListener(DateResponder responder) {
        this.responder = responder;
    }

    // 对单个礼物回复的保存
    @Override
    public void onFirstOnclick() {
        // Saves the reply for only the gift in selectedGift.
        responder.submitSingleGift();
    }

    @Override
    public void onSecondOnclick() {
        // The mode flag is set before the adapter is told, so the adapter and the screen agree.
        responder.multiSelectMode = true;
        responder.giftAdapter.setSelectable(responder.multiSelectMode);
        responder.bottomSelectView.setVisibility(View.VISIBLE);
        // The gift is marked selected before updateSelection, so the selection update includes it.
        // Dialog 238 is closed in between.
        responder.selectedGift.selected = true;
        responder.dismissDialog(238);
        responder.updateSelection(responder.selectedGift.uid, true);
    }
}
