package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1implicit.GeneralName;

/**
 *<p>
 * A Java helper class representing the ASN.1
 * SinglePubInfo object
 *   defined in the Internet <i>Certificate Request Message Format</i>
 * ("CRMF") standard.
 *</p>
 *<pre>
 *SinglePubInfo ::= SEQUENCE {
 *    pubMethod    INTEGER {
 *        dontCare    (0),
 *        x500        (1),
 *        web         (2),
 *        ldap        (3) },
 *    pubLocation  GeneralName OPTIONAL }
 *</pre>
 *</p>
 */
public class SinglePubInfo
	extends AsnSequence {

	/**
	 * The "don't care" publication method.
	 * Value is 0.
	 */
	public static final int PUB_METHOD_DONT_CARE = 0;
    /**
	 * The X500 publication method.
     * Value is 1.
	 */
	public static final int PUB_METHOD_X500 = 1;
    /**
	 * The Web publication method.
     * Value is 2.
	 */
	public static final int PUB_METHOD_WEB = 2;
    /**
	 * The LDAP publication method.
     * Value is 3.
	 */
	public static final int PUB_METHOD_LDAP = 3;

	/**
	 * Field name for the publication method.
	 * Value is <i>Publication Method</i>.
	 */
	public static final String METHOD = "Publication Method";
	/**
	 * Field name for the publication location
	 * Value is <i>Publication Location</i>.
	 */
	public static final String LOCATION = "Publication Location";

	// Members
	private static AsnMember[] info = {
		new AsnMember(
        (SinglePubInfo.asnIntegerClass != null) ? SinglePubInfo.asnIntegerClass :
				(SinglePubInfo.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
			METHOD, false),
		new AsnMember(
        (SinglePubInfo.generalNameClass != null) ? SinglePubInfo.generalNameClass :
				(SinglePubInfo.generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")),
			LOCATION, true) };

    /**
     * The caches are null while info is built, then hold the loaded class.
     */
    static Class asnIntegerClass;
    static Class generalNameClass;

	/**
	 *Default constructor.
	 */
	public SinglePubInfo() {
		super(info);
		}


	/**
	 *Creates a SinglePubInfo from its ASN.1 form.
	 *<p>
	 *Sets the publication method and publication location.
	 *</p>
	 *@param pubMethod the publication method
	 *@param pubLocation the publication location; null indicates don't set
	 */
	public SinglePubInfo(int pubMethod, GeneralName pubLocation) {

		super(info);
		// pubMethod is stored without a range check, so values outside 0 to 3 are kept as given.
		// METHOD is always set here, while LOCATION stays unset for null.
		setValue(0, new AsnInteger(pubMethod));
		if (pubLocation != null)
			setValue(1, pubLocation);
		}


	static Class loadClass(String s) {
		try {
			return Class.forName(s);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
			}
		}


	/**
	 *Return optional location within publication method.
	 *<P>
	 *Returns {@code null} if no location has been set.
     *</p>
	 *@return the GeneralName representing the location of of the publication method.
	 */
	public GeneralName getLocation() {
		return (GeneralName)getValue(1);
		}


	/**
	 *Returns publication method from the {@link #METHOD METHOD} data member.
     *
	 */
	public int getMethod() {
		// An instance from the default constructor has METHOD unset, so it must be set before this
		// call.
		return ((AsnInteger)getValue(0)).getInt();
		}


	}
