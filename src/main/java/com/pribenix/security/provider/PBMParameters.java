/*
 * Holds PKIXPasswordMac parameters as a PBMParameterSpec, built either from a given spec or by
 * decoding a DER PBMParameter, and encodes them back to DER. The salt, one-way function, iteration
 * count and MAC algorithm are carried over field by field in both directions.
 */
package com.pribenix.security.provider;

import com.pribenix.security.PBMParameter;
import com.pribenix.security.PBMParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Parameters of the PKIXPasswordMac (RFC 4210): a PBMParameterSpec, DER
 * encoded as PBMParameter.
 */
public class PBMParameters extends AlgorithmParametersSpi {
    private PBMParameterSpec spec;

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof PBMParameterSpec)) {
            throw new InvalidParameterSpecException(SecurityLogFacility.getMessage(
                    "Security_InvalidAlgorithmParameterSpec", new Object[] { "PKIXPasswordMac", "PBMParameterSpec" }));
        }
        // The spec is stored as given, so engineGetParameterSpec returns that same instance.
        spec = (PBMParameterSpec) paramSpec;
    }

    protected void engineInit(byte[] params) throws IOException {
        PBMParameter pbm = new PBMParameter();
        pbm.decode(params, 2);
        spec = new PBMParameterSpec(pbm.getSalt(), pbm.getDigestAlg(), pbm.getIterationCount(), pbm.getMacAlg());
    }

    /**
     * format is not read; DER is the only encoding.
     */
    protected void engineInit(byte[] params, String format) throws IOException {
        engineInit(params);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // Null, or any supertype of PBMParameterSpec, gets the stored spec.
        if (paramSpec == null || paramSpec.isAssignableFrom(PBMParameterSpec.class)) {
            return spec;
        }
        throw new InvalidParameterSpecException(SecurityLogFacility.getMessage(
                "Security_InvalidAlgorithmParameterSpec", new Object[] { "PKIXPasswordMac", "PBMParameterSpec" }));
    }

    protected byte[] engineGetEncoded() throws IOException {
        // A new PBMParameter is built on each call, so the encoding reflects the stored spec's
        // current values.
        return new PBMParameter(spec.getSalt(), spec.getDigestAlg(), spec.getIterationCount(), spec.getMacAlg()).encode(2);
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }

    protected String engineToString() {
        return "OWF: " + spec.getDigestAlg() + ", iterations: " + spec.getIterationCount() + ", MAC: " + spec.getMacAlg();
    }
}
