/*
 * Removes characters that StringUtils treats as invalid from the comment input as the user types.
 */
package com.cyvaza.date.activity.date.release;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyvaza.date.utils.StringUtils;

class ReplyTextWatcher implements TextWatcher {

    final DateDetail detail;

    ReplyTextWatcher(DateDetail dateDetail) {
        this.detail = dateDetail;
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // This check guards the rewrite: setText fires this watcher again, and when the cleaned
        // text passes the check, the nested call changes nothing.
        if (StringUtils.hasInvalidChars(editable.toString())) {
            String e = StringUtils.removeInvalidChars(editable.toString());
            this.detail.commentInput.setText(e);
            // Puts the cursor after the cleaned text so typing continues at the end.
            this.detail.commentInput.setSelection(e.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
