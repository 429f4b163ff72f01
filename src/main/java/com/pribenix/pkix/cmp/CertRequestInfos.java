package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CertRequestInfos ::= SEQUENCE OF NameValuePair
 * </pre>
 * 
 */
public class CertRequestInfos extends AsnSequenceOf
{
	public static final String CERT_REQUEST_INFO  = "Name Value Pair";

	/**
	 * One member describes every list element.
	 */
	protected static AsnMember info = new AsnMember(CertRequestInfos.nameValuePairClass != null ? CertRequestInfos.nameValuePairClass : (CertRequestInfos.nameValuePairClass = CertRequestInfos.classForName("com.pribenix.pkix.cmp.NameValuePair")), CERT_REQUEST_INFO, false);

	// Class variables for substitution of Class.forName...
	static Class nameValuePairClass;

	/** Empty constructor */
	public CertRequestInfos()
	{
		super(info); 
	}
	
	/** Create certrequestinfos from nvp. */
	public CertRequestInfos(NameValuePair nvp)
	{
		this();
		// A null pair leaves the list empty instead of failing.
		if( nvp == null )
			return;
		this.setValue(0,nvp);
	}
	
	public CertRequestInfos(NameValuePair[] nvps)
	{
		this();
		// A null array gives an empty list. Otherwise each element goes to the same index, in
		// order.
		if( nvps == null )
			return;
		for( int i = 0; i < nvps.length; i++ )
			setValue(i,nvps[i]);
	}
	
	/**
	 * Add a NameValuePair instance to this object.
	 * @param nvp The instance to add.
	 */
	public void addCertRequestInfo(NameValuePair nvp)
	{
		addValue(nvp);
	}
	
	/** 
	 * Get a certrequestinfo by index.
	 * @param index The index to get.
	 * @return The info at current index or null.
	 */
	public NameValuePair getCertRequestInfo(int index)
	{
		// The index is zero based, as for setValue.
		return (NameValuePair)getValue(index);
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
