package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.CertificateList;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CRLs ::= SEQUENCE OF CertificateList
 * 
 * </pre>
 * 
 */
public class CRLS extends AsnSequenceOf
{
	/** The description of sequence item. */
	public static final String VALUE = "Certificate List";
     
    /**
     * Same element type as CRLAnnContent. This class adds the non-empty requirement through
     * checkConstraint.
     */
    private static AsnMember info = new AsnMember(CRLS.certificateListClass != null ? CRLS.certificateListClass : (CRLS.certificateListClass = CRLS.classForName("com.pribenix.pkix.pkix1explicit.CertificateList")), VALUE, false);
    
	// Class variables for substitution of Class.forName...
	static Class certificateListClass;
	
	/**
	 * Empty constructor.
	 */
	public CRLS()
	{
		super(info);
	}
	
	/** Create instance directly. */
	public CRLS(CertificateList crl)
	{
		super(info);
		// Puts the single CRL at index 0, so the list meets the at-least-one rule that
		// checkConstraint enforces.
		setValue(0,crl);
	}
	
	/**
     * Check that we have at least one CRL in the list.
     * @throws AsnException If list is empty.
     */
	protected void checkConstraint() throws AsnException
	{
		// If no CRL given
		if( size() < 1 )
			throw new AsnException(CMPLogFacility.getString("CMP_NoCertList"));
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
