/*
 * Receives the result of a file download made with the xUtils HTTP client for SplashActivity, and
 * writes the outcome to its logger2.
 */
package com.cyvaza.date.activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 启动图下载回调: 图片存入缓存目录, 下次启动时显示; 失败时清除缓存的启动图信息
 */
class SplashDownloadCallback extends RequestCallBack<File> {
    final SplashActivity activity;

    SplashDownloadCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        // responseInfo.result is the downloaded File, logged by its path.
        this.activity.logger2.info("splash image saved: " + responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Both the server message and the exception go to the error log.
        this.activity.logger2.error("splash image download failed: " + msg, error);
    }
}
