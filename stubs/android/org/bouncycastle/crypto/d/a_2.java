/*
 * Stand-in under the obfuscated name utils/Encrypter imports for BouncyCastle's key parameter
 * (no registry serves that build); it is the real KeyParameter of bcprov.
 */
package org.bouncycastle.crypto.d;

import org.bouncycastle.crypto.params.KeyParameter;

public class a_2 extends KeyParameter {
    public a_2(byte[] key) {
        super(key);
    }
}
