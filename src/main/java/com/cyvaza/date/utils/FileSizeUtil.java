/*
 * Formats a byte count with binary units: B below 1024, then KB, MB and GB, keeping two decimals
 * by cutting the float's text rather than rounding.
 */
package com.cyvaza.date.utils;

/**
 * @ClassName: FileSizeUtil
 * @Description: 格式化文件大小
 * 1.小于1024 使用B 2.小于1024X1024 使用KB 3.小于1024X1024X1024 使用MB 4.其他使用GB
 */
public class FileSizeUtil {
    public static String formatFileSize(long fileSize) {
        String fileSizeString = null;
        if (fileSize >= 1024 * 1024 * 1024) {
            // length is the index of the decimal point, and the appended "000" guarantees two
            // digits after it; 1536 bytes gives 1.5, then "1.5000", then "1.50KB".
            int length = String.valueOf(fileSize / (1024 * 1024 * 1024f)).indexOf(".");
            fileSizeString = (fileSize / (1024 * 1024 * 1024f) + "000").substring(0, length + 3) + "GB";
        } else if (fileSize >= 1024 * 1024) {
            int length = String.valueOf(fileSize / (1024 * 1024f)).indexOf(".");
            fileSizeString = (fileSize / (1024 * 1024f) + "000").substring(0, length + 3) + "MB";
        } else if (fileSize >= 1024) {
            int length = String.valueOf(fileSize / 1024f).indexOf(".");
            fileSizeString = (fileSize / 1024f + "000").substring(0, length + 3) + "KB";
        } else if (fileSize < 1024) {
            // Negative sizes also land here and are printed as bytes.
            fileSizeString = Long.toString(fileSize) + "B";
        }
        return fileSizeString;
    }
}
