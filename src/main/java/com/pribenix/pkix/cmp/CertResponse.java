package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CertResponse ::= SEQUENCE {
 *      certReqId  INTEGER,                  -- to match this response with corresponding request (a nonce)
 *      status     PKIStatusInfo,
 *      certifiedKeyPair CertifiedKeyPair OPTIONAL,
 *      rspInfo    OCTET STRING OPTIONAL }
 *                 -- analogous to the id-regInfo-utf8Pairs string defined 
 *                 -- for regInfo in CertReqMsg [CRMF]
 * </pre>
 * 
 */
public class CertResponse extends AsnSequence
{
	/**
	 * Matches a response to its request by the same identifier value.
	 */
	public static final String ID          = "Identifier";
	
	public static final String STATUS      = "Status";
	
	public static final String KEY_PAIR      = "Key Pair";
	
	public static final String RESPONSE_INFO = "Response Information";
	
	/**
	 * Order follows the structure: identifier and status are required, while key pair and response
	 * information are optional. Positions 0 to 3 must not be reordered.
	 */
	private static AsnMember[] info =
	{
		new AsnMember(CertResponse.asnIntegerClass != null ? CertResponse.asnIntegerClass : (CertResponse.asnIntegerClass = CertResponse.classForName("com.pribenix.asn.AsnInteger")), ID, false),
		new AsnMember(CertResponse.pkiStatusInfoClass != null ? CertResponse.pkiStatusInfoClass : (CertResponse.pkiStatusInfoClass = CertResponse.classForName("com.pribenix.pkix.cmp.PKIStatusInfo")), STATUS, false),
		new AsnMember(CertResponse.certifiedKeyPairClass != null ? CertResponse.certifiedKeyPairClass : (CertResponse.certifiedKeyPairClass = CertResponse.classForName("com.pribenix.pkix.cmp.CertifiedKeyPair")), KEY_PAIR, true),
		new AsnMember(CertResponse.asnOctetStringClass != null ? CertResponse.asnOctetStringClass : (CertResponse.asnOctetStringClass = CertResponse.classForName("com.pribenix.asn.AsnOctetString")), RESPONSE_INFO, true)
	};
	
	// Class variables for substitution of Class.forName...
	static Class asnIntegerClass;
	static Class pkiStatusInfoClass;
	static Class certifiedKeyPairClass;
	static Class asnOctetStringClass;
	
	/**
	 * Empty constructor.
	 */	
    public CertResponse()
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
