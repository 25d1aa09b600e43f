/*
 * Stand-in under the obfuscated name utils/Encrypter imports for a BouncyCastle block cipher engine
 * (no registry serves that build). It hands on to the real Blowfish engine of bcprov, which takes
 * the app's key as it is (Blowfish keys may be 4 to 56 bytes long).
 */
package org.bouncycastle.crypto.a;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.BlowfishEngine;

public class b_2 implements BlockCipher {
    private final BlowfishEngine engine = new BlowfishEngine();

    public void init(boolean forEncryption, CipherParameters params) {
        engine.init(forEncryption, params);
    }

    public String getAlgorithmName() {
        return engine.getAlgorithmName();
    }

    public int getBlockSize() {
        return engine.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public void reset() {
        engine.reset();
    }
}
