/*
 * Carries the four password-based MAC settings as plain values for code that takes an
 * AlgorithmParameterSpec; it is the unencoded counterpart of PBMParameter, whose getters have the
 * same names.
 */
package com.pribenix.security;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the password-based MAC of RFC 4210 (PKIXPasswordMac): salt,
 * one-way function, iteration count and MAC algorithm.
 */
public class PBMParameterSpec implements AlgorithmParameterSpec {
    private byte[] salt;
    private String digestAlg;
    private int iterationCount;
    private String macAlg;

    public PBMParameterSpec(byte[] salt, String digestAlg, int iterationCount, String macAlg) {
        // The salt array is kept as passed, not copied, so later changes by the caller show
        // through getSalt.
        this.salt = salt;
        this.digestAlg = digestAlg;
        this.iterationCount = iterationCount;
        this.macAlg = macAlg;
    }

    public byte[] getSalt() {
        return salt;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public String getMacAlg() {
        return macAlg;
    }
}
