/*
 * Holds an optional pair of not-before and not-after times as a two-member ASN.1 sequence at
 * indices 0 and 1. The constructors either stamp the current time plus an offset end time, or
 * store Time values supplied by the caller and leave any null end unset. getValidity converts the
 * pair into a Validity only when both ends are present.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Validity;

import java.io.IOException;
import java.util.Calendar;

public class OptionalValidity extends AsnSequence {
    public static final String BEFORE = "Not Before";
    public static final String AFTER = "Not After";
    public static final AsnTag tagBefore = new AsnTag(0L, false);
    public static final AsnTag tagAfter = new AsnTag(1L, false);
    private static AsnMember[] info = {new AsnMember(OptionalValidity.timeClass != null ? OptionalValidity.timeClass : (OptionalValidity.timeClass = loadClass("com.pribenix.pkix.pkix1explicit.Time")), "Not Before", tagBefore, true), new AsnMember(OptionalValidity.timeClass != null ? OptionalValidity.timeClass : (OptionalValidity.timeClass = loadClass("com.pribenix.pkix.pkix1explicit.Time")), "Not After", tagAfter, true)};

    public OptionalValidity() {
        super(info);
    }

    public OptionalValidity(int years) {
        super(info);
        Calendar notBefore = Calendar.getInstance();
        Calendar notAfter = Calendar.getInstance();
        // Calendar field 1 is YEAR, so notAfter becomes now plus the given number of years.
        notAfter.add(1, years);
        this.setValue(0, new Time(notBefore));
        this.setValue(1, new Time(notAfter));
    }

    public OptionalValidity(int days, int months, int years) {
        super(info);
        Calendar notBefore = Calendar.getInstance();
        Calendar notAfter = Calendar.getInstance();
        // Fields 5, 2 and 1 are DATE, MONTH and YEAR, added in that order. Starting from 25
        // January, days 10 and months 1 give 4 February and then 4 March. Negative counts move the
        // date backwards.
        notAfter.add(5, days);
        notAfter.add(2, months);
        notAfter.add(1, years);
        this.setValue(0, new Time(notBefore));
        this.setValue(1, new Time(notAfter));
    }

    public OptionalValidity(Time notBefore, Time notAfter) {
        super(info);
        if (notBefore != null) {
            this.setValue(0, notBefore);
        }
        if (notAfter != null) {
            this.setValue(1, notAfter);
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public Validity getValidity() throws IOException {
        Time notBefore = (Time)this.getValue(0);
        Time notAfter = (Time)this.getValue(1);
        // When either end is missing, for example after the no-argument constructor, an
        // IOException with a localised message is thrown instead.
        if (notBefore != null && notAfter != null) {
            return new Validity(notBefore, notAfter);
        }
        throw new IOException(CRMFLogFacility.getString("CRMF_ValidityMissingData"));
    }

    static Class timeClass;
}
