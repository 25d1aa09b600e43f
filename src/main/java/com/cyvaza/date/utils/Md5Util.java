/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * if the digest cannot be made. getBytes uses the platform default charset, so non-ASCII text
 * hashes by that encoding.
 */
package com.cyvaza.date.utils;

import java.security.MessageDigest;

/**
 * md5加密  摘要算法
 */
public class Md5Util {
    public static String md5(String src) {
        // 结果为32位小写16进制字符串
        String str = null;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        MessageDigest digest;
        try {
            // 1 取得MD5信息摘要对象
            digest = MessageDigest.getInstance("MD5");
            // 2 把待加密的数据更新到信息摘要
            digest.update(src.getBytes());
            // 3 获取摘要结果
            byte[] b = digest.digest();

            char[] str2 = new char[32]; // 用来装最后的摘要字串

            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = b[i];
                // The byte is widened to int before the shift; masking with 0xf keeps one nibble,
                // so negative bytes still index 0 to 15. Example: 0xA7 becomes 'a' then '7'.
                str2[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str2[k++] = hexDigits[byte0 & 0xf];
            }
            str = new String(str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
