/*
 * Stand-in under the obfuscated name utils/Encrypter imports for BouncyCastle's padded buffered
 * block cipher (no registry serves that build); it is the real PaddedBufferedBlockCipher of bcprov
 * (PKCS7 padding). a(boolean, params) = init, b(int) = getOutputSize,
 * a(in, off, len, out, outOff) = processBytes, a(out, outOff) = doFinal.
 */
package org.bouncycastle.crypto.c;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

public class c extends PaddedBufferedBlockCipher {
    public c(BlockCipher cipher) {
        super(cipher);
    }

    public void a(boolean forEncryption, CipherParameters params) {
        init(forEncryption, params);
    }

    public int b(int length) {
        return getOutputSize(length);
    }

    public int a(byte[] in, int inOff, int len, byte[] out, int outOff) {
        return processBytes(in, inOff, len, out, outOff);
    }

    public int a(byte[] out, int outOff) throws InvalidCipherTextException {
        return doFinal(out, outOff);
    }
}
