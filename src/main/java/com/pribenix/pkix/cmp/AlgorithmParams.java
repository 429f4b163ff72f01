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
 *  Parameters ::= CHOICE {
 *     unsupported    NULL,
 *     id-algorithm   AlgorithmIdentifier }
 * 
 * </pre>
 * 
 */
public class AlgorithmParams extends AsnChoice
{
	/** Null params can not be used. */
    public static final String UNSUPPORTED  = "Unsupported Algorithm";

	/** The PKCS or ANSI X9.42 Algorithm Identifier to use. */
    public static final String ALGORITHM_ID = "Algorithm Identifier";
     
    /**
     * Member order defines the CHOICE alternatives: NULL first, then AlgorithmIdentifier. The
     * cache fields are read through the class name because reading a later-declared static field
     * by its simple name inside this initializer would not compile.
     */
    private static AsnMember[] info = new AsnMember[] {
        new AsnMember(AlgorithmParams.asnNullClass != null ? AlgorithmParams.asnNullClass : (AlgorithmParams.asnNullClass = AlgorithmParams.classForName("com.pribenix.asn.AsnNull")), UNSUPPORTED, false),
        new AsnMember(AlgorithmParams.algorithmIdentifierClass != null ? AlgorithmParams.algorithmIdentifierClass : (AlgorithmParams.algorithmIdentifierClass = AlgorithmParams.classForName("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")), ALGORITHM_ID, false)
    };

	// Class variables for substitution of Class.forName...
	static Class asnNullClass;
	static Class algorithmIdentifierClass;
	
	/**
	 * Empty constructor.
	 */
    public AlgorithmParams()
    {
        super(info);
    }

	/**
	 * Constructor for one choice.
	 * @param tag Current tag of choice item.
	 * @param ao Current AsnObject to insert into this choice.
	 */    
    public AlgorithmParams(AsnTag tag, AsnObject ao)
    {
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
			// initializer. If the class is missing, this class fails to initialize.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
