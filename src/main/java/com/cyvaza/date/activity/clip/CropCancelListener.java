/*
 * Cancel button of ImageFilterCropActivity: opens the confirmation dialog through
 * showCancelDialog, as the back key does, instead of leaving at once.
 */
package com.cyvaza.date.activity.clip;

import android.view.View;

class CropCancelListener implements View.OnClickListener{
    final ImageFilterCropActivity activity;

    CropCancelListener(ImageFilterCropActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.showCancelDialog();
    }
}
