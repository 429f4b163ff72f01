/*
 * Holds a Diffie-Hellman public value y with its parameters and converts it to and from X.509
 * SubjectPublicKeyInfo DER through KeyInfo. Like the private key, it keeps parameters in X9.42
 * form, so both getters return the same spec. The OID written depends only on whether q is
 * present.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.X942ParameterSpec;
import com.pribenix.security.X942PublicKey;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman public key, X.509 encoded: X9.42 dhpublicnumber with
 * DomainParameters when q is known, else PKCS#3 dhKeyAgreement with
 * DHParameter; the key is BIT STRING(INTEGER y).
 */
public class DHPublicKeyImpl implements DHPublicKey, X942PublicKey {
    /**
     * On decoding, the OID selects the parameter structure: the X9.42 OID means DomainParameters,
     * and any other OID means DHParameter.
     */
    static final String X942_OID = "1.2.840.10046.2.1";
    static final String PKCS3_OID = "1.2.840.113549.1.3.1";

    private X942ParameterSpec params;
    private BigInteger y;

    public DHPublicKeyImpl(DHParameterSpec params, BigInteger y) {
        this.params = DHDiscreteLogParameters.toX942(params);
        this.y = y;
    }

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g, BigInteger q, BigInteger j, BigInteger seed,
            int counter, int l) {
        // A negative l is stored as 0, which means no private value length.
        this(new X942ParameterSpec(p, g, q, j, seed, counter, Math.max(l, 0)), y);
    }

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g, int l) {
        this(y, p, g, null, null, null, -1, l);
    }

    public DHPublicKeyImpl(byte[] encoded) throws IOException {
        SubjectPublicKeyInfo info = KeyInfo.decodePublic(encoded);
        AlgorithmIdentifier id = KeyInfo.algorithm(info);
        // Parameters are re-encoded to bytes so that fromAsn can decode them with the structure
        // the OID names.
        params = DHDiscreteLogParameters.fromAsn(id.getValue(1).encode(2), X942_OID.equals(id.getObjectIdentifier()));
        AsnInteger value = new AsnInteger();
        // The BIT STRING content is itself a DER INTEGER holding y.
        value.decode(info.getRawKey(), 2);
        y = value.getBigInteger();
    }

    public BigInteger getY() {
        return y;
    }

    public DHParameterSpec getParams() {
        return params;
    }

    public X942ParameterSpec getX942Params() {
        return params;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return KeyInfo.encodePublic((params.getQ() != null) ? X942_OID : PKCS3_OID,
                    DHDiscreteLogParameters.toAsn(params), new AsnInteger(y).encode(2));
        } catch (AsnException e) {
            // Returns null when y cannot be encoded.
            return null;
        }
    }
}
