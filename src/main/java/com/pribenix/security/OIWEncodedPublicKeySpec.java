package com.pribenix.security;

import java.security.spec.X509EncodedKeySpec;

/**
 * An X.509 encoded public key in the OIW form: the public key bit string
 * holds the raw unsigned value instead of a DER INTEGER.
 */
public class OIWEncodedPublicKeySpec extends X509EncodedKeySpec {

    public OIWEncodedPublicKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }
}
