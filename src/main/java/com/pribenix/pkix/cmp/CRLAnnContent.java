package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CRLAnnContent ::= SEQUENCE OF CertificateList
 * </pre>
 * 
 */
public class CRLAnnContent extends AsnSequenceOf
{
	/** The description of list item. */
	public static final String VALUE = "Certificate List";
     
    /**
     * A SEQUENCE OF has one element type, so this is a single member, not an array. Unlike CRLS,
     * this class has no check that rejects an empty list.
     */
    private static AsnMember info = new AsnMember(CRLAnnContent.certificateListClass != null ? CRLAnnContent.certificateListClass : (CRLAnnContent.certificateListClass = CRLAnnContent.classForName("com.pribenix.pkix.pkix1explicit.CertificateList")), VALUE, false);
    
	// Class variables for substitution of Class.forName...
	static Class certificateListClass;

	/**
	 * Empty constructor.
	 */
	public CRLAnnContent()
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
