/*
 * Receives the image chosen through the TuSdk flow for ShareLife. It decodes the image downsampled
 * from its stored path, hands the bitmap to uploadHead and then shows the delete-photo button.
 */
package com.cyvaza.date.activity.date.release;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cyvaza.date.utils.ImageUtils;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

class ShareLifeImageCallback implements TuSdkComponent.TuSdkComponentDelegate {

    final ShareLife life;

    ShareLifeImageCallback(ShareLife life) {

        this.life = life;
    }

    @Override
    public void onComponentFinished(TuSdkResult result, Error error,
                                    TuFragment lastFragment) {

        // Errors, a missing result or a missing image record end the callback with no change on
        // screen.
        if (error != null || result == null || result.imageSqlInfo == null) {
            return;
        }
        String imagePath = result.imageSqlInfo.path;

        // 处理大图，减轻内存压力
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder keeps one pixel in every inSampleSize along each side. A value of 2 gives
        // half the width and height, a quarter of the memory.
        options.inSampleSize = ImageUtils.getSampleSize(imagePath);
        Bitmap mbit = BitmapFactory.decodeFile(imagePath, options);
        // If decoding fails, the delete button stays hidden, so it appears only when an image was
        // uploaded.
        if (mbit == null) {
            return;
        }
        life.uploadHead(mbit);
        life.deletePhotoButton.setVisibility(View.VISIBLE);

    }

}
