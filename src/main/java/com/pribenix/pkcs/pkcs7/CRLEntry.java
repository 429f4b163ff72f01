/*
 * Models one revoked-certificate record as a two-member ASN.1 sequence. The serial number is an
 * integer at index 0 and the revocation time is a UTC time at index 1. AsnSequence encodes and
 * decodes from the member table, and the getters read back by position, so the table order and the
 * indices in the accessors must agree.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnUTCTime;

import java.math.BigInteger;
import java.util.Calendar;

public class CRLEntry
    extends AsnSequence
{

    public static final String USER_CERT = "userCertificate";
    public static final String REV_DATE = "revocationDate";
    static Class asnIntegerClass;
    static Class asnUTCTimeClass;

    /**
     * Both members are mandatory (flag false). Each class object is resolved once and then cached
     * in the static fields above.
     */
    private static AsnMember info[] = {
        new AsnMember(
            (asnIntegerClass != null) ? asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), "userCertificate", false), new AsnMember((asnUTCTimeClass != null) ? asnUTCTimeClass : (asnUTCTimeClass = classForName("com.pribenix.asn.AsnUTCTime")), "revocationDate", false)
    };

    public CRLEntry()
    {
        super(info);
    }

    public CRLEntry(BigInteger bigInteger, Calendar calendar)
    {
        super(info);
        setValue(0, new AsnInteger(bigInteger));
        setValue(1, new AsnUTCTime(calendar));
    }

    public Calendar getRevocationDate()
    {
        return ((AsnUTCTime)getValue(1)).getValue();
    }

    public BigInteger getSerialNum()
    {
        return ((AsnInteger)getValue(0)).getBigInteger();
    }

    /**
     * Resolves a class by name. A missing class becomes NoClassDefFoundError, so class
     * initialization fails instead of the table holding null.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


}
