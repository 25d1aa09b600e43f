/*
 * On a touch-down in the list, moves focus to the list and collapses the more-function panel,
 * restoring the add button's icon. It also hides the soft keyboard when Chat's keyboardShowing
 * flag says the keyboard is open.
 */
package com.cyvaza.date.activity.chat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.date.R;

class HideKeyboardTouchListener implements View.OnTouchListener {
    final Chat chat;

    HideKeyboardTouchListener(Chat chat) {
        this.chat = chat;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                chat.listView.requestFocus();
                if (chat.moreFunctionLayout.getVisibility() == View.VISIBLE) {
                    chat.addButton
                            .setBackgroundResource(R.drawable.selector_chat_more_function);
                    chat.moreFunctionLayout.setVisibility(View.GONE);
                }

                // keyboardShowing is set by KeyboardLayoutListener on each global layout.
                if (chat.keyboardShowing) {
                    InputMethodManager imm = (InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chat.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still receives and
        // handles it.
        return false;
    }
}
