/*
 * Stand-in for the TuSDK photo-editing SDK's TuEditComponent, which no registry serves.
 * The editor offers no tools here: showComponent() hands the image it was given back to the
 * delegate unchanged, on the main thread.
 */
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

import java.io.File;

public class TuEditComponent extends TuSdkComponent {
    public static class TuEditComponentOption {
        private final TuEditEntryOption entryOption = new TuEditEntryOption();

        public TuEditEntryOption editEntryOption() {
            return entryOption;
        }
    }

    public static class TuEditEntryOption {
        private boolean enableCuter = true;

        /** Kept; this editor has no cut tool. */
        public void setEnableCuter(boolean enableCuter) {
            this.enableCuter = enableCuter;
        }
    }

    private final TuFragment lastFragment;
    private final TuEditComponentOption option = new TuEditComponentOption();
    private final TuSdkResult result = new TuSdkResult();
    private boolean autoDismiss;

    public TuEditComponent(Activity activity, TuSdkComponentDelegate delegate, TuFragment lastFragment) {
        super(activity, delegate);
        this.lastFragment = lastFragment;
    }

    public TuEditComponentOption componentOption() {
        return option;
    }

    public TuEditComponent setImage(Bitmap image) {
        result.image = image;
        return this;
    }

    public TuEditComponent setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        result.imageSqlInfo = imageSqlInfo;
        return this;
    }

    public TuEditComponent setTempFilePath(File file) {
        result.imageFile = file;
        return this;
    }

    /** Kept; there is no editor screen to dismiss. */
    public TuEditComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    @Override
    public void showComponent() {
        finish(result, null, lastFragment);
    }
}
