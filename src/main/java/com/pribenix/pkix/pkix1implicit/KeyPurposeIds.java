package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequenceOf;

/**
 * PKIX1 ASN.1 data type for a Key Purpose Identifiers
 */
public class KeyPurposeIds extends AsnSequenceOf {


    // The table of identifiers used for user presentation
    public static final String TABLE = "CertificateKeyPurposes";

    // The member name
    public static final String VALUE = "Identifier";


    // Variables static to the class
    static Class objectIdClass;


    // Type information
    private static AsnMember info =
        new AsnMember((objectIdClass != null) ? objectIdClass :
               (objectIdClass = loadClass("com.pribenix.asn.AsnObjectId")),
                      VALUE,
                      false);


    /**
     * Construct an empty object of this type.
     */
    public KeyPurposeIds() {
        super(info);
    }


    public KeyPurposeIds(String[] oids) {
        super(info);
        // A null array gives an empty sequence. Null entries are skipped.
        if (oids == null) return;
        for (int i = 0; i < oids.length; i++) {
            if (oids[i] != null) {
                // Each string is looked up as a name in the CertificateKeyPurposes identifier
                // table, and null means it is not listed.
                AsnObject oid = AsnIdentifierMap.getObjectIdentifier(TABLE, oids[i]);
                // One unknown name makes the whole constructor throw. Names added before it are
                // therefore never seen by the caller.
                if (oid == null)
                    throw new IllegalArgumentException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_NoSuchKeyPurpose",
                                                                                                      new Object[] { oids[i], TABLE }));
                else
                    addValue(oid);
            }
        }
    }


    // Some utility methods to load classes in a maintable manner
    static Class loadClass(String s) {
        try {
            // Runs from the static initialiser, so a missing identifier class stops this class
            // from loading.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
};
