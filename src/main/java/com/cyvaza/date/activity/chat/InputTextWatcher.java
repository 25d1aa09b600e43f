/*
 * Swaps the send and add buttons as the input changes: non-empty text shows send and hides add,
 * and empty text does the reverse. Only onTextChanged acts; the other two callbacks are left
 * empty.
 */
package com.cyvaza.date.activity.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cyvaza.date.utils.StringUtils;

class InputTextWatcher implements TextWatcher {
    final Chat chat;

    InputTextWatcher(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (StringUtils.isNotEmpty(s.toString())) {
            chat.addButton.setVisibility(View.GONE);
            chat.sendButton.setVisibility(View.VISIBLE);
        } else {
            chat.addButton.setVisibility(View.VISIBLE);
            chat.sendButton.setVisibility(View.GONE);
        }
    }

}
