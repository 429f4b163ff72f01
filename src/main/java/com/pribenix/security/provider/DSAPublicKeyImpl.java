/*
 * Holds a DSA public value y with its p, q and g, and converts it to and from X.509
 * SubjectPublicKeyInfo bytes through KeyInfo. Decoding accepts both the DER INTEGER form and the
 * raw OIW form of y. getEncoded always writes the INTEGER form under OID, and DSAPrivateKeyImpl
 * uses the same OID for its own encoding.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1explicit.DssParams;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA public key of the provider, X.509 encoded:
 * SubjectPublicKeyInfo{id-dsa + DssParams, BIT STRING(INTEGER y)}. The decoder
 * also reads the OIW form, whose bit string holds the raw value of y.
 */
class DSAPublicKeyImpl implements DSAPublicKey {
    static final String OID = "1.2.840.10040.4.1";

    private DSAParams params;
    private BigInteger y;

    DSAPublicKeyImpl(DSAParams params, BigInteger y) {
        this.params = params;
        this.y = y;
    }

    DSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
        this(new DSAParameterSpec(p, q, g), y);
    }

    DSAPublicKeyImpl(byte[] encoded) throws IOException {
        SubjectPublicKeyInfo info = KeyInfo.decodePublic(encoded);
        DssParams dss = (DssParams) KeyInfo.parameters(KeyInfo.algorithm(info), new DssParams());
        params = new DSAParameterSpec(dss.getP(), dss.getQ(), dss.getG());
        byte[] key = info.getRawKey();
        y = null;
        // A leading 0x02, the INTEGER tag, only suggests DER. The INTEGER is kept only when its
        // decode reaches the end of the bit string; a decode error or a shorter count leaves y
        // null for the raw fallback below.
        if (key.length > 0 && key[0] == 0x02) {
            try {
                AsnInteger value = new AsnInteger();
                if (value.decode(key, 2) == key.length) {
                    y = value.getBigInteger();
                }
            } catch (AsnException e) {
                // the OIW form: a raw value
            }
        }
        if (y == null) {
            // In the raw fallback the bytes are read as an unsigned magnitude, and an empty bit
            // string gives zero.
            y = new BigInteger(1, key);
        }
    }

    public BigInteger getY() {
        return y;
    }

    public DSAParams getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return KeyInfo.encodePublic(OID, new DssParams(params.getP(), params.getQ(), params.getG()),
                    new AsnInteger(y).encode(2));
        } catch (AsnException e) {
            return null;
        }
    }
}
