/*
 * Holds a DSA private value x with its p, q and g, and converts it to and from PKCS#8 bytes
 * through KeyInfo. The byte constructor decodes the outer PrivateKeyInfo, then the DssParams of
 * its algorithm identifier, then x. getEncoded reverses these steps, but always under the id-dsa
 * identifier, so a key read in the OIW form is written back in the id-dsa form.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.DssParams;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA private key of the provider, PKCS#8 encoded:
 * PrivateKeyInfo{0, id-dsa + DssParams, OCTET STRING(INTEGER x)}. The decoder
 * also reads the OIW form (OIW DSA, the octets hold the raw value of x).
 */
class DSAPrivateKeyImpl implements DSAPrivateKey {
    static final String OIW_OID = "1.3.14.3.2.12";

    private DSAParams params;
    private BigInteger x;

    DSAPrivateKeyImpl(DSAParams params, BigInteger x) {
        this.params = params;
        this.x = x;
    }

    DSAPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
        this(new DSAParameterSpec(p, q, g), x);
    }

    /**
     * Decoding errors from KeyInfo or the ASN.1 classes propagate to the caller, so no partly
     * built key is returned.
     */
    DSAPrivateKeyImpl(byte[] encoded) throws IOException {
        PrivateKeyInfo info = KeyInfo.decodePrivate(encoded);
        AlgorithmIdentifier id = KeyInfo.algorithm(info);
        DssParams dss = (DssParams) KeyInfo.parameters(id, new DssParams());
        params = new DSAParameterSpec(dss.getP(), dss.getQ(), dss.getG());
        byte[] key = KeyInfo.privateKey(info);
        if (OIW_OID.equals(id.getObjectIdentifier())) {
            // In the OIW form the octets are read as an unsigned big-endian magnitude, so a single
            // byte 0x80 gives 128 rather than -128.
            x = new BigInteger(1, key);
        } else {
            AsnInteger value = new AsnInteger();
            value.decode(key, 2);
            x = value.getBigInteger();
        }
    }

    public BigInteger getX() {
        return x;
    }

    public DSAParams getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            return KeyInfo.encodePrivate(DSAPublicKeyImpl.OID, new DssParams(params.getP(), params.getQ(), params.getG()),
                    new AsnInteger(x).encode(2));
        } catch (AsnException e) {
            // KeyInfo.encodePrivate also returns null on its own failure, so a caller gets null
            // from either path.
            return null;
        }
    }
}
