package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/** This class is used to encode the Name syntax of X.509 certificates. Name
 * is implemented as a CHOICE of possible name representations. The only
 * choice supported is rdnSequence.
 */
public class Name extends AsnChoice {
	private static final String RDN = "Relative Distinguished Name";
	
	protected static AsnMember[] info = { 
		new AsnMember(Name.rdnSequenceClass != null ? Name.rdnSequenceClass : (rdnSequenceClass = classForName("com.pribenix.pkix.pkix1explicit.RDNSequence")), RDN, false)
	};
	
	static Class rdnSequenceClass;
//==============================================================
public Name () {
	super(info);
}
//==============================================================
public Name(AsnTag tag, AsnObject object) {
	super(info, tag, object);
}
//==============================================================
public Name(RDNSequence sequence) {
	super(info, sequence.getTag(), sequence);
}
//=============================================================
static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
//=============================================================
/** Get the RDNSequence object for this name.
 * @return an RDNSequence object.
 */
public RDNSequence getRDNSequence () {
	return (RDNSequence)getChoice();
}
//=============================================================
}
