/*
 * After each edit of the comment field, checks the text with StringUtils.needsFilter. If it needs
 * filtering, replaces it with the filtered text and puts the cursor at the end.
 */
package com.cyvaza.date.activity.date.gift;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyvaza.date.utils.StringUtils;

class TextInputFilterWatcher implements TextWatcher {

    GiftBookDetail detail;

    TextInputFilterWatcher(GiftBookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.needsFilter(s.toString())) {
            String newText = StringUtils.filterText(s.toString());
            // setText fires afterTextChanged again, and the loop stops only once the filtered text
            // no longer needs filtering.
            detail.commentEditText.setText(newText);
            detail.commentEditText.setSelection(newText.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
