package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * The RecipientIdentifier class provides for specifying a recipient.
 */

public class RecipientIdentifier
    extends EntityIdentifier {
    /**
     * Empty instance, meant to be filled by decoding.
     */
    public RecipientIdentifier() {
        super();
    }

    /**
     * Construct a RecipientIdentifier from an Issuer/Serial Number sequence.
     *
     * @param iasn the Issuer/Serial Number sequence to use.
     */
    public RecipientIdentifier(IssuerAndSerialNumber iasn) {
        // The iasn's own tag selects the alternative; a null iasn throws NullPointerException
        // while the arguments are built.
        super(iasn.getTag(), iasn);
    }

    /**
     * Constructor for the case where we are identifying a certificate.
     *
     * @param cert the certificate identifying the recipient.
     * @param altVer as for EntityIdentifier
     */
    public RecipientIdentifier(Certificate cert, boolean altVer)
        throws AsnException {
        super(cert, altVer);
    }

    /**
     * Construct a RecipientIdentifier that represents a subject key identifier.
     *
     * @param keyId the subject key identifier being used.
     */
    public RecipientIdentifier(byte[] keyId) {
        // subjKeyIdTag selects the subject key identifier alternative, with the raw id wrapped in
        // an octet string.
        super(subjKeyIdTag, new AsnOctetString(keyId));
    }
}
