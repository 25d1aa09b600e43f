/*
 * Stand-in under the obfuscated name utils/Encrypter imports for a BouncyCastle block cipher mode
 * (no registry serves that build): the real CBC mode of bcprov, with a zero IV when only a key is given.
 */
package org.bouncycastle.crypto.b;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

public class a_2 extends CBCBlockCipher {
    public a_2(BlockCipher engine) {
        super(engine);
    }
}
