/*
 * When the emoji panel reports it is hidden, clears expressionPanelOpen and hides the comment
 * input. This also lets KeyboardLayoutListener hide the input again. Becoming visible changes
 * nothing.
 */
package com.cyvaza.date.activity.date.gift;

import com.cyvaza.date.ui.EmojiPanel;

class KeyboardStateListener implements EmojiPanel.VisibilityListener {

    GiftBookDetail detail;

    KeyboardStateListener(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            detail.expressionPanelOpen = false;
            detail.hideCommentInput();
        }
    }

}
