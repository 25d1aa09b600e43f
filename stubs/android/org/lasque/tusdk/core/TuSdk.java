/*
 * Stand-in for the TuSDK photo-editing SDK's TuSdk entry class, which no registry serves.
 * The album component hands back the image file named by the Java system property
 * qdate.tusdk.album; when that names no file, no picture is chosen and the album answers as a
 * user who backs out (no result and no error).
 * The edit component is TuEditComponent. Filters: none; checkFilterManager reports ready.
 */
package org.lasque.tusdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

import java.io.File;

public class TuSdk {
    public static void enableDebugLog(boolean enable) {
    }

    public static void init(Context context, String appKey) {
    }

    public static void checkFilterManager(final FilterManager.FilterManagerDelegate delegate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                delegate.onFilterManagerInited(new FilterManager());
            }
        });
    }

    public static TuSdkComponent albumCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuSdkComponent(activity, delegate) {
            @Override
            public void showComponent() {
                String path = System.getProperty("qdate.tusdk.album");
                File file = path == null ? null : new File(path);
                TuSdkResult result = null;
                if (file != null && file.isFile()) {
                    result = new TuSdkResult();
                    result.imageFile = file;
                    result.imageSqlInfo = new ImageSqlInfo(file.getAbsolutePath());
                }
                finish(result, null, null);
            }
        };
    }

    public static TuEditComponent editCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditComponent(activity, delegate, null);
    }

    public static TuEditComponent editCommponent(TuFragment lastFragment, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditComponent(lastFragment.getActivity(), delegate, lastFragment);
    }
}
