package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CertRepMessage ::= SEQUENCE {
 *      caPubs        [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate OPTIONAL,
 *      response          SEQUENCE OF CertResponse }
 * </pre>
 * 
 */
public class CertRepMessage extends AsnSequence
{
	public static final String CA_CERTIFICATES  = "CA Certificates";

	public static final String RESPONSE  = "Response";

	/**
	 * Context tag [1] of the optional caPubs member.
	 */
	public static final AsnTag tagCertificate = new AsnTag(1L, true);

	/**
	 * caPubs is optional under tag [1]. When present, it must hold at least one certificate. The
	 * response list is required and comes second.
	 */
	private static AsnMember[] info = new AsnMember[]
	{
		new AsnMember(CertRepMessage.certificatesClass != null ? CertRepMessage.certificatesClass : (CertRepMessage.certificatesClass = CertRepMessage.classForName("com.pribenix.pkix.cmp.Certificates")), CA_CERTIFICATES, tagCertificate, true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
		new AsnMember(CertRepMessage.certResponsesClass != null ? CertRepMessage.certResponsesClass : (CertRepMessage.certResponsesClass = CertRepMessage.classForName("com.pribenix.pkix.cmp.CertResponses")), RESPONSE, false)
	};

	// Class variables for substitution of Class.forName...
	static Class certificatesClass;
	static Class certResponsesClass;

	/**
	 * Empty constructor.
	 */
	public CertRepMessage()
	{
		super(info);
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
}
