/*
 * Confirm button of ImageFilterCropActivity: crops through CropImage, writes the result with
 * ImageUtils.saveBitmapToFile and returns that path under "path" with RESULT_OK. The returned path
 * comes from saveBitmapToFile rather than the input path, and it also replaces the activity's path
 * field.
 */
package com.cyvaza.date.activity.clip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvaza.date.utils.ImageUtils;

class CropConfirmListener implements View.OnClickListener{
    final ImageFilterCropActivity activity;

    CropConfirmListener(ImageFilterCropActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.path = ImageUtils.saveBitmapToFile(activity.cropImage.cropAndSave());
        Intent data = new Intent();
        data.putExtra("path", activity.path);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
