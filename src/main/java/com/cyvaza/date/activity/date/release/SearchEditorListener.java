/*
 * Runs a keyword search when the user presses the keyboard action key in the DateReleaseList
 * search box. It hides the soft keyboard, replaces the adapter's search parameters with the
 * keyword alone, clears the current rows and refreshes.
 */
package com.cyvaza.date.activity.date.release;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener {

    final DateReleaseList list;

    SearchEditorListener(DateReleaseList list) {

        this.list = list;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 关闭输入法
        InputMethodManager imm = (InputMethodManager) list.searchEdit
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(list.searchEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // Empty input still hides the keyboard but keeps the current results and parameters.
        String word = list.searchEdit.getText().toString();
        if (!TextUtils.isEmpty(word)) {
            // Every other criterion is passed as null or 0.0, so a keyword search drops any
            // earlier filters.
            list.listAdapter.setSearchParams(null, null, 0.0, 0.0, null, word, null);
            // The old rows are cleared before refresh, so the results do not mix with the previous
            // list.
            list.listAdapter.clearData();
            list.refresh();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

}
