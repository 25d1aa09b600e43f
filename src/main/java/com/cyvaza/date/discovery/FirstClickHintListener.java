/*
 * Confirms a hint dialog: if the checkbox is ticked, isFirstClickNoFeel is stored as false in the
 * default preferences. On every click it then dismisses the dialog and calls the adapter's
 * requestUninterested.
 */
package com.cyvaza.date.discovery;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

class FirstClickHintListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;
    final CheckBox isNeedShow;
    final Dialog dialog;

    FirstClickHintListener(DiscoveryListAdapter adapter, CheckBox isNeedShow, Dialog dialog) {
        this.adapter = adapter;
        this.isNeedShow = isNeedShow;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // An unticked box leaves the preference as it was, and the uninterested request is still
        // made below.
        if (this.isNeedShow.isChecked()) {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(this.adapter.context).edit();
            editor.putBoolean("isFirstClickNoFeel", false);
            editor.commit();
        }

        this.dialog.dismiss();
        this.adapter.requestUninterested();
    }
}
