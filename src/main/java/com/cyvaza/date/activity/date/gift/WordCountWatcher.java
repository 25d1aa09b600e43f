/*
 * On each text change, writes the characters left out of 140 into fontCountText, in red HTML once
 * none are left.
 */
package com.cyvaza.date.activity.date.gift;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

class WordCountWatcher implements TextWatcher {

    GiftBook book;

    WordCountWatcher(GiftBook gb) {
        book = gb;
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
        int leftLength = 140 - s.length();
        // Examples: 139 characters show a plain 1, 140 show a red 0, and 150 show a red -10.
        if (leftLength <= 0) {
            String countString = "<font color='red'>" + leftLength + "</font>";
            book.fontCountText.setText(Html.fromHtml(countString, null, null));
        } else {
            book.fontCountText.setText("" + leftLength);
        }
    }
}
