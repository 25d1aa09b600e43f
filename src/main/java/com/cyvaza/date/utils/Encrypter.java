/*
 * Encrypts text to Base64 and back using Blowfish in CBC mode with block padding from the
 * BouncyCastle library. The same class-level key is used in both directions. encrypt turns UTF-8
 * bytes into cipher output and then Base64 text; decrypt reverses those steps, so it can only read
 * text produced by encrypt with this key. Any failure is rethrown as an unchecked
 * RuntimeException.
 */
package com.cyvaza.date.utils;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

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
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
            // Initialize cipher.
            cipher.init(true, new KeyParameter(key));

            // encrypt
            // Get data bytes.
            byte[] doneData = data.getBytes("utf-8");

            // For encryption the output size is exactly the padded length, so the whole buffer is
            // valid ciphertext; processBytes returns the count written, and doFinal appends the
            // last padded block at that offset.
            byte[] encryptData = new byte[cipher.getOutputSize(doneData.length)];

            int offset = cipher.processBytes(doneData, 0, doneData.length, encryptData, 0);

            cipher.doFinal(encryptData, offset);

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
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
            // Initialize cipher.
            cipher.init(false, new KeyParameter(key));

            // Get data bytes.
            byte[] doneData = encodeData.getBytes("UTF-8");

            // decode
            byte[] decodeData = Base64Codec.decode(doneData);

            // When decrypting, the output size is only an upper bound that still includes padding
            // room.
            byte[] decrypttData = new byte[cipher.getOutputSize(decodeData.length)];

            // decrypt
            int offset = cipher.processBytes(decodeData, 0, decodeData.length, decrypttData, 0);

            // doFinal strips the padding and returns the bytes it wrote, so the text is built from
            // the real length, not the whole buffer.
            int lenghth = offset + cipher.doFinal(decrypttData, offset);

            return new String(decrypttData, 0, lenghth, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
