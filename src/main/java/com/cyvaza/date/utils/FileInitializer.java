/*
 * Copies bundled starter files into app storage. Three raw XML resources are rewritten on every
 * call through copyRawToFile. The university database asset is copied by copyAssetFile only when
 * it is not already in the files directory. copyRawToFile passes IOException on to the caller,
 * while copyAssetFile catches and prints every exception itself, so a failed database copy does
 * not stop copyInitialFiles.
 */
package com.cyvaza.date.utils;

import android.content.Context;

import com.date.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileInitializer {
    /**
     * 拷贝res和assets里面的初始文件
     */
    public static void copyInitialFiles(Context context)
            throws IOException {
        // The raw files are deleted and rewritten each time, so changes made to them on the device
        // do not survive this call.
        copyRawToFile(context, R.raw.common, "common.xml");
        copyRawToFile(context, R.raw.file_store, "file_store.xml");
        copyRawToFile(context, R.raw.http_config, "http_config.xml");
        copyAssetFile(context, "university.db");
    }

    /**
     * 拷贝assets里面的文件到应用文件目录
     */
    public static void copyAssetFile(Context context, String filename) {
        try {
            File file = new File(context.getFilesDir(), filename);
            // An existing file is kept as is, so a copy left from an earlier run is never
            // refreshed by this method.
            if (!file.exists()) {

                InputStream inputStream = context.getAssets().open(filename);
                OutputStream fos = null;
                boolean copied = false;
                try {
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    // fos is nulled after a successful close so the finally block does not close
                    // it again, and copied records that the whole asset was written.
                    fos = null;
                    copied = true;
                } finally {
                    CommonUtils2.closeQuietly(fos);
                    CommonUtils2.closeQuietly(inputStream);
                    // A partial file is deleted on failure so the exists() check above does not
                    // skip the copy on the next call.
                    if (!copied) {
                        file.delete();
                    }
                }
            } else {
                System.out.println("文件已存在！");
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    public static void copyRawToFile(Context context, int resId,
                                     String fileTagName) throws IOException {
        File df = new File(CommonUtils2.getFilePath(fileTagName, context));

        // The target is removed first and then fully rewritten from the raw resource through a
        // 512-byte buffer.
        if (df.exists()) {
            df.delete();
        }

        byte[] buf = new byte[512];

        InputStream is = context.getResources().openRawResource(resId);
        FileOutputStream fos = new FileOutputStream(df);

        try {
            while (true) {
                // 当读取的长度为-1的时候，那么意味着读取完毕了
                int readlen = is.read(buf);
                if (readlen == -1) {
                    break;
                }
                fos.write(buf, 0, readlen);
            }
        } finally {
            CommonUtils2.closeQuietly(is);
            CommonUtils2.closeQuietly(fos);
        }

    }
}
