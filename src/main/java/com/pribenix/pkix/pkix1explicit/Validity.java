package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.util.Calendar;

/**
 *	Certificate validity information:
 *	<p><pre>
 *		Validity ::= SEQUENCE {
 *			notBefore	Time,
 *			notAfter	Time }
 *	</pre>
 *
 * @see Time
 */
public class Validity extends AsnSequence
{
public static final String BEFORE = "Not Before";
public static final String AFTER = "Not After";

private static AsnMember[] info = new AsnMember[] {
	new AsnMember(Validity.timeClass!=null?Validity.timeClass:(Validity.timeClass=classForName("com.pribenix.pkix.pkix1explicit.Time")), BEFORE, false),
	new AsnMember(Validity.timeClass!=null?Validity.timeClass:(Validity.timeClass=classForName("com.pribenix.pkix.pkix1explicit.Time")), AFTER, false)
};
static Class timeClass;

/**
 * Used to construct object from a parsed BER encoding.
 */
public Validity() {
	super(info);
}

/**
 * Creates a timerange for a certificate.
 *
 * @param duration	the lifespan of the certificate, in <b>years</b>
 */
public Validity(int duration) {
	super(info);
	// Start and end come from two separate clock readings, so end can be a few milliseconds past
	// start plus the duration.
	Calendar now = Calendar.getInstance();
	Calendar end = Calendar.getInstance();
	end.add(Calendar.YEAR, duration);

	// Each Time picks its encoding from its own year. A start before 2050 with an end after 2049
	// therefore mixes UTCTime and Generalized Time.
	setValue(0, new Time(now));
	setValue(1, new Time(end));
}

/**
 * Creates a timerange for the certificate from the given {@code Time} objects
 * 
 * @param notBefore		Time object representing the time from which certificate is valid
 * @param notAfter		Time object representing the time certificate expires
 */
public Validity(Time notBefore, Time notAfter) {
	super(info);
	setValue(0, notBefore);
	setValue(1, notAfter);
}

/**
 * Creates a timerange for the certificate starting with given {@code Calendar} objects
 * 
 * @param notBefore		time frame from which certificate is valid
 * @param notAfter		time frame after which certificate is not valid
 */
public Validity(Calendar notBefore, Calendar notAfter) {
	super(info);
	setValue(0, new Time(notBefore));
	setValue(1, new Time(notAfter));
}

/**
 * Expiration date of the certificate, represented in {@code Calendar} object.
 */
public Calendar getExpiration() {
	// Index 1 is notAfter and index 0 is notBefore, as in the array above.
	return ((Time)getValue(1)).getTime();
}
/**
 * Start date (time from which certificate is valid).
 */
public Calendar getStart() {
	return ((Time)getValue(0)).getTime();
}

static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
