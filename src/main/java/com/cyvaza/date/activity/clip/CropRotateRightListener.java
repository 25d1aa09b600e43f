/*
 * Rotate-right button: asks the activity's CropImage to rotate by 90 degrees. cropImage exists
 * only after loadImage has decoded an image.
 */
package com.cyvaza.date.activity.clip;

import android.view.View;

class CropRotateRightListener implements View.OnClickListener{
    final ImageFilterCropActivity activity;

    CropRotateRightListener(ImageFilterCropActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.cropImage.startRotate(90.0F);
    }
}
