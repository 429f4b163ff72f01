package com.pribenix.pkcs.pkcs11.jce.spec;

/**
 * Specifications for PKCS#11 secret keys of a variable length, given as
 * CKA_VALUE_LEN in bytes.
 */
public class PKCS11ValueLenSecretKeySpec extends PKCS11SecretKeySpec {
    private int minLen;
    private int maxLen;

    /**
     * @param kt the key type.
     * @param minLen the minimum key length in bytes, -1 for none.
     * @param maxLen the maximum key length in bytes, -1 for none.
     */
    public PKCS11ValueLenSecretKeySpec(Integer kt, int minLen, int maxLen) {
        super(kt);
        this.minLen = minLen;
        this.maxLen = maxLen;
    }

    // CKA_VALUE_LEN
    public Integer setValueLen(int nv) {
        if ((minLen != -1 && nv < minLen) || (maxLen != -1 && nv > maxLen)) {
            throw new IllegalArgumentException(PKCS11JCESpecLogFacility.getString("VL_InvalidValueLen",
                new Object[]{new Integer(nv), new Integer(minLen), new Integer(maxLen)}));
        }
        return setInt(353, new Integer(nv));
    }
}
