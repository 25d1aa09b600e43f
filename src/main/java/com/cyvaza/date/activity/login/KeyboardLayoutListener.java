/*
 * Scrolls Login's root layout when the visible window shrinks, so the login button stays above the
 * soft keyboard.
 */
package com.cyvaza.date.activity.login;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Login owner;

    KeyboardLayoutListener(Login login) {
        super();
        owner = login;
    }

    // 软键盘弹出时滚动布局，使登录按钮保持可见
    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        owner.rootLayout.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom < owner.screenHeight) {
            int location[] = new int[2];
            owner.loginButton.getLocationInWindow(location);
            // This is how far the button's bottom reaches past the visible edge, plus 5 px. For
            // example, a button top of 1000, a height of 150 and a visible bottom of 1100 give 55,
            // so the layout scrolls up 55 px.
            int i = (location[1] + owner.loginButton.getHeight()) - rect.bottom + 5;
            if (i > 0)
                owner.rootLayout.scrollTo(0, i);
        } else {
            // A full-height visible frame means no keyboard is showing, so any earlier scroll is
            // undone.
            owner.rootLayout.scrollTo(0, 0);
        }
    }
}
