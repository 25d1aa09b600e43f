/*
 * Stand-in for the TuSDK photo-editing SDK's cut step (TuEditTurnAndCutFragment), which no registry
 * serves. When shown it cuts the image given by setImageSqlInfo to the cut size (centre crop, then
 * scale; the image itself when no size is set), writes it as a JPEG to the cache folder and hands
 * the result to the delegate on the main thread.
 */
package org.lasque.tusdk.impl.components.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.activity.TuFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TuEditTurnAndCutFragment extends TuFragment {
    public interface TuEditTurnAndCutFragmentDelegate {
        void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        /** Asked first; returning true means the result has been handled. */
        boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private final TuSdkSize cutSize;
    private ImageSqlInfo imageSqlInfo;
    private TuEditTurnAndCutFragmentDelegate delegate;

    TuEditTurnAndCutFragment(TuSdkSize cutSize) {
        this.cutSize = cutSize;
    }

    public void setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        this.imageSqlInfo = imageSqlInfo;
    }

    public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void attach(final Activity activity) {
        super.attach(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cut(activity);
            }
        });
    }

    private void cut(Activity activity) {
        Bitmap source = imageSqlInfo == null ? null : BitmapFactory.decodeFile(imageSqlInfo.path);
        if (source == null) {
            delegate.onComponentError(this, null, new Error("cannot read the image"));
            return;
        }
        Bitmap image = source;
        if (cutSize != null) {
            // The largest centred part of the image with the aspect of the cut size.
            int w = source.getWidth();
            int h = source.getHeight();
            if ((long) w * cutSize.height > (long) h * cutSize.width) {
                w = (int) ((long) h * cutSize.width / cutSize.height);
            } else {
                h = (int) ((long) w * cutSize.height / cutSize.width);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            image = Bitmap.createScaledBitmap(cropped, cutSize.width, cutSize.height, true);
        }
        File dir = new File(activity.getCacheDir(), "tusdk");
        File file = new File(dir, "cut_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            delegate.onComponentError(this, null, new Error("cannot write the image", e));
            return;
        }
        TuSdkResult result = new TuSdkResult();
        result.image = image;
        result.imageFile = file;
        result.imageSqlInfo = new ImageSqlInfo(file.getAbsolutePath());
        if (!delegate.onTuEditTurnAndCutFragmentEditedAsync(this, result)) {
            delegate.onTuEditTurnAndCutFragmentEdited(this, result);
        }
    }
}
