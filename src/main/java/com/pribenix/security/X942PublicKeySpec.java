package com.pribenix.security;

import java.math.BigInteger;

import javax.crypto.spec.DHPublicKeySpec;

/**
 * DHPublicKeySpec extended with the X9.42 subgroup order, cofactor, seed and counter. Any of the
 * BigInteger values may be null.
 */
public class X942PublicKeySpec
    extends DHPublicKeySpec
    {
    private BigInteger q;
    private BigInteger j;
    private BigInteger seed;
    /**
     * The -1 initialiser is always overwritten by the constructor with the caller's value.
     */
    private int cntr = -1;

    /**
     * Constructor for X942PublicKeySpec:
     * @param y The public key.
     * @param p The prime modulus.
     * @param g The base.
     * @param q The subgroup order.
     * @param j Prime cofactor.
     * @param seed Prime seed.
     * @param cntr Prime counter.
     */
    public X942PublicKeySpec(BigInteger y, BigInteger p, BigInteger g,      
                             BigInteger q,
                             BigInteger j, BigInteger seed, int cntr)    
        {
        // y, p and g are held by DHPublicKeySpec and read through its getters.
        super(y, p, g);
        this.q = q;
        this.j = j;
        this.seed = seed;
        this.cntr = cntr;
        }

    /** Returns the value of the counter {@code counter}. */
    public int getCounter()
        {
        return cntr;
        }

    /** Returns the value of the cofactor {@code j}. */
    public BigInteger getJ()
        {
        return j;
        }

    /** Returns the value of the subgroup order {@code q}. */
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
