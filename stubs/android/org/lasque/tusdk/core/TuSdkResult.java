/*
 * Stand-in for the TuSDK photo-editing SDK's TuSdkResult, which no registry serves.
 * What a component hands back: the image, its file and its entry (imageSqlInfo.path).
 */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.struct.ImageSqlInfo;

import java.io.File;

public class TuSdkResult {
    public Bitmap image;
    public File imageFile;
    public ImageSqlInfo imageSqlInfo;
}
