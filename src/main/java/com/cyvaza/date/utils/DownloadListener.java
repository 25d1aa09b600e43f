package com.cyvaza.date.utils;

/**
 * FileDownloader.DownloadListener 的另一个名字
 */
public interface DownloadListener extends FileDownloader.DownloadListener {
}
