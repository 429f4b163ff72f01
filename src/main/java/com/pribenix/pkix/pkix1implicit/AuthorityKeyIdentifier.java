package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

import java.math.BigInteger;

/**
 * <p>An extension class that implements ASN.1 definition of an "AuthorityKeyIdentifier"
 * sequence in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * id-ce-authorityKeyIdentifier OBJECT IDENTIFIER ::=  { id-ce 35 }
 *
 * The identification can be based on either the key identifier or on the
 * issuer name and serial number.
 * 
 * AuthorityKeyIdentifier ::= SEQUENCE  {
 *      keyIdentifier             [0] KeyIdentifier           OPTIONAL,
 *      authorityCertIssuer       [1] GeneralNames            OPTIONAL,
 *      authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL  }
 * 
 * KeyIdentifier ::= OCTET STRING
 * 
 * The authorityCertIssuer and authorityCertSerialNumber fields must both
 * be present or both be absent.
 * 
 * </pre></blockquote>
 */
public class AuthorityKeyIdentifier extends AsnSequence {
    /** table name of the key identifier */
    public static final String IDENTIFIER = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_KeyIdentifier");
    /** table name of the general names */
    public static final String NAMES = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_Names");
    /** table name of the serial number */
    public static final String SERIAL = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_CertificateSerialNumber");
    
    /** ASN tag for "keyIdentifier": context specific of 0 */
    public static final AsnTag identifierTag = new AsnTag(0L, false);
    /** ASN tag for "authorityCertIssuer": context specific of 1 */
    public static final AsnTag nameTag = new AsnTag(1L, false);
    /** ASN tag for "authorityCertSerialNumber": context specific of 2 */
    public static final AsnTag serialTag = new AsnTag(2L, false);
    
    /**
     * Index 0 is keyIdentifier [0], index 1 is authorityCertIssuer [1], and index 2 is
     * authorityCertSerialNumber [2]. Each flag is true exactly where the definition says OPTIONAL.
     * The constructors and getters rely on these indexes.
     */
    private static AsnMember[] info = {
        new AsnMember(AuthorityKeyIdentifier.asnOctetStringClass != null ? AuthorityKeyIdentifier.asnOctetStringClass : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), IDENTIFIER, identifierTag, true),
        new AsnMember(AuthorityKeyIdentifier.generalNamesClass != null ? AuthorityKeyIdentifier.generalNamesClass : (generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")), NAMES, nameTag, true),
        new AsnMember(AuthorityKeyIdentifier.asnIntegerClass != null ? AuthorityKeyIdentifier.asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), SERIAL, serialTag, true)
    };
    static Class asnOctetStringClass, generalNamesClass, asnIntegerClass;
    
    /**
     * Constructor: Constructs an "AuthorityKeyIdentifier" object.
     */
    public AuthorityKeyIdentifier() {
        super(info);
    }

    /**
     * Constructor: Constructs an "AuthorityKeyIdentifier" object with general 
     * names and serial number.
     * @param names the general names of the CA which
     * owns the certificate.
     * @param serial the serial number of the certificate.
     */

    public AuthorityKeyIdentifier(GeneralNames names, BigInteger serial) {
        // Sets the issuer and the serial together so that the pair rule in checkConstraint holds.
        // keyIdentifier stays absent.
        super(info);

        setValue(1, names);
        setValue(2, new AsnInteger(serial));
    }

    /**
     * Constructor: Constructs an "AuthorityKeyIdentifier" object with 
     * key identifier.
     * @param identifier the identifier of the key owned by the CA.
     */

    public AuthorityKeyIdentifier(byte[] identifier) {
        // Only keyIdentifier is set. Issuer and serial stay absent together, which checkConstraint
        // accepts.
        super(info);

        setValue(0, new AsnOctetString(identifier));
    }
    
    /**
     * Issuer (index 1) and serial (index 2) must be both present or both absent. An issuer set
     * with a null serial gives SerialNumberAbsent; a null issuer with a serial set gives
     * SerialNumberPresent. keyIdentifier is not checked and may go with either case.
     */
    public void checkConstraint() throws AsnException {
        if (null != getValue(1)) {
            if (null == getValue(2)) {
                throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_SerialNumberAbsent"));
            }
        }
        else {
            if (null != getValue(2)) {
                throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_SerialNumberPresent"));
            }
        }
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    
    /** 
     * Returns the authority names.
     * @return the authority names.
     */

    public GeneralNames getCertIssuer() {
        // Returns null when the issuer field is absent.
        return (GeneralNames) getValue(1);
    }
    
    /**
     * Returns the authority key identifier.
     * @return the authority key identifier.
     */
    public byte[] getKeyIdentifier() {
        AsnOctetString field = (AsnOctetString) getValue(0);
        // Returns null when no key identifier is present, as with the names-and-serial
        // constructor.
        return (field != null) ? field.getValue() : null;
    }
    
    /** 
     * Returns the authority certificate serial number.
     * @return the authority certificate serial number.
     */

    public BigInteger getSerialNumber() {
        AsnInteger field = (AsnInteger) getValue(2);
        // Returns null when the serial is absent, as with the key-identifier constructor.
        return (field != null) ? field.getBigInteger() : null;
    }    
}
