/*
 * Holds a Diffie-Hellman private value x with its parameters and converts it to and from PKCS#8
 * DER through KeyInfo. Parameters are always kept in X9.42 form through the helpers of
 * DHDiscreteLogParameters, so getParams and getX942Params return the same object. The algorithm
 * OID written depends on whether q is present, and decoding uses that OID to choose between
 * DomainParameters and DHParameter.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.security.X942ParameterSpec;
import com.pribenix.security.X942PrivateKey;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman private key, PKCS#8 encoded with the algorithm of
 * DHPublicKeyImpl; the key is OCTET STRING(INTEGER x).
 */
public class DHPrivateKeyImpl implements DHPrivateKey, X942PrivateKey {
    private X942ParameterSpec params;
    private BigInteger x;

    public DHPrivateKeyImpl(DHParameterSpec params, BigInteger x) {
        this.params = DHDiscreteLogParameters.toX942(params);
        this.x = x;
    }

    public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g, BigInteger q, BigInteger j, BigInteger seed,
            int counter, int l) {
        // A negative l is stored as 0, which means no private value length.
        this(new X942ParameterSpec(p, g, q, j, seed, counter, Math.max(l, 0)), x);
    }

    public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g, int l) {
        // This is the PKCS#3-only form: no q, j or seed, and counter -1.
        this(x, p, g, null, null, null, -1, l);
    }

    public DHPrivateKeyImpl(byte[] encoded) throws IOException {
        PrivateKeyInfo info = KeyInfo.decodePrivate(encoded);
        AlgorithmIdentifier id = KeyInfo.algorithm(info);
        // Parameters are re-encoded from the decoded identifier so that fromAsn can parse them
        // with the structure the OID picks. Any OID other than the X9.42 one is read as PKCS#3.
        params = DHDiscreteLogParameters.fromAsn(id.getValue(1).encode(2),
                DHPublicKeyImpl.X942_OID.equals(id.getObjectIdentifier()));
        AsnInteger value = new AsnInteger();
        value.decode(KeyInfo.privateKey(info), 2);
        x = value.getBigInteger();
    }

    public BigInteger getX() {
        return x;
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
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            return KeyInfo.encodePrivate((params.getQ() != null) ? DHPublicKeyImpl.X942_OID : DHPublicKeyImpl.PKCS3_OID,
                    DHDiscreteLogParameters.toAsn(params), new AsnInteger(x).encode(2));
        } catch (AsnException e) {
            // Returns null when x cannot be encoded. KeyInfo also returns null on its own
            // failures.
            return null;
        }
    }
}
