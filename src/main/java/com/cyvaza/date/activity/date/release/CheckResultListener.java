/*
 * Reacts to the emoji panel's visibility changes. Only a hide clears the detail's emotionShown
 * flag and closes the comment input; a show does nothing.
 */
package com.cyvaza.date.activity.date.release;

import com.cyvaza.date.ui.EmojiPanel;

class CheckResultListener implements EmojiPanel.VisibilityListener {

    final DateDetail detail;

    CheckResultListener(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void onVisibilityChanged(boolean z) {
        if (!z) {
            this.detail.emotionShown = false;
            this.detail.hideCommentInput();
        }
    }
}
