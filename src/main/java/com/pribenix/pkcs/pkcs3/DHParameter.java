package com.pribenix.pkcs.pkcs3;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 * The DHParameter class represents Diffie-Hellman Domain Parameters.
 */
public class DHParameter extends AsnSequence {

// Semantics

    static Class Integer;

    public static final String PRIME = "prime";
    public static final String BASE = "base";
    /**
     * Only the third member is flagged differently from the others; getLength returns -1 when
     * index 2 holds no value.
     */
    public static final String LENGTH = "privateValueLength";

// Construction

    private static AsnMember[] info = {
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), PRIME, false),
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), BASE, false),
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), LENGTH, true)
    };

    /**
     * Constructs a DHParameter instance.
     */
    public DHParameter ()
    {
        super(info);
    }

    /**
     * Constructs a DHParameter instance.
     *
     * @param p specifies the prime modulus.
     * @param g specifies the base generator.
     */
    public DHParameter (BigInteger p, BigInteger g)
    {
        // This constructor leaves privateValueLength unset, so getLength returns -1.
        super(info);
        // Indexes 0, 1 and 2 follow the member order prime, base, privateValueLength, and getP,
        // getG and getLength read the same indexes.
        setValue(0, new AsnInteger(p));
        setValue(1, new AsnInteger(g));
    }

    /**
     * Constructs a DHParameter instance.
     *
     * @param p specifies the prime modulus.
     * @param g specifies the base generator.
     * @param l specifies the bit length of the private value.
     */
    public DHParameter (BigInteger p, BigInteger g, int l)
    {
        super(info);
        setValue(0, new AsnInteger(p));
        setValue(1, new AsnInteger(g));
        setValue(2, new AsnInteger(l));
    }

// Access

    /**
     * Gets the prime modulus.
     *
     * @return the prime modulus.
     */
    public BigInteger getP () { return ((AsnInteger)getValue(0)).getBigInteger(); }

    /**
     * Gets the base generator.
     *
     * @return the base generator.
     */
    public BigInteger getG () { return ((AsnInteger)getValue(1)).getBigInteger(); }

    /**
     * Gets the bit length of the private value.
     * This method returns -1 if the private value length has not been encoded.
     *
     * @return the bit length of the private value.
     */
    public int getLength () { return getValue(2) != null ? ((AsnInteger)getValue(2)).getInt() : -1; }

// Implementation

    static Class loadClass (String name)
    {
        // Class.forName failures are rethrown as an unchecked Error so they can leave the static
        // initializer.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
