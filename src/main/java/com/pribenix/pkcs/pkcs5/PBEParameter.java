package com.pribenix.pkcs.pkcs5;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;

import javax.crypto.spec.PBEParameterSpec;

/**
 * The PBEParameter contains information needed to derive a Password-Based key for encryption.
 */
public class PBEParameter extends AsnSequence {

// Semantics

    static Class OctetString;
    static Class Integer;

    /**
     * The salt member carries a size constraint of 8 to 8.
     */
    public static final String SALT = "Salt";
    public static final String ITERATION = "Iteration count";

// Construction

    private static AsnMember[] info =
    {
        new AsnMember (OctetString != null ? OctetString : (OctetString = loadClass("com.pribenix.asn.AsnOctetString")), SALT, false, new AsnSizeConstraint(8, 8)),
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), ITERATION, false)
    };

    /**
     * Constructs a PBEParameter.
     */
    public PBEParameter ()
    {
        super(info);
    }

    /**
     * Constructs a PBEParameter.
     *
     * @param s specifies the PBEParameterSpec.
     */
    public PBEParameter (PBEParameterSpec s)
    {
        // The spec is read directly, so a null spec throws NullPointerException.
        this(s.getSalt(), s.getIterationCount());
    }

    /**
     * Constructs a PBEParameter.
     *
     * @param s specifies the Salt.
     * @param c specifies the Iteration Count.
     */
    public PBEParameter (byte[] s, int c)
    {
        // this() must run first to install the members. Index 0 is the salt and index 1 is the
        // iteration count, matching getSalt and getCount.
        this();
        setValue(0, new AsnOctetString(s));
        setValue(1, new AsnInteger(c));
    }

// Access

    /**
     * Gets the iteration count.
     * 
     * @return the iteration count.
     */
    public int getCount () { return ((AsnInteger)getValue(1)).getInt(); }

    /**
     * Gets the salt used in calculating the key.
     *
     * @return the salt.
     */
    public byte[] getSalt () { return ((AsnOctetString)getValue(0)).getValue(); }

// Implementation

    static Class loadClass (String name)
    {
        // Class.forName failures are rethrown as an unchecked Error so they can leave the static
        // initializer.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
