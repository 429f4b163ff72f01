/*
 * Holds Diffie-Hellman parameters as one X942ParameterSpec and converts them to and from ASN.1.
 * Its static helpers toX942, toAsn and fromAsn are also used by both key classes, so encoded key
 * parameters follow the same rule: DomainParameters when q is present, otherwise DHParameter.
 * Plain DH specs are widened to the X9.42 form with q, j and seed null and counter -1.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.pkcs.pkcs3.DHParameter;
import com.pribenix.pkix.pkix1explicit.DomainParameters;
import com.pribenix.pkix.pkix1explicit.ValidationParams;
import com.pribenix.security.X942ParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman parameters: X9.42 DomainParameters {p, g, q, j, validation}
 * when q is known, else PKCS#3 DHParameter {p, g, l}.
 */
public class DHDiscreteLogParameters extends AlgorithmParametersSpi {
    private X942ParameterSpec params;

    /**
     * The parameters as X9.42 parameters; plain DH parameters get no q, j and seed.
     */
    static X942ParameterSpec toX942(DHParameterSpec spec) {
        if (spec instanceof X942ParameterSpec) {
            return (X942ParameterSpec) spec;
        }
        // A counter of -1 goes with a null seed wherever no validation data exists.
        return new X942ParameterSpec(spec.getP(), spec.getG(), null, null, null, -1, spec.getL());
    }

    /**
     * The ASN.1 form: DomainParameters when q is known, else DHParameter.
     */
    static AsnObject toAsn(X942ParameterSpec spec) {
        if (spec.getQ() != null) {
            return new DomainParameters(spec.getP(), spec.getG(), spec.getQ(), spec.getJ(),
                    (spec.getSeed() != null) ? new ValidationParams(spec.getSeed(), spec.getCounter()) : null);
        }
        // An l of 0 means there is no private value length, so the two-field DHParameter is
        // written.
        if (spec.getL() > 0) {
            return new DHParameter(spec.getP(), spec.getG(), spec.getL());
        }
        return new DHParameter(spec.getP(), spec.getG());
    }

    /**
     * Decodes DomainParameters (x942 true) or DHParameter.
     */
    static X942ParameterSpec fromAsn(byte[] encoded, boolean x942) throws AsnException {
        if (x942) {
            DomainParameters dp = new DomainParameters();
            dp.decode(encoded, 2);
            ValidationParams vp = dp.getParameters();
            return new X942ParameterSpec(dp.getP(), dp.getG(), dp.getQ(), dp.getJ(),
                    (vp != null) ? vp.getSeed() : null, (vp != null) ? vp.getCounter() : -1, 0);
        }
        DHParameter dh = new DHParameter();
        dh.decode(encoded, 2);
        // Negative lengths are stored as 0, the value meaning no length.
        return new X942ParameterSpec(dh.getP(), dh.getG(), null, null, null, -1, Math.max(dh.getLength(), 0));
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof DHParameterSpec)) {
            throw new InvalidParameterSpecException(SecurityLogFacility.getMessage(
                    "Security_InvalidAlgorithmParameterSpec", new Object[] { "DH", "DHParameterSpec, X942ParameterSpec" }));
        }
        params = toX942((DHParameterSpec) paramSpec);
    }

    protected void engineInit(byte[] encoded) throws IOException {
        // X9.42 carries q, a prime far longer than a PKCS#3 private value length
        try {
            params = fromAsn(encoded, true);
            // A decoding failure, or a q of 32 bits or fewer, falls through to the PKCS#3 form. A
            // failure there propagates to the caller.
            if (params.getQ().bitLength() > 32) {
                return;
            }
        } catch (AsnException e) {
        }
        params = fromAsn(encoded, false);
    }

    /**
     * format is not read; the encoding is recognized from the bytes themselves.
     */
    protected void engineInit(byte[] encoded, String format) throws IOException {
        engineInit(encoded);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // Null, or any type that X942ParameterSpec can be assigned to (such as DHParameterSpec),
        // gets the stored spec object itself.
        if (paramSpec == null || paramSpec.isAssignableFrom(X942ParameterSpec.class)) {
            return params;
        }
        throw new InvalidParameterSpecException(SecurityLogFacility.getMessage(
                "Security_InvalidAlgorithmParameterSpec", new Object[] { "DH", "DHParameterSpec, X942ParameterSpec" }));
    }

    protected byte[] engineGetEncoded() throws IOException {
        return toAsn(params).encode(2);
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }

    protected String engineToString() {
        return "P: " + params.getP() + ", G: " + params.getG() + ", Q: " + params.getQ() + ", L: " + params.getL();
    }
}
