package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
  * The following ASN.1 grammar defines the signer identifier
  * structure.
  * <p> The grammar is as follows:
  * <p>
  * SignerIdentifier ::= CHOICE {
  *                     issuerAndSerialNumber IssuerAndSerialNumber,
  *                     subjectKeyIdentifier [0] SubjectKeyIdentifier }
  */

public class SignerIdentifier extends EntityIdentifier
{
    /**
      * <p> Constructs an empty SignerIdentifier.
      */
    public SignerIdentifier()
    {
    }

    /**
      * <p> Constructs a SignerIdentifier using the contents of p.
      */
    public SignerIdentifier(IssuerAndSerialNumber p)
    {
        // The value's own tag selects the issuer and serial number alternative.
        super(p.getTag(), p);
    }

    /**
     * <p> Constructs a SignerIdentifier using the contents of cert.
     * @param cert an X.509 Certificate.
     * @param useIssuer indicates whether allowed to use issuer,
     * and serial number, set to false if usage of subjectKeyIdentifier only
     * is desired
     */

    public SignerIdentifier(Certificate cert, boolean useIssuer)
        throws AsnException
    {
        // With useIssuer false, only the subject key identifier form is wanted. An AsnException
        // from building the identifier passes through.
        super(cert, useIssuer);
    }

     /**
      * <p> Constructs a SignerIdentifier using the contents of key.
      * @param key implicitly tagged SubjectKeyIdentifier.
      */
    public SignerIdentifier(byte[] key)
    {
        // subjKeyIdTag marks the [0] alternative, and the key bytes are wrapped as an octet
        // string.
        super(subjKeyIdTag, new AsnOctetString(key));
    }
}
