package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.security.SecurityUtils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The PrivateKeyInfo holds a private key and its algorithm (PKCS#8).
 * <pre>
 *     PrivateKeyInfo ::= SEQUENCE {
 *          version              INTEGER,
 *          privateKeyAlgorithm  PrivateKeyAlgorithmIdentifier,
 *          privateKey           OCTET STRING,
 *          attributes           [0] IMPLICIT Attributes OPTIONAL }
 * </pre>
 */
public class PrivateKeyInfo extends AsnSequence {

// Semantics

    static Class Integer;
    static Class AlgorithmIdentifier;
    static Class OctetString;
    static Class Attributes;
    static Class keyFactoryClass;

    public static final String VERSION = "Version";
    public static final String ALGORITHM = "Private Key Algorithm";
    public static final String KEY = "Private Key";
    public static final String ATTRIBUTES = "Attributes";

// Construction

    private static AsnMember[] info =
    {
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), VERSION, false),
        new AsnMember (AlgorithmIdentifier != null ? AlgorithmIdentifier : (AlgorithmIdentifier = loadClass("com.pribenix.pkcs.pkcs8.PrivateKeyAlgorithmIdentifier")), ALGORITHM, false),
        new AsnMember (OctetString != null ? OctetString : (OctetString = loadClass("com.pribenix.asn.AsnOctetString")), KEY, false),
        new AsnMember (Attributes != null ? Attributes : (Attributes = loadClass("com.pribenix.pkcs.pkcs6.Attributes")), ATTRIBUTES, new AsnTag(0L, false), true)
    };

    /**
     * Constructs a PrivateKeyInfo.
     */
    public PrivateKeyInfo ()
    {
        super(info);
    }

    /**
     * Constructs a PrivateKeyInfo of version 0.
     *
     * @param a specifies the private key algorithm.
     * @param k specifies the encoded private key.
     * @param attributes specifies the attributes; may be null.
     */
    public PrivateKeyInfo (PrivateKeyAlgorithmIdentifier a, AsnOctetString k, AsnObject attributes)
    {
        super(info);
        setValue(0, new AsnInteger(0));
        setValue(1, a);
        setValue(2, k);
        if (attributes != null) setValue(3, attributes);
    }

// Access

    /**
     * Returns the private key, made by the KeyFactory of the preferred providers.
     */
    public PrivateKey getKey () throws AsnException, NoSuchAlgorithmException
    {
        try { return getKey(null); } catch (NoSuchProviderException e) { throw new NoSuchAlgorithmException(e.toString()); }
    }

    /**
     * Returns the private key, made by the KeyFactory of the named provider.
     *
     * @param provider specifies the provider name; null for the preferred providers.
     */
    public PrivateKey getKey (String provider) throws AsnException, NoSuchAlgorithmException, NoSuchProviderException
    {
        String name = ((PrivateKeyAlgorithmIdentifier)getValue(1)).getAlgorithm();
        if (name == null) throw new NoSuchAlgorithmException(((PrivateKeyAlgorithmIdentifier)getValue(1)).getObjectIdentifier());
        String algorithm = AsnAlgorithmMap.getName("PrivateKeyAlgorithms", "KeyFactoryAlgorithms", name);
        if (algorithm == null) algorithm = name;
        KeyFactory kf = provider != null ? KeyFactory.getInstance(algorithm, provider) :
            (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass != null ? keyFactoryClass : (keyFactoryClass = loadClass("java.security.KeyFactory")), algorithm);
        try { return kf.generatePrivate(new PKCS8EncodedKeySpec(encode(2))); }
        catch (InvalidKeySpecException e) { throw new AsnException(e.toString()); }
    }

// Implementation

    static Class loadClass (String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
