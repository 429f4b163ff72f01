package com.pribenix.cms;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * The OriginatorPublicKey class represents an originator public key.
 */

public class OriginatorPublicKey
    extends AsnSequence {
    /**
     * Field name for algorithm identifier.
     */
    public static final String ALGORITHM = "Public Key Algorithm";

    /**
     * Field name for encoded key.
     */
    public static final String KEY = "Public Key";

    static Class originatorKeyAlgorithmIdentifierClass;
    static Class asnBitStringClass;

    /**
     * The algorithm identifier sits at position 0 and the key bits at position 1; the getters and
     * getKey read these positions directly.
     */
    private static AsnMember[] info = {
        new AsnMember((originatorKeyAlgorithmIdentifierClass != null ? originatorKeyAlgorithmIdentifierClass
                                                        			 : (originatorKeyAlgorithmIdentifierClass
                                                            			= classForName("com.pribenix.cms.OriginatorKeyAlgorithmIdentifier"))),
                      ALGORITHM,
                      false),
        new AsnMember((asnBitStringClass != null ? asnBitStringClass
                                                       : (asnBitStringClass
                                                          = classForName("com.pribenix.asn.AsnBitString"))),
                      KEY,
                      false)
    };

    /**
     * Construct an empty OriginatorPublicKey.
     */
    public OriginatorPublicKey() {
        super(info);
    }

    /**
     * Construct an OriginatorPublicKey given an algorithm identifier and raw
     * key data.
     *
     * @param id the algorithm identifier.
     * @param rawKey the raw key data.
     */
    public OriginatorPublicKey(OriginatorKeyAlgorithmIdentifier id, AsnBitString rawKey) {
        super(info);

        setValue(0, id);
        setValue(1, rawKey);
    }

    /**
     * Constructor to construct an OriginatorPublicKey from a
     * SubjectPublicKeyInfo object.
     *
     * @param pkInfo the SubjectPublicKeyInfo containing the key.
     */
    public OriginatorPublicKey(SubjectPublicKeyInfo pkInfo) {
        super(info);

        // Only the OID is kept; any parameters in the source algorithm identifier are dropped and
        // replaced with null.
        PublicKeyAlgorithmIdentifier pkAlgId
            = (PublicKeyAlgorithmIdentifier) pkInfo.getValue(0);
        setValue(0,
                 new OriginatorKeyAlgorithmIdentifier(
                     (AsnObjectId)pkAlgId.getValue(0), null));
        setValue(1, pkInfo.getValue(1));
    }

    /**
     * Construct an Originator public key from a key algorithm (converted into an
     * object identifier using AlgorithmIdentifier) and a byte array representing
     * an encoded key.
     *
     * @param algorithm key algorithm
     * @param key encoded key.
     */
    public OriginatorPublicKey(String algorithm, byte[] key) {
        // The name is resolved through OriginatorKeyAlgorithmIdentifier's table, with no
        // parameters.
        this(new OriginatorKeyAlgorithmIdentifier(algorithm, null),
             new AsnBitString(key));
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

    /**
     * Return the algorithm name for this key.
     *
     * @return name of the algorithm.
     */
    public String getAlgorithm() {
        return ((OriginatorKeyAlgorithmIdentifier) getValue(0)).getAlgorithm();
    }

    /**
     * Return the raw key data as an array of bytes.
     *
     * @return raw key encoding.
     */
    public byte[] getRawKey() {
        // Returns the bit string's raw contents, not its DER encoding.
        return ((AsnBitString)getValue(1)).getRawValue();
    }

    /**
     * Return the underlying object identifier for whatever key is used.
     *
     * @return the object identifier.
     */
    public String getObjectIdentifier() {
        return ((OriginatorKeyAlgorithmIdentifier) getValue(0)).getObjectIdentifier();
    }

    /**
     * Return a JCA public key object for the contents of the OriginatorPublicKey
     * object.
     *
     * @param defKey the default key to use as a basis.
     * @return the corresponding security key object
     * @exception NoSuchAlgorithmException if the algorithm is not known
     * @exception InvalidKeyException if the key does not match the contents
     * of the passed in default key parameter.
     */
    public PublicKey getKey(PublicKey defKey)
        throws NoSuchAlgorithmException, InvalidKeyException {
        // No provider is named here, so a NoSuchProviderException is not expected to be handled by
        // callers; it is logged and rethrown as an Error rather than declared.
        try {
            return getKey(defKey, null);
        } catch (NoSuchProviderException e) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new Error(e.toString());
        }
    }

    /**
     * Return a security key object for the contents of the OriginatorPublicKey
     * object.
     *
     * @param defKey the default key to use as a basis.
     * @param defProvider default provider identifier to use.
     * @return the corresponding security key object
     * @exception NoSuchAlgorithmException if the algorithm is not known
     * @exception NoSuchProviderException is the default provider identifier is not known.
     * @exception InvalidKeyException if the key does not match the contents
     * of the passed in default key parameter.
     */
    public PublicKey getKey(PublicKey defKey, String defProvider)
        throws NoSuchAlgorithmException, NoSuchProviderException,
               InvalidKeyException {
        // defKey supplies a complete SubjectPublicKeyInfo, including any algorithm parameters this
        // object may lack. Only its key bits are replaced with ours before the JCA key is built.
        try {
            SubjectPublicKeyInfo pkInfo
                = new SubjectPublicKeyInfo();
            pkInfo.decode(SecurityUtils.getX509Encoded(defKey), 2);

            // if output algorithm identifier & OID don't match we are in trouble!
            AlgorithmIdentifier generated = (AlgorithmIdentifier) pkInfo.getValue(0);
            AlgorithmIdentifier wanted = (AlgorithmIdentifier) getValue(0);
            // Only the OIDs are compared; parameters taken from defKey are kept as they are. A
            // different OID means defKey cannot serve as the basis, so the call fails with
            // InvalidKeyException.
            if (!generated.getValue(0).equals(wanted.getValue(0))) {
                throw new InvalidKeyException(
                    CMSLogFacility.getString("OPK_KeyIdMismatch",
                    		 new Object[]{generated.getValue(0), wanted.getValue(0)}));
            }
            // Swap in this object's key bits, keeping defKey's algorithm identifier.
            pkInfo.setValue(1, getValue(1));

            return pkInfo.getKey(defProvider);
        } catch (AsnException e) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new NoSuchAlgorithmException(e.toString());
        } catch (InvalidKeySpecException e){
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new NoSuchAlgorithmException(e.toString());
        }
    }

}
