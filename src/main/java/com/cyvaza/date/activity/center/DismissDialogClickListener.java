/*
 * Click handler that dismisses the Dialog passed to its constructor, whatever view was clicked; it
 * keeps the OwnerModifyIntroduction screen alongside the dialog.
 */
package com.cyvaza.date.activity.center;

import android.app.Dialog;
import android.view.View;

/**
 * 关闭输入的Dialog
 *
 */
class DismissDialogClickListener implements View.OnClickListener {

    final OwnerModifyIntroduction introduction;
    final Dialog dialog;

    DismissDialogClickListener(OwnerModifyIntroduction introduction, Dialog dialog) {
        this.introduction = introduction;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
