package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 * CertOrEncCert ::= CHOICE {
 *      certificate [0] CMPCertificate,
 *      encryptedCert [1] EncryptedValue }
 * 
 * </pre>
 * 
 */
public class CertOrEncCert extends AsnChoice
{
    public static final String CERTIFICATE = "Certificate";
    public static final String ENCODED_CERTIFICATE = "Encoded Certificate";
    public static final String CERTIFICATE_URL = "Certificate URL";
    public static final String WTLS_CERTIFICATE = "WTLS Certificate";
    
    /**
     * Each alternative is recognized by its tag, so the four tags must stay distinct and match
     * their member entries below.
     */
    public static final AsnTag tagCert = new AsnTag(0L, true);
    public static final AsnTag tagEncCert = new AsnTag(1L, true);
    public static final AsnTag tagCertURL = new AsnTag(2L, true);
    public static final AsnTag tagWTLSCert = new AsnTag(3L, true);
    
     
    /**
     * Four alternatives in tag order 0 to 3: certificate, encrypted value, URL string, and WTLS
     * bytes as an octet string.
     */
    protected static AsnMember[] info = 
	{
        new AsnMember(CertOrEncCert.certificateClass != null ? CertOrEncCert.certificateClass : (CertOrEncCert.certificateClass = CertOrEncCert.classForName("com.pribenix.pkix.pkix1explicit.Certificate")), CERTIFICATE, tagCert, false),
        new AsnMember(CertOrEncCert.encryptedValueClass != null ? CertOrEncCert.encryptedValueClass : (CertOrEncCert.encryptedValueClass = CertOrEncCert.classForName("com.pribenix.pkix.crmf.EncryptedValue")), ENCODED_CERTIFICATE, tagEncCert, false),
		new AsnMember(CertOrEncCert.asnIA5StringClass != null ? CertOrEncCert.asnIA5StringClass : (CertOrEncCert.asnIA5StringClass = CertOrEncCert.classForName("com.pribenix.asn.AsnIA5String")), CERTIFICATE_URL, tagCertURL, false),
		new AsnMember(CertOrEncCert.asnOctetStringClass != null ? CertOrEncCert.asnOctetStringClass : (CertOrEncCert.asnOctetStringClass = CertOrEncCert.classForName("com.pribenix.asn.AsnOctetString")), WTLS_CERTIFICATE, tagWTLSCert, false)
	};
    
	// Class variables for substitution of Class.forName...
	static Class certificateClass;
	static Class encryptedValueClass;
	static Class asnIA5StringClass;
	static Class asnOctetStringClass;

	/**
	 * Empty constructor.
	 */
    public CertOrEncCert() 
    {
        super(info);
    }
    
	/**
	 * Constructor for one choice.
	 * @param tag Current tag of choice item.
	 * @param ao Current AsnObject to insert into this choice.
	 */    
    public CertOrEncCert(AsnTag tag, AsnObject ao)
    {
        // The tag and the object together select one alternative. Use one of the tag constants
        // above with an object of the matching type.
        super(info, tag, ao);
    }

	/**
	 * Get Class-object from class name.
	 * @return the corresponding Class object.
	 */
	static Class classForName(String classname) 
	{
		try 
		{
			return Class.forName(classname);
		}
		catch(java.lang.ClassNotFoundException e)
		{
			// The checked exception becomes an Error so the lookup can run inside the static
			// initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
