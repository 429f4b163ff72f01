package com.pribenix.security;

import java.math.BigInteger;

/**
 * This class contains the information required for validation of domain
 * parameters for X9.42 Diffie-Hellman.
 * p and g do not need to be set. Only the values requires for the
 * {@link X942GenParameterSpec X942GenParameterSpec}
 *
 */

public class X942ValidationParameterSpec extends X942GenParameterSpec
    {
    private BigInteger seed;
    private int cntr;

    /**
     * Constructs X942ValidationParameterSpec.
     * @param seed Prime seed.
     * @param cntr The value of the prime counter.
     * @exception java.lang.IllegalArgumentException if seed is null or the value of cntr is negative.
     */
    public X942ValidationParameterSpec(int pSize, int qSize, BigInteger seed, int cntr)
        {
        // The exponent size is fixed at 0, and qSize is passed as the m size. The checks below run
        // only after this call.
        super(pSize, 0, qSize);

        if (seed == null)
            {
            throw new IllegalArgumentException(SecurityLogFacility.getString("X9VP_SeedNull"));
            }

        this.seed = seed;

        if (cntr < 0)
            {
            // A counter of 0 is accepted. Only negative values are rejected.
            throw new IllegalArgumentException(SecurityLogFacility.getString("X9VP_InvCntr", new Object[]{new Integer(cntr)}));
            }

        this.cntr = cntr;
        }

    /**
     * Constructs X942ValidationParameterSpec from
     * {@code X942ParameterSpec}.
     */
    public X942ValidationParameterSpec(X942ParameterSpec j)
        {
        // A spec built without seed and counter has a null seed and a counter of -1, and is
        // rejected here. A null q throws NullPointerException.
        this(j.getP().bitLength(), j.getQ().bitLength(), j.getSeed(), j.getCounter());
        }

    public int getCounter() {
        return cntr;
    }

    public BigInteger getSeed() {
        return seed;
    }
}
