/*
 * Stand-in for the xUtils library's HttpUtils, which no registry serves.
 * download(url, path, callback) fetches the URL with HttpURLConnection on a background thread,
 * writes the body to a temporary file beside the target and renames it to the target path, then
 * calls onSuccess with the file, or onFailure on a non-2xx status or an I/O error, on the main
 * thread. The timeout given to the constructor applies to connecting and to reading.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final int timeout;

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        new Thread(new Runnable() {
            public void run() {
                File file = new File(target);
                File part = new File(target + ".part");
                int status = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    try {
                        status = connection.getResponseCode();
                        if (status < 200 || status >= 300) {
                            throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
                        }
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (!part.renameTo(file)) {
                        file.delete();
                        if (!part.renameTo(file)) {
                            throw new IOException("cannot move the download to " + target);
                        }
                    }
                    final ResponseInfo<File> info = new ResponseInfo<File>(file);
                    post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final IOException e) {
                    part.delete();
                    final HttpException error = new HttpException(status, e.getMessage(), e);
                    post(new Runnable() {
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
