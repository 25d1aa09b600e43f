/*
 * On confirm, shows a waiting dialog and then asks the owner data access to defriend the chat
 * partner by uid.
 */
package com.cyvaza.date.activity.chat;

import com.cyvaza.date.widget.dialog.BlackTipDialog;

class BlackDialogListener implements BlackTipDialog.OnClickListener {
    final Chat chat;

    BlackDialogListener(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void doBlack() {
        chat.showWaitingDialog(chat.activity);
        chat.ownerDataAccess.defriend(chat.chatUid);
    }
}
