package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CertResponses ::= SEQUENCE OF CertResponse
 * </pre>
 * 
 */
public class CertResponses extends AsnSequenceOf
{
	public static final String VALUE  = "Certificate Response";

	/**
	 * Every list element is a CertResponse.
	 */
	private static AsnMember info = new AsnMember(CertResponses.certResponseClass != null ? CertResponses.certResponseClass : (CertResponses.certResponseClass = CertResponses.classForName("com.pribenix.pkix.cmp.CertResponse")), VALUE, false);

	// Class variables for substitution of Class.forName...
	static Class certResponseClass;
	
	/**
	 * Empty constructor.
	 */
	public CertResponses()
	{
		super(info);
	}

	/** Create instance of item. 
	 * @param crp Item to insert.
	 */
	public CertResponses(CertResponse crp)
	{
		super(info);
		// Puts the one response at index 0, so the list holds exactly that single entry.
		setValue(0,crp);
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
