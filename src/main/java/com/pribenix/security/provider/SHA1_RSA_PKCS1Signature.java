package com.pribenix.security.provider;

import java.security.NoSuchAlgorithmException;

/**
 * Supplies the SHA-1 DigestInfo prefix to Any_RSA_PKCS1Signature.
 */
public class SHA1_RSA_PKCS1Signature extends Any_RSA_PKCS1Signature {

    /**
     * The SHA1 algorithm identifier prefix for the DER encoded data used in
     * DigestInfo.
     *
     * This is:
     * SEQUENCE(...) {
     *   SEQUENCE {
     *     OID(1.3.14.3.2.26)
     *     NULL
     *   }
     *   ...
     * }
     */
    private final static byte[] DIGEST_INFO_PREFIX = { 0x30, 0x21, 0x30, 0x09,
                                                       0x06, 0x05, 0x2b, 0x0e,
                                                       0x03, 0x02, 0x1a,
                                                       0x05, 0x00, 0x04, 0x14
                                                     };

    /**
     * Constructor.
     *
     * @throws NoSuchAlgorithmException
     *             If the SHA1 algorithm is missing.
     */
    public SHA1_RSA_PKCS1Signature() throws NoSuchAlgorithmException {
        // "SHA1" names the digest algorithm for the base class.
        super("SHA1");
    }

    /**
     * Returns the prefix for the DigestInfo
     *
     * @return The DigestInfo prefix
     */
    protected byte[] getPrefix() {
        // Returns the shared static array itself, not a copy, so callers must not modify it. The
        // 15 prefix bytes plus a 20-byte SHA-1 digest make 35 bytes.
        return DIGEST_INFO_PREFIX;
    }

}
