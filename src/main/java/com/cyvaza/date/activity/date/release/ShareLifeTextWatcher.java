/*
 * Updates the ShareLife remaining-character counter on each edit, against a 140-character limit.
 * Other text-change callbacks are empty.
 */
package com.cyvaza.date.activity.date.release;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

class ShareLifeTextWatcher implements TextWatcher {

    final ShareLife life;

    ShareLifeTextWatcher(ShareLife life) {

        this.life = life;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // 剩余可输入字数，上限140
        int num = 140 - s.length();
        // At or over the limit the counter shows a red 0 instead of a negative number. 150
        // characters would give -10, which is shown as red 0. Exactly 140 also shows red 0.
        if (num <= 0) {
            life.fontCountView.setText(Html.fromHtml(
                    String.format("<font color='red'>%s</font>", "0"), null,
                    null));
        } else {
            // Under the limit the plain remaining count is shown; 100 characters shows 40.
            life.fontCountView.setText(num + "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
