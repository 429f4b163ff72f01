package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnEnumerated;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * Pairs a certificate with its status. Status is at position 0 and the certificate at position 1,
 * as the index-based accessors below assume.
 */
public class CertAndStatus extends AsnSequence 
{
	/** The certificate is good. */
	public static final int STATUS_OK        = 0;

	/** The certificate is revoked. */
	public static final int STATUS_REVOKED   = 1;
	
	/** The certificate is on hold. */
	public static final int STATUS_ON_HOLD   = 2;
	
	/** The status of the certificate is unknown. */
	public static final int STATUS_UNKNOWN   = 3;

	/** The name of status value. */
	public static final String STATUS = "Status";
	
	/** The name of Certificate value. */
	public static final String CERTIFICATE = "Certificate";

	private static AsnMember[] info = 
	{
		new AsnMember(CertAndStatus.certStatusClass != null ? CertAndStatus.certStatusClass : (CertAndStatus.certStatusClass = CertAndStatus.classForName("com.pribenix.pkix.cmp.CertAndStatus$CertStatus")), STATUS, false),
		new AsnMember(CertAndStatus.certificateClass != null ? CertAndStatus.certificateClass : (CertAndStatus.certificateClass = CertAndStatus.classForName("com.pribenix.pkix.pkix1explicit.Certificate")), CERTIFICATE, false)
	};
	
	// Class variables for substitution of Class.forName...
	static Class certStatusClass;
	static Class certificateClass;
	
	/**
	 * Enumerated status of a certificate.
	 */
	private static class CertStatus extends AsnEnumerated
	{
		/**
		 * Indexed in parallel with values: entry i names values[i]. The texts come from the
		 * message bundle, so loading this class also initializes CMPLogFacility.
		 */
		private static String[] identifiers = 
		{
			CMPLogFacility.getString("CMP_StsGood"),
			CMPLogFacility.getString("CMP_StsRevoked"),
			CMPLogFacility.getString("CMP_StsOnHold"),
			CMPLogFacility.getString("CMP_StsUnknown")
		};
		
		/**
		 * Holds the STATUS_ constants 0 to 3. Keep this array the same length and order as
		 * identifiers.
		 */
		private static int[] values = 
		{
			STATUS_OK, 
			STATUS_REVOKED, 
			STATUS_ON_HOLD, 
			STATUS_UNKNOWN
		};
		
		CertStatus()
		{
			super(identifiers,values);
		}
		
		CertStatus(int status)
		{
			super(identifiers,values,status);
		}
	}		
	
	/**
	 * Empty constructor.
	 */
    public CertAndStatus()
    {
        super(info);
    }
	
    /**
     * Constructor taking the parameters.
     * @param cert Certificate to return.
     * @param theStatus The status of flag for this certificate.
     */
    public CertAndStatus(Certificate cert, int theStatus)
    {
    	super(info);
    	setValue(0, new CertStatus(theStatus));
    	setValue(1, cert);
    }
    
	/**
	 * @see com.pribenix.asn.AsnSequence#createMember(Class, AsnTag, int)
	 */
	protected AsnObject createMember(Class cl, AsnTag at, int pos)
	{
		// Creates members by position, not from the class argument. Any position other than 0
		// yields a Certificate, so a new member needs its own case here.
		return (pos == 0) ? new CertStatus() : new Certificate(); 
	}
	
	/**
	 * Get the certificate contained in the current object.
	 * @return The current certificate.
	 */
	public Certificate getCertificate()
	{
		return (Certificate)getValue(1);
	}
	
	/**
	 * Get the current status value for the certificate.
	 * @return Current status value.
	 * @see #STATUS_ON_HOLD
	 * @see #STATUS_OK
	 * @see #STATUS_REVOKED
	 * @see #STATUS_UNKNOWN
	 */
	public int getStatus()
	{
		return ((CertStatus)getValue(0)).getValue();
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
