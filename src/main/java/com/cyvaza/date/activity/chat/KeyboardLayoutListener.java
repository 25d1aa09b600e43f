/*
 * On every global layout, sets Chat's keyboardShowing flag from how much of the root view lies
 * below the visible window frame.
 */
package com.cyvaza.date.activity.chat;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {
    final Chat chat;
    final View view;

    KeyboardLayoutListener(Chat chat, View view) {
        this.chat = chat;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();
        int hiddenHeight = screenHeight - r.bottom;
        // More than 150 px hidden counts as an open keyboard. Example: a root height of 1920 with
        // a frame bottom of 1200 hides 720.
        if (hiddenHeight > 150) {
            chat.keyboardShowing = true;
        } else {
            chat.keyboardShowing = false;
        }
    }
}
