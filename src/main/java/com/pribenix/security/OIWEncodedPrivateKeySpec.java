package com.pribenix.security;

import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A PKCS#8 encoded private key in the OIW form: the algorithm is OIW DSA
 * (1.3.14.3.2.12) and the private key octets hold the raw unsigned value.
 */
public class OIWEncodedPrivateKeySpec extends PKCS8EncodedKeySpec {

    public OIWEncodedPrivateKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }
}
