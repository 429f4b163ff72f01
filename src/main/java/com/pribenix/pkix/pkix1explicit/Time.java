package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnTime;
import com.pribenix.asn.AsnUTCTime;

import java.util.Calendar;

/**
 * Indicates a time in one of the allowed ASN encodings, 
 * which are presently either UTC time or Generalized Time.
 * <p>
 * Indicates intention to encode given {@code Calendar} as UTC time if the year is after 1949 and less or equal
 * to {@code Time.UTC_LIMIT} (which is 2049), it will encode it Generalized time otherwise.
 * Different encoding can be chosen explicitly with use of non-default constructor.
 * <p>
 * 
 */
public class Time extends AsnChoice
{
/**
 * This is the last year the Calendar constructor encodes as UTCTime.
 */
public static final int UTC_LIMIT = 2049;

public static final String UTC = "UTC Time";
public static final String GENERAL = "General Time";

/**
 * Alternative order: UTCTime first, Generalized Time second.
 */
private static AsnMember[] info = new AsnMember[] {
	new AsnMember(Time.asnUTCTimeClass!=null?Time.asnUTCTimeClass:(Time.asnUTCTimeClass=classForName("com.pribenix.asn.AsnUTCTime")), UTC, false),
	new AsnMember(Time.pkixGeneralizedTimeClass!=null?Time.pkixGeneralizedTimeClass:(Time.pkixGeneralizedTimeClass=classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), GENERAL, false)
};
static Class asnUTCTimeClass;
static Class pkixGeneralizedTimeClass;


/**
 * Used to construct object from a parsed BER encoding.
 */
public Time() {
	super(info);
}

/**
 * Chooses explicitly UTC encoding for the time.
 * 
 * @param time		the time to be encoded
 */
public Time(AsnUTCTime time) {
	super(info, AsnTag.TagUTCTime, time);
}

/**
 * Chooses explicitly Generalized Time encoding for the time.  
 * 
 * @param time		the PKIXGeneralizedTime object which is to be the actual choice contained in this wrapper
 */
public Time(PKIXGeneralizedTime time) {
	super(info, AsnTag.TagGeneralizedTime, time); // set the tag and choice explicitly
}

/**
 * Picks UTC encoding for years 1950 to {@code UTC_LIMIT}, Generalized Time otherwise.
 * 
 * @param time		the time that is to be encoded in either in UTC or Generalized encoding
 */
public Time(Calendar time) {
	super(info);
	
	// UTCTime holds only two year digits, so only 1950 to 2049 use it. For example, 2049 is UTC,
	// while 1949 and 2050 are Generalized. Tag and choice are set here because they depend on the
	// year and super must come first.
	if(time.get(Calendar.YEAR) <= UTC_LIMIT  && time.get(Calendar.YEAR) > 1949) {
		defaultTag = AsnTag.TagUTCTime;
		choice = new AsnUTCTime(time);
	}
	else {
		defaultTag = AsnTag.TagGeneralizedTime;
		choice = new PKIXGeneralizedTime(time);
	}
	
}

static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/**
 * Both alternatives are read through AsnTime, so either encoding yields a Calendar.
 */
public Calendar getTime() {
	return ((AsnTime)getChoice()).getValue();
}



}
