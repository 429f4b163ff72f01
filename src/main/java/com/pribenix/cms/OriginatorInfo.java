package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * The OriginatorInfo class is used for specifying information about the
 * originator of some CMS content
 */

public class OriginatorInfo
    extends AsnSequence {

    /**
     * Field name for the certificate set.
     */
    public static final String CERTS = "cert";

    /**
     * Field name for the certificate revocation lists.
     */
    public static final String CRLS = "crls";

    /**
     * Both members are optional, so either field may be absent from the encoding, and the getters
     * may find nothing there.
     */
    public static final AsnTag certsTag = new AsnTag(0L, false);
    public static final AsnTag crlsTag = new AsnTag(1L, false);

    static Class certificateSetClass;
    static Class certificateRevocationListsClass;

    /**
     * Member order fixes the positions 0 and 1 that setValue and getValue use below; reordering
     * would swap what the getters return.
     */
    private static AsnMember[] info = {
        new AsnMember((certificateSetClass != null ? certificateSetClass
                                                    : (certificateSetClass
                                                        = classForName("com.pribenix.cms.CertificateSet"))),
                      CERTS,
                      certsTag, true),
        new AsnMember((certificateRevocationListsClass != null ? certificateRevocationListsClass
                                                               : (certificateRevocationListsClass
                                                                  = classForName("com.pribenix.cms.CertificateRevocationLists"))),
                      CRLS,
                      crlsTag, true)
    };

    /**
     * Construct an empty OriginatorInfo.
     */
    public OriginatorInfo() {
        super(info);
    }

    /**
     * Constructor to construct a OriginatorInfo with some certificates
     * and/or CRLs set.
     *
     * @param certs the certificate set to include.
     * @param crls the crl set to include.
     */
    public OriginatorInfo(CertificateSet certs,
                          CertificateRevocationLists crls) {
        super(info);

        // A null argument leaves the optional field unset instead of storing null, so that field
        // is omitted.
        if (certs != null) {
            setValue(0, certs);
        }

        if (crls != null) {
            setValue(1, crls);
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

    /**
     * Return the cert set for the OriginatorInfo.
     */
    public CertificateSet getCerts() {
        return (CertificateSet)getValue(0);
    }

    /**
     * Return the crls for the OriginatorInfo.
     */
    public CertificateRevocationLists getCrls() {
        return (CertificateRevocationLists)getValue(1);
    }

}
