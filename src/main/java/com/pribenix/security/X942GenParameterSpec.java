package com.pribenix.security;

import javax.crypto.spec.DHGenParameterSpec;

/**
 * This class effectively takes the place of key pair generator
 * parameters associated with X9.42 Diffie-Hellman.
 *
 * P and G need to be set like a
 * {@link DHParameterSpec DHParameterSpec}
 * and a parameter has been added for the m parameter size
 */
public class X942GenParameterSpec
    extends DHGenParameterSpec 
    {
    /** The m value. */
    private int m;
    
    /**
     * @param primeSize Size of p in bits.
     * @param exponentSize Size of the random private key in bits.
     * @param m Length of m in bits.
     */
    public X942GenParameterSpec(int primeSize, int exponentSize, int m)
        {
        // Prime and exponent sizes go to DHGenParameterSpec. The m size is kept only in this
        // class.
        super(primeSize, exponentSize);
        this.m = m;
        }

    /** 
     * Get the size of the m parameter in bits.
     */
    public int getM()
        {
        return m;
        }
    }
