/*
 * On each global layout, measures how far the visible window frame ends above screenHeight and
 * stores that in lastKeyboardHeight. When the previous measure was positive, a gap over 150 px
 * means the keyboard is shown. A smaller gap means it is hidden, and the comment input closes
 * unless the emoji panel is open.
 */
package com.cyvaza.date.activity.date.gift;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    GiftBookDetail detail;
    View view;

    KeyboardLayoutListener(GiftBookDetail detail, View view) {
        this.detail = detail;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = detail.screenHeight - r.bottom;

        // The first layout only records the height. Example: screenHeight 1920 and r.bottom 1100
        // give a gap of 820, which is over 150, so keyboardVisible is true.
        if (detail.lastKeyboardHeight > 0) {
            if (statusBarHeight > 150) {
                detail.keyboardVisible = true;
            } else {
                detail.keyboardVisible = false;

                if (!detail.expressionPanelOpen) {
                    detail.hideCommentInput();
                }
            }
        }

        detail.lastKeyboardHeight = statusBarHeight;

    }

}
