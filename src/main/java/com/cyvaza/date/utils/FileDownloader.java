/*
 * Downloads one URL into a local file on an AsyncTask worker and reports progress, success or
 * failure to a listener on the main thread. download starts a DownloadTask with the URL and a path
 * formed from the file store's directory plus "temp". doInBackground streams the response in 1 KB
 * chunks and publishes percent progress when the length is known. onPostExecute then calls
 * onComplete with the path, or onError if the failed flag was set.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: FileDownloader
 * @Description: 下载网络文件
 */
public class FileDownloader {
    protected static LogSink log = LoggerFactory.getLogger(FileDownloader.class);

    /**
     * Listener to receive callbacks for asynchronous downloading.
     */
    public interface DownloadListener {
        public void onComplete(String filePath);

        public void onProgress(Integer... progresses);

        public void onError();
    }

    /**
     * Expects two parameters: index 0 is the source URL and index 1 the local file path; like any
     * AsyncTask, an instance can run only once.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {
        protected DownloadListener listener;
        protected Context context;
        /**
         * Written on the worker thread and read in onPostExecute after the background work ends;
         * the path is returned even on failure, so this flag alone picks the callback.
         */
        protected boolean failed = false;

        public DownloadTask(DownloadListener listener, Context context) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {
            return downloadFile(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            notifyResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            notifyProgress(progresses);
        }

        /**
         * 下载文件
         *
         * @param urls url 和本地文件路径
         * @return 返回本地文件的路径
         */
        protected String downloadFile(String[] urls) {
            String result = "";
            HttpURLConnection connection = null;
            FileOutputStream output = null;
            InputStream input = null;
            try {
                String filePath = urls[1];
                result = filePath;

                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                // HttpURLConnection returns -1 when the length is unknown, and progress is then
                // not published.
                int contentLength = connection.getContentLength();

                output = new FileOutputStream(filePath);

                input = connection.getInputStream();
                byte bytes[] = new byte[1024];
                int count;
                long total = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((count = input.read(bytes)) > 0) {
                    total += count;

                    if (contentLength > 0) {
                        // total * 100L stays in long arithmetic to avoid overflow; 512 of 2048
                        // bytes publishes 25.
                        publishProgress((int) ((total * 100L) / (long) contentLength));
                    }

                    output.write(bytes, 0, count);
                }
            } catch (FileNotFoundException e) {
                failed = true;
                log.error("file not found ", e);
            } catch (Exception e) {
                failed = true;
                log.error("down pic and voice error ", e);
            } finally {
                // Each resource is closed in its own try so one failed close does not skip the
                // others or the disconnect.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        log.error("close io error : ", e);
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        log.error("close io error : ", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        protected void notifyResult(String result) {
            if (!failed) {
                listener.onComplete(result);
            } else {
                listener.onError();
            }
        }

        protected void notifyProgress(Integer... progresses) {
            listener.onProgress(progresses);
        }
    }

    /**
     * asynchronous download
     *
     * @param context
     * @param url      下载的url
     * @param listener : 下载过程监听器
     */
    public static void download(Context context, String url, DownloadListener listener) {
        // A null or empty URL does nothing and the listener gets no callback.
        if (!TextUtils.isEmpty(url)) {
            ServiceManager sm = ServiceManager.getInstance(context);
            String dir = sm.getFileStore().getDirectory() + "temp";
            new DownloadTask(listener, context).execute(url, dir);
        }
    }
}
