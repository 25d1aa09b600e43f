/*
 * On touch-down, hides the more-function panel if it is showing and resets the add button's icon.
 * It returns false, so the touched view still handles the event as usual.
 */
package com.cyvaza.date.activity.chat;

import android.view.MotionEvent;
import android.view.View;

import com.date.R;

class MorePanelTouchListener implements View.OnTouchListener {
    final Chat chat;

    MorePanelTouchListener(Chat chat) {
        this.chat = chat;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (chat.moreFunctionLayout.getVisibility() == View.VISIBLE) {
                    chat.addButton
                            .setBackgroundResource(R.drawable.selector_chat_more_function);
                    chat.moreFunctionLayout.setVisibility(View.GONE);
                }
                break;
        }
        return false;
    }
}
