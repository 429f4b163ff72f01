package com.pribenix.security.provider;

import javax.crypto.SecretKey;

/**
 * A DES key made of the first 8 bytes of the given key material (PBECipher
 * hands in the 16-byte MD5 result, whose bytes 8 to 15 are the IV).
 */
public class DESSecretKey implements SecretKey {
    private byte[] key;

    public DESSecretKey(byte[] key) {
        this.key = new byte[8];
        System.arraycopy(key, 0, this.key, 0, 8);
    }

    public String getAlgorithm() {
        return "DES";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return (byte[]) key.clone();
    }
}
