package com.cyvaza.date.utils;

/**
 * 数据加密解密
 */
public class Encrypter {
    protected static final byte[] key = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();

    /**
     * 加密
     */
    public String encrypt(String data) {
        try {
            // Create cipher.
            org.bouncycastle.crypto.c.c cipher = new org.bouncycastle.crypto.c.c(new org.bouncycastle.crypto.b.a_2(new org.bouncycastle.crypto.a.b_2()));
            // Initialize cipher.
            cipher.a(true, new org.bouncycastle.crypto.d.a_2(key));

            // encrypt
            // Get data bytes.
            byte[] doneData = data.getBytes("utf-8");

            byte[] encryptData = new byte[cipher.b(doneData.length)];

            int offset = cipher.a(doneData, 0, doneData.length, encryptData, 0);

            cipher.a(encryptData, offset);

            // encoding
            byte[] encodeData = Base64Codec.encode(encryptData);
            return new String(encodeData, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解密
     */
    public String decrypt(String encodeData) {
        try {
            // Create cipher.
            org.bouncycastle.crypto.c.c cipher = new org.bouncycastle.crypto.c.c(new org.bouncycastle.crypto.b.a_2(new org.bouncycastle.crypto.a.b_2()));
            // Initialize cipher.
            cipher.a(false, new org.bouncycastle.crypto.d.a_2(key));

            // Get data bytes.
            byte[] doneData = encodeData.getBytes("UTF-8");

            // decode
            byte[] decodeData = Base64Codec.decode(doneData);

            byte[] decrypttData = new byte[cipher.b(decodeData.length)];

            // decrypt
            int offset = cipher.a(decodeData, 0, decodeData.length, decrypttData, 0);

            int lenghth = offset + cipher.a(decrypttData, offset);

            return new String(decrypttData, 0, lenghth, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
