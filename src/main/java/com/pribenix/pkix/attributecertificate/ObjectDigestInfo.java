/*
 * Builds and reads a sequence that identifies an object by a digest of it: a type code, an object
 * identifier used with type 2, a digest algorithm identifier and the digest bits. Constructors
 * either take a ready digest or compute one through digest(), which hashes a certificate encoding
 * or a public key's X.509 encoding and fills positions 0, 2 and 3. createMember supplies empty
 * member objects by position, and the getters cast members back by the same positions. The nested
 * DigestObjectType pairs the type codes 0, 1 and 2 with display strings.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnEnumerated;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

public class ObjectDigestInfo extends AsnSequence {

    public static final String TYPE = "Digested Object Type";
    public static final String OTHER_TYPE_ID = "Other Object Type ID";
    public static final String DIGEST_ALG = "Digest Algorithm";
    public static final String DIGEST = "Object Digest";
    /**
     * Only the other-type ID passes true as its last argument, and only the AsnObjectId
     * constructor sets position 1. The Class fields are filled here by loadClass because they are
     * still null while the array is built.
     */
    private static AsnMember info_[] = {
        new AsnMember(ObjectDigestInfo.digestObjectTypeClass != null ? ObjectDigestInfo.digestObjectTypeClass :
                        (ObjectDigestInfo.digestObjectTypeClass = loadClass("com.pribenix.pkix.attributecertificate.ObjectDigestInfo$DigestObjectType")),
                        TYPE, false),
        new AsnMember(ObjectDigestInfo.asnObjectIdClass != null ? ObjectDigestInfo.asnObjectIdClass : (ObjectDigestInfo.asnObjectIdClass =
                        loadClass("com.pribenix.asn.AsnObjectId")),
                        OTHER_TYPE_ID, true),
        new AsnMember(ObjectDigestInfo.digestAlgorithmIdentifierClass != null ? ObjectDigestInfo.digestAlgorithmIdentifierClass :
                        (ObjectDigestInfo.digestAlgorithmIdentifierClass = loadClass("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")),
                        DIGEST_ALG, false),
        new AsnMember(ObjectDigestInfo.asnBitStringClass != null ? ObjectDigestInfo.asnBitStringClass : (ObjectDigestInfo.asnBitStringClass =
                        loadClass("com.pribenix.asn.AsnBitString")),
                        DIGEST, false)
    };
    static Class digestObjectTypeClass;
    static Class asnObjectIdClass;
    static Class digestAlgorithmIdentifierClass;
    static Class asnBitStringClass;
    static Class messageDigestClass;

    public ObjectDigestInfo() {
        super(info_);
    }

    /**
     * Leaves position 1 unset for every type, so a caller passing 2 here gets no object
     * identifier; the AsnObjectId constructor covers that case.
     */
    public ObjectDigestInfo(int type, DigestAlgorithmIdentifier digestAlg, byte[] digest) {
        super(info_);
        setValue(0, new DigestObjectType(type));
        setValue(2, digestAlg);
        setValue(3, new AsnBitString(digest));
    }

    public ObjectDigestInfo(AsnObjectId objId, DigestAlgorithmIdentifier digestAlg, byte[] digest) {
        super(info_);
        // type 2: other object types
        setValue(0, new DigestObjectType(2));
        setValue(1, objId);
        setValue(2, digestAlg);
        setValue(3, new AsnBitString(digest));
    }

    public ObjectDigestInfo(Certificate cert, String digestAlg) throws NoSuchAlgorithmException, AsnException {
        super(info_);
        // type 1: public key certificate
        digest(digestAlg, 1, cert.encode(2));
    }

    /**
     * The key is hashed in the X.509 encoding that SecurityUtils produces, so the digest follows
     * that encoding rather than the key object; InvalidKeySpecException can only come from that
     * step.
     */
    public ObjectDigestInfo(PublicKey pKey, String digestAlg) throws NoSuchAlgorithmException, InvalidKeySpecException {
        super(info_);
        // type 0: public key
        digest(digestAlg, 0, SecurityUtils.getX509Encoded(pKey));
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Returns a fresh empty member for positions 0 to 3, in the order of info_, and ignores
     * knownType and tag; any other index yields null.
     */
    protected AsnObject createMember(Class knownType, AsnTag tag, int index) {
        switch (index) {
            case 0:
                return new DigestObjectType();
            case 1:
                return new AsnObjectId();
            case 2:
                return new DigestAlgorithmIdentifier();
            case 3:
                return new AsnBitString();
        }
        return null;
    }

    private void digest(String digestAlg, int type, byte[] toDigest) throws NoSuchAlgorithmException {
        // The digest engine is obtained before any setValue, so if it throws
        // NoSuchAlgorithmException, positions 0, 2 and 3 are still unset. messageDigestClass is
        // not used in info_ and is only loaded on the first call here.
        MessageDigest md = (MessageDigest)SecurityUtils.getPreferredInstance((messageDigestClass != null ? messageDigestClass :
                (messageDigestClass = loadClass("java.security.MessageDigest"))), digestAlg);
        setValue(0, new DigestObjectType(type));
        // The algorithm identifier is built from the same name used to get the engine, with null
        // parameters.
        setValue(2, new DigestAlgorithmIdentifier(digestAlg, null));
        setValue(3, new AsnBitString(md.digest(toDigest)));
    }

    public byte[] getDigest() {
        return ((AsnBitString)getValue(3)).getRawValue();
    }

    public DigestAlgorithmIdentifier getDigestAlg() {
        return (DigestAlgorithmIdentifier)getValue(2);
    }

    /**
     * Null unless the AsnObjectId constructor or a later setValue filled position 1.
     */
    public AsnObjectId getOtherType() {
        return (AsnObjectId)getValue(1);
    }

    /**
     * Type codes are 0 for a public key, 1 for a public key certificate and 2 for other object
     * types, as the constructors use them.
     */
    public int getType() {
        return ((DigestObjectType)getValue(0)).getValue();
    }

    public String getTypeString() {
        return ((DigestObjectType)getValue(0)).getValueIdentifier();
    }

    private static class DigestObjectType extends AsnEnumerated {

        /**
         * identifiers and values pair by position, so code 1 goes with the ODI_PubKeyCert text.
         * Both arrays must keep the same length and order.
         */
        private static String identifiers[] = {
            ACLogFacility.getString("ODI_PubKey"), ACLogFacility.getString("ODI_PubKeyCert"), ACLogFacility.getString("ODI_OtherTypes")
        };
        private static int values[] = {
            0, 1, 2
        };

        DigestObjectType() {
            super(identifiers, values);
        }

        DigestObjectType(int val) {
            super(identifiers, values, val);
        }
    }
}
