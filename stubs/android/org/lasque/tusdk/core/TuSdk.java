/*
 * Stand-in for the TuSDK photo-editing SDK's TuSdk entry class, which no registry serves.
 * The album component hands back an image file: the one named by the Java system property
 * qdate.tusdk.album when it exists, else a plain 800x600 picture written to the cache folder.
 * The edit component is TuEditComponent. Filters: none; checkFilterManager reports ready.
 */
package org.lasque.tusdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
                Error error = null;
                if (file == null || !file.isFile()) {
                    file = new File(new File(activity.getCacheDir(), "tusdk"), "album.jpg");
                    try {
                        file.getParentFile().mkdirs();
                        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
                        picture.eraseColor(Color.GRAY);
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        error = new Error("cannot write the album picture", e);
                    }
                }
                TuSdkResult result = null;
                if (error == null) {
                    result = new TuSdkResult();
                    result.imageFile = file;
                    result.imageSqlInfo = new ImageSqlInfo(file.getAbsolutePath());
                }
                finish(result, error, null);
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
