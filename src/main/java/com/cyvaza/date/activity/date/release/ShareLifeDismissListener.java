/*
 * Dialog button listener that only dismisses the dialog. The ShareLife reference it holds is not
 * read in onClick.
 */
package com.cyvaza.date.activity.date.release;

import android.content.DialogInterface;

class ShareLifeDismissListener implements DialogInterface.OnClickListener {

    final ShareLife life;

    ShareLifeDismissListener(ShareLife life) {

        this.life = life;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
