/*
 * Fixes the PKCS#11 HMAC key generator to the name "SHA1HMac" and size 20, using a default or a
 * supplied session.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class SHA1HMacKeyGenerator
    extends PKCS11HMacKeyGenerator {

    public SHA1HMacKeyGenerator() {
      super(ALGORITHM, KEY_SIZE);
    }

    public SHA1HMacKeyGenerator(PKCS11Session session) {
      super(ALGORITHM, KEY_SIZE, session);
    }

    private final static String ALGORITHM = "SHA1HMac";

    private final static int KEY_SIZE = 20;
}
