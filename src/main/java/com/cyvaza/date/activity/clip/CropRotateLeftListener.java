/*
 * Rotate-left button: asks the activity's CropImage to rotate by 270 degrees, against the 90 used
 * by the right button.
 */
package com.cyvaza.date.activity.clip;

import android.view.View;

class CropRotateLeftListener implements View.OnClickListener{
    final ImageFilterCropActivity activity;

    CropRotateLeftListener(ImageFilterCropActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.cropImage.startRotate(270.0F);
    }
}
