package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * The OriginatorIdentifierOrKey class provides for specifying the originator
 * of some CMS content using an IssuerAndSerialNumber, a Subject Key
 * Identifier, or an Originator Public Key.
 */

public class OriginatorIdentifierOrKey
    extends EntityIdentifier {

    /**
     * Constant for identifying the public key.
     */
    public static final String PUB_KEY = "Originator Key";

    /**
     * Context tag [1] marks the originator-key alternative; isPubKey tells that alternative apart
     * by comparing the chosen tag against this value.
     */
    public static final AsnTag pubKeyTag
    	= new AsnTag(1L, false);

    /**
     * Class caches for the members below, each filled the first time the info initializer needs
     * it; a missing class fails class initialization with NoClassDefFoundError.
     */
    static Class issuerAndSerialNumberClass;
    static Class asnOctetStringClass;
    static Class originatorPublicKeyClass;

    /**
     * The first alternative is given no tag here, so it is chosen by the IssuerAndSerialNumber's
     * own tag, as in the constructor that takes one. The other two are told apart by subjKeyIdTag
     * and pubKeyTag.
     */
    private static AsnMember[] info = {
        new AsnMember((issuerAndSerialNumberClass != null ? issuerAndSerialNumberClass
                                                         : (issuerAndSerialNumberClass
                                                            = classForName("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber"))),
                      "Issuer And Serial Number",
                      false),
        new AsnMember((asnOctetStringClass != null ? asnOctetStringClass
                                                   : (asnOctetStringClass
                                                      = classForName("com.pribenix.asn.AsnOctetString"))),
                      "Subject Key Identifier",
                      subjKeyIdTag,
                      false),
        new AsnMember((originatorPublicKeyClass != null ? originatorPublicKeyClass
                                                        : (originatorPublicKeyClass
                                                           = classForName("com.pribenix.cms.OriginatorPublicKey"))),
                      PUB_KEY,
                      pubKeyTag, 
                      false)
    };

    /**
     * Construct an empty OriginatorIdentifierOrKey.
     */
    public OriginatorIdentifierOrKey() {
        // No alternative is chosen yet; the object is meant to be filled by decoding.
        super(info);
    }

    /**
     * Constructor for the case where we are specifying an immediate key.
     *
     * @param key the OriginatorPublicKey that represents the key.
     */
    public OriginatorIdentifierOrKey(OriginatorPublicKey key) {
        // Choosing pubKeyTag is what makes isPubKey and getPubKey report this key.
        super(info, pubKeyTag, key);
    }

    /**
     * Constructor for the case where we are identifying a certificate with an
     * IssuerAndSerialNumber sequence.
     *
     * @param iasn the IssuerAndSerialNumber.
     */
    public OriginatorIdentifierOrKey(IssuerAndSerialNumber iasn) {
        // A null iasn throws NullPointerException here, since getTag is called while the arguments
        // are built.
        super(info, iasn.getTag(), iasn);
    }

    /**
     * Constructor for the case where we are identifying a certificate with a
     * subjectKeyIdentifier.
     *
     * @param cert the Certificate
     * @param altVer as for EntityIdentifier
     */
    public OriginatorIdentifierOrKey(Certificate cert,
                          boolean altVer)
        throws AsnException {
        super(info, cert, altVer);
    }

    /**
     * Constructor for the case where we are identifying a certificate with a
     * subjectKeyIdentifier.
     *
     * @param keyId the subject key identifier.
     */
     public OriginatorIdentifierOrKey(byte[] keyId) {
        super(info, subjKeyIdTag, new AsnOctetString(keyId));
     }

    /**
     * Turns the checked ClassNotFoundException into an Error so this can be called from a static
     * field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

    /**
     * Return the originator key.
     * @return the originator key in case we have an OriginatorPublicKey.
     */
    public OriginatorPublicKey getPubKey() {
        // Other alternatives give null instead of failing the cast.
        return (isPubKey() ? (OriginatorPublicKey)getChoice() : null);
    }

    /**
     * Return true if the contents of this OriginatorIdentifierOrKey
     * represents an originator public key.
     */
    public boolean isPubKey() {
        // Relies on defaultTag holding the tag of the alternative that is set.
        return (defaultTag.equals(pubKeyTag));
    }

}
