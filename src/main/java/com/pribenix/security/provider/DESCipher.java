package com.pribenix.security.provider;

import java.security.NoSuchAlgorithmException;

/**
 * The DES cipher (ECB or CBC; NoPadding, PKCS5Padding or SSL3Padding).
 */
public class DESCipher extends Cipher {

    public DESCipher() throws NoSuchAlgorithmException {
        super("DES", new DESCrypt());
    }
}
