/*
 * Secret key template usable as an algorithm parameter spec, adding an int view of attribute type
 * 353 in which -1 stands for absent, both for the current value and for the value setValueLen
 * returns.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class PKCS11KeyGenParametersSpec extends PKCS11SecretKeySpec implements AlgorithmParameterSpec {
    public PKCS11KeyGenParametersSpec(Integer c) {
        super(c);
    }

    public int getValueLen() {
        Integer current = getInt(353);
        return current != null ? current.intValue() : -1;
    }

    public int setValueLen(int nv) {
        Integer previous = setInt(353, new Integer(nv));
        return previous != null ? previous.intValue() : -1;
    }
}
