package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.wtls.WTLSCertificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CMPCertificate ::= CHOICE {
 *      x509v3PKCert   Certificate,
 *      wtls           [0] IMPLICIT WTLSCertificate }
 * 
 * </pre>
 * 
 */
public class CMPCertificate extends AsnChoice
{
	/** The name of X.509 certificate. */
	private static final String X509 = "X509 Certificate";
	
	/** The name of WTLS certificate. */
	private static final String WTLS = "WTLS Certificate";
	
	/** The class tag for WTLS certificate. */
	public static final AsnTag tagWTLSCert = new AsnTag(0L, true);
	
	/** The information about members in object. */
	protected static AsnMember[] info =
	{
        new AsnMember(CMPCertificate.certificateClass != null ? CMPCertificate.certificateClass : (CMPCertificate.certificateClass = CMPCertificate.classForName("com.pribenix.pkix.pkix1explicit.Certificate")), X509, false),
        new AsnMember(CMPCertificate.asnOctetStringClass != null ? CMPCertificate.asnOctetStringClass : (CMPCertificate.asnOctetStringClass = CMPCertificate.classForName("com.pribenix.asn.AsnOctetString")), WTLS, tagWTLSCert, false)
	};
	
	// Class variables for substitution of Class.forName...
	static Class certificateClass;
	static Class asnOctetStringClass;
	
	public CMPCertificate()
	{
		// Leaves no alternative chosen.
		super(info);
	}
		
    public CMPCertificate(Certificate certificate)
    {
        // Selects the X.509 alternative by the certificate's own tag. A null certificate throws
        // NullPointerException.
        super(info, certificate.getTag(), certificate);
    }
    
    /**
     * The WTLS alternative is held only as encoded bytes in an octet string under tag [0]. If
     * encoding fails, the exception propagates and no choice is set.
     */
    public CMPCertificate( WTLSCertificate certificate ) throws Exception
    {
		super(info);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		certificate.encode(outStream);
		AsnOctetString as = new AsnOctetString(outStream.toByteArray());
        setChoice(tagWTLSCert, as);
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
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Get the current certificate, if present.
	 * @return The X.509 certificate or null is not present.
	 */
	public Certificate getCertificate()
	{
		// Returns null when the WTLS alternative or no alternative is set.
		if( getChoice() instanceof Certificate )
			return (Certificate)getChoice();
		else
			return null;
	}

	/**
	 * Get the wap WTLS certificate.
	 * @return Current WTLS certificate.
	 */
	public WTLSCertificate getWTLSCertificate() throws Exception
	{
		if( getChoice() instanceof AsnOctetString )
		{
			WTLSCertificate wc;
			wc = new WTLSCertificate();
			// A new instance is decoded on every call, so changes to the returned object are not
			// stored back here.
			wc.decode( new ByteArrayInputStream(((AsnOctetString)getChoice()).getValue()));
			return wc;
		}
		else
		return null;
	}

}
