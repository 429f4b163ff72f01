package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.util.Calendar;

/**
 * This class represents the structure for the Attribute Certificate Validity
 * Period.  An example of what this looks like under ASN.1:
 * <p/>
 * <pre>
 * AttCertValidityPeriod ::= SEQUENCE {
 * notBeforeTime                GeneralizedTime,
 * notAfterTime                 GeneralizedTime
 * }
 * </pre>
 */
public class AttCertValidityPeriod extends AsnSequence {
    /**
     * The identifier to be used when labelling submember Not Before of this
     * object.
     */
    public final static String BEFORE = "Not Before";

    /**
     * The identifier to be used when labelling submember Not After of this
     * object.
     */
    public final static String AFTER = "Not After";

    /**
     * Both members share one cached Class. It has no initializer, so the value assigned here is
     * kept.
     */
    private static AsnMember[] info = {
            new AsnMember((AttCertValidityPeriod.generalizedTimeClass != null) ? AttCertValidityPeriod.generalizedTimeClass : (AttCertValidityPeriod.generalizedTimeClass = AttCertValidityPeriod.classForName("com.pribenix.asn.AsnGeneralizedTime")), BEFORE, !ACPackage.EXPLICIT),
            new AsnMember((AttCertValidityPeriod.generalizedTimeClass != null) ? AttCertValidityPeriod.generalizedTimeClass : (AttCertValidityPeriod.generalizedTimeClass = AttCertValidityPeriod.classForName("com.pribenix.asn.AsnGeneralizedTime")), AFTER, !ACPackage.EXPLICIT)
}
;

static Class generalizedTimeClass;

/**
 * Default Constructor.
 */
public AttCertValidityPeriod() {
super(info);
}

/**
 * Constructor which uses the current date/time as the start of the validity
 * period, and the current date/time plus the given offsets as its end.
 *
 * @param plusDays the number of days to add to the expiration date as
 * calculated against the current date/time.
 * @param plusHours the number of hours to add to the expiration date as
 * calculated against the current date/time.
 * @param plusMinutes the number of minutes to add to the expiration date
 * as calculated against the current date/time.
 */
public AttCertValidityPeriod(int plusDays, int plusHours, int plusMinutes) {
super(info);

        // Each getInstance call reads the clock separately, so the expiration is offset from a
        // reading taken just after the start.
        Calendar startDate = Calendar.getInstance();
        Calendar expirationDate = Calendar.getInstance();

        // Now, calculate the proper expiration date.
        expirationDate.add(Calendar.DATE, plusDays);
        expirationDate.add(Calendar.HOUR, plusHours);
        expirationDate.add(Calendar.MINUTE, plusMinutes);

setValue(0, new AsnGeneralizedTime(startDate));
        setValue(1, new AsnGeneralizedTime(expirationDate));
}

/**
 * Constructor which creates an object using the given GeneralizedTime values.
 *
 * @param startDate The GeneralizedTime for the not-before value of
 * this object.
 * @param expirationDate The GeneralizedTime for the not-after value of
 * this object.
 */
public AttCertValidityPeriod(AsnGeneralizedTime startDate, AsnGeneralizedTime expirationDate) {
super(info);

// Index 0 is not-before and index 1 is not-after, matching the member order in info.
setValue(0, startDate);
setValue(1, expirationDate);
}

/**
 * Constructor which creates an object using the given Calendar values.
 *
 * @param startDate The Calendar for the not-before value of this
 * object.
 * @param expirationDate The Calendar for the not-after value of this
 * object.
 */
public AttCertValidityPeriod(Calendar startDate, Calendar expirationDate) {
super(info);

setValue(0, new AsnGeneralizedTime(startDate));
setValue(1, new AsnGeneralizedTime(expirationDate));
}

static Class classForName(String name) {
    try {
        return (Class.forName(name));
}
        catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
}
}

/**
 * @return Returns the not-after time.
 */
public Calendar getExpiration() {
        // Index 1 holds not-after.
        return ((AsnGeneralizedTime) getValue(1)).getValue();
}

/**
 * @return Returns the not-before time.
 */
public Calendar getStart() {
        // Index 0 holds not-before.
        return ((AsnGeneralizedTime) getValue(0)).getValue();
}
}
