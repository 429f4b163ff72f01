/*
 * Template for a secret key object. The constructor fixes the object class to SECRET_KEY, and each
 * setter stores one usage flag through setBool under its attribute code, returning what setBool
 * returns. PKCS11CipherKeyGenerator sets the encrypt, decrypt, wrap and unwrap flags, and
 * PKCS11GenericSecretKeyFactory sets sign and verify.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

/**
 * Specifications for PKCS#11 secret keys.
 */
public class PKCS11SecretKeySpec extends PKCS11KeySpec {
    public PKCS11SecretKeySpec(Integer kt) {
        super(PKCS11Attribute.SECRET_KEY, kt);
    }

    // CKA_DECRYPT
    public Boolean setDecrypt(boolean nv) {
        return setBool(261, new Boolean(nv));
    }

    // CKA_ENCRYPT
    public Boolean setEncrypt(boolean nv) {
        return setBool(260, new Boolean(nv));
    }

    // CKA_SIGN
    public Boolean setSign(boolean nv) {
        return setBool(264, new Boolean(nv));
    }

    // CKA_UNWRAP
    public Boolean setUnwrap(boolean nv) {
        return setBool(263, new Boolean(nv));
    }

    // CKA_VERIFY
    public Boolean setVerify(boolean nv) {
        return setBool(266, new Boolean(nv));
    }

    // CKA_WRAP
    public Boolean setWrap(boolean nv) {
        return setBool(262, new Boolean(nv));
    }
}
