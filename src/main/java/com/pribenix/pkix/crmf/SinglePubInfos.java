package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 *<p>
 * A Java helper class representing the ASN.1
 * SinglePubInfos object
 *   defined in the Internet <i>Certificate Request Message Format</i>
 * ("CRMF") standard.
 *</p>
 *<pre>
 *PKIPublicationInfo ::= SEQUENCE {
 *    action     INTEGER {
 *        dontPublish (0),
 *        pleasePublish (1) },
 *    pubInfos  SEQUENCE SIZE (1..MAX) OF SinglePubInfo OPTIONAL }
 *</pre>
 *</p>
 */
public class SinglePubInfos
	extends AsnSequenceOf {


	/**
     * Field named for SequenceOf of SinglePubInfo objects.
     * Value is <i>Publication Information</i>.
	 */
	public static final String VALUE = "Publication Information";

    // Members
	private static AsnMember info =
		new AsnMember(
        (SinglePubInfos.singlePubInfoClass != null) ? SinglePubInfos.singlePubInfoClass :
				(SinglePubInfos.singlePubInfoClass = loadClass("com.pribenix.pkix.crmf.SinglePubInfo")),
			VALUE, false);

    static Class singlePubInfoClass;

	/**
	 * Creates a new instance of SinglePubInfos
	 */
	public SinglePubInfos() {
		super(info);
		}

	/**
	 * Creates a new instance of SinglePubInfos
	 */
	public SinglePubInfos(SinglePubInfo p) {
		super(info);
		// Index 0 makes p the first element, which is the one element the size constraint
		// requires.
		setValue(0, p);
		}

	@Override
	public void checkConstraint()
		throws AsnException {
		// Enforces SIZE (1..MAX). An empty sequence fails, including one from the default
		// constructor with nothing added.
		if (size() < 1)
			throw new AsnException(CRMFLogFacility.getString
						(
					"SinglePubInfo_NoElements"));
		}

    static Class loadClass(String s) {
		try {
			return Class.forName(s);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
			}
		}

}
