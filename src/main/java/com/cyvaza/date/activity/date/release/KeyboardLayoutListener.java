package com.cyvaza.date.activity.date.release;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View rootView;
    final DateDetail detail;

    KeyboardLayoutListener(DateDetail dateDetail, View view) {
        this.detail = dateDetail;
        this.rootView = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(rect);
        // height hidden below the visible frame; above 150 the keyboard counts as shown
        int hiddenHeight = this.detail.screenHeight - rect.bottom;
        // lastHiddenHeight holds the previous height. Nothing reacts on a layout that follows a gap of
        // zero or less.
        if (this.detail.lastHiddenHeight > 0) {
            if (hiddenHeight > 150) {
                this.detail.keyboardShown = true;
            } else {
                this.detail.keyboardShown = false;
                // When the keyboard is gone, the input closes unless the emoji panel is what is
                // showing.
                if (!this.detail.emotionShown) {
                    this.detail.hideCommentInput();
                }
            }
        }
        this.detail.lastHiddenHeight = hiddenHeight;
    }
}
