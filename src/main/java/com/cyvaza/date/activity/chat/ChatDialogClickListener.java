/*
 * Carries out a choice made in the Chat screen's message dialog on the message stored in
 * chat.selectedItem, which must be set first, as ChatItemClickListener does on long click. The
 * pressed item index picks the branch. Each branch then reads the message's status and upload
 * progress to choose between deleting it, resending it or copying its file path.
 */
package com.cyvaza.date.activity.chat;

import android.content.DialogInterface;

import com.date.R;
import com.cyvaza.date.utils.ToastUtils;

class ChatDialogClickListener implements DialogInterface.OnClickListener {
    final Chat chat;

    ChatDialogClickListener(Chat c) {
        this.chat = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case 0:
                // For the first item, progress 1 or 2 deletes when the status is not 1001 and
                // resends when it is 1001. Any other progress copies the item's file path to the
                // clipboard.
                if (1001 != this.chat.selectedItem.getStatus() && (this.chat.selectedItem.getUploadProgress() == 1 || this.chat.selectedItem.getUploadProgress() == 2)) {
                    this.chat.deleteMessage();
                } else if (1001 == this.chat.selectedItem.getStatus() && (this.chat.selectedItem.getUploadProgress() == 1 || this.chat.selectedItem.getUploadProgress() == 2)) {
                    this.chat.resendMessage();
                } else {
                    this.chat.clipboardManager.setText(this.chat.selectedItem.getFilePath());
                }
                break;
            case 1:
                // When canSendText is false, only the toast is shown and the message is left as it
                // is.
                if (this.chat.canSendText) {
                    if (this.chat.selectedItem.getUploadProgress() == 1 || this.chat.selectedItem.getUploadProgress() == 2) {
                        this.chat.deleteMessage();
                    } else {
                        if (1001 != this.chat.selectedItem.getStatus()) {
                            // Only this path clears pendingIndexes before deleting; the progress 1
                            // or 2 branch above keeps what the long click stored there.
                            this.chat.pendingIndexes.clear();
                            this.chat.deleteMessage();
                        } else {
                            this.chat.resendMessage();
                        }
                    }
                } else {
                    ToastUtils.show(this.chat.activity, this.chat.getString(R.string.chat_toast_send_imgN_tip));
                }
                break;
            // The third item deletes without checking status or progress.
            case 2:// 删除
                this.chat.deleteMessage();
                break;
        }
    }
}
