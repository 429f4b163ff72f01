package com.pribenix.security.provider;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

import java.math.BigInteger;

/**
 * A SEQUENCE of INTEGERs: the PKCS#1 RSAPublicKey {n, e} and
 * RSAPrivateKey {0, n, e, d, p, q, dP, dQ, qInv} structures.
 */
public class AsnIntegers extends AsnSequenceOf {

    public AsnIntegers() {
        super(new AsnMember(AsnInteger.class, "Integer", false));
    }

    AsnIntegers(BigInteger[] values) {
        this();
        for (int i = 0; i < values.length; i++) {
            addValue(new AsnInteger(values[i]));
        }
    }

    BigInteger get(int index) {
        return ((AsnInteger) getValue(index)).getBigInteger();
    }
}
