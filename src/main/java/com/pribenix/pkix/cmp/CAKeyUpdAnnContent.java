package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>ASN.1 defining class.</p>
 * 
 * <p>ASN.1 structure definition:</p>
 * <pre>
 *  CAKeyUpdAnnContent ::= SEQUENCE  {
 *      oldWithNew   Certificate, --old pub signed with new priv
 *      newWithOld   Certificate, --new pub signed with old priv
 *      newWithNew   Certificate --new pub signed with new priv
 * }
 * </pre>
 * 
 */
public class CAKeyUpdAnnContent extends AsnSequence
{
	/** The value of Old certificate. */
	public static final String OLD_WITH_NEW = "Old with new";

	/** The value of New certificate. */
	public static final String NEW_WITH_OLD = "New with old";

	/** The value of New privat key and new public key. */
	public static final String NEW_WITH_NEW = "New with new";
     
    /**
     * All three members share one Class. The first entry loads it and the other two reuse the
     * cached value. Sequence positions follow array order: old-with-new, new-with-old,
     * new-with-new.
     */
    private static AsnMember[] info = new AsnMember[] {
        new AsnMember( CAKeyUpdAnnContent.certificateClass != null ? CAKeyUpdAnnContent.certificateClass : (CAKeyUpdAnnContent.certificateClass = classForName("com.pribenix.pkix.pkix1explicit.Certificate")), OLD_WITH_NEW, false ),
        new AsnMember( CAKeyUpdAnnContent.certificateClass != null ? CAKeyUpdAnnContent.certificateClass : (CAKeyUpdAnnContent.certificateClass = classForName("com.pribenix.pkix.pkix1explicit.Certificate")), NEW_WITH_OLD, false ),
        new AsnMember( CAKeyUpdAnnContent.certificateClass != null ? CAKeyUpdAnnContent.certificateClass : (CAKeyUpdAnnContent.certificateClass = classForName("com.pribenix.pkix.pkix1explicit.Certificate")), NEW_WITH_NEW, false )
    };
    
	// Class variables for substitution of Class.forName...
	static Class certificateClass;

	/**
	 * Empty constructor.
	 */
	public CAKeyUpdAnnContent()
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
			// The checked lookup failure becomes an Error so it can be raised from the static
			// initializer above.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
