package com.pribenix.security;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * The parameter set used for X9.42 Diffie Hellman.
 * P and G have the same meaning as specified in {@link DHParameterSpec} */
public class X942ParameterSpec
    extends DHParameterSpec
    {
    /**
     * These hold X9.42 values on top of the p, g and l held by DHParameterSpec. Seed and j may be
     * null.
     */
    private BigInteger q;
    private BigInteger j;
    private BigInteger seed;
    private int cntr;

    /** 
     * Constructor for X942ParameterSpec:
     * @param p The prime modulus.
     * @param g The base.
     * @param q The subgroup order.
     */
    public X942ParameterSpec(BigInteger p, BigInteger g, BigInteger q)
        {
        this(p, g, q, null);
        }
       
    /** 
     * Constructor for X942ParameterSpec:
     * @param p The prime modulus.
     * @param g The base.
     * @param q The subgroup order.
     * @param j Prime cofactor.
     */
    public X942ParameterSpec(BigInteger p, BigInteger g, BigInteger q,
                             BigInteger j)
        {
        // No seed is stored and the counter is -1, which getCounter reports as no counter. l is 0.
        this(p, g, q, j, null, -1, 0);
        }
    
    /** Constructor for X942ParameterSpec:
     * @param p The prime modulus.
     * @param g The base.
     * @param q The subgroup order.
     * @param j Prime cofactor.
     * @param seed Prime seed.
     * @param cntr Prime counter.
     */ 
    public X942ParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j, BigInteger seed, int cntr, int l)
        {
        // l is passed to DHParameterSpec as the private value size in bits.
        super(p, g, l);
        this.q = q;
        this.j = j;
        this.seed = seed;
        this.cntr = cntr;
        }

    /** Returns the value of the counter. */
    public int getCounter()
        {
        return cntr;
        }

    /** Returns the value of the cofactor j. */
    public BigInteger getJ()
        {
        return j;
        }

    /** Returns the value of the subgroup order q. */
    public BigInteger getQ()
        {
        return q;
        }

    /** Returns the prime seed. */
    public BigInteger getSeed()
        {
        return seed;
        }
    }
