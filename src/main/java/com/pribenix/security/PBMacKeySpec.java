package com.pribenix.security;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The password and the PBMParameter of a PKIXPasswordMac, handed to
 * Mac.init as parameters.
 */
public class PBMacKeySpec implements AlgorithmParameterSpec {
    private byte[] password;
    private PBMParameter parameter;

    public PBMacKeySpec(byte[] password, PBMParameter parameter) {
        this.password = password;
        this.parameter = parameter;
    }

    public byte[] getPassword() {
        return password;
    }

    public PBMParameter getPBMParameter() {
        return parameter;
    }
}
