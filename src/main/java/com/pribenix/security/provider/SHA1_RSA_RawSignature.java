package com.pribenix.security.provider;

import java.security.NoSuchAlgorithmException;

public class SHA1_RSA_RawSignature extends Any_RSA_PKCS1Signature {

    /**
     * Constructor.
     *
     * @throws NoSuchAlgorithmException
     *             If the SHA1 algorithm is missing.
     */
    public SHA1_RSA_RawSignature() throws NoSuchAlgorithmException {
        super("SHA1");
    }

    /**
     * Returns the prefix for the DigestInfo (empty for raw RSA)
     *
     * @return The DigestInfo prefix
     */
    protected byte[] getPrefix() {
        // Empty prefix: nothing is placed before the digest. A new array is returned on each call.
        return new byte[0];
    }

}
