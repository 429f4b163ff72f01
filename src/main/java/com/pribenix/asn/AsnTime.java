package com.pribenix.asn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Abstract super class of the ASN time types (UTCTime, GeneralizedTime). The value is held as a <b>java.util.Calendar</b>.
 */

public abstract class AsnTime extends AsnPrimitive
{
    /** The time value. **/

    protected Calendar calendar;

    /** True if fractions of a second are encoded. **/

    protected boolean bMilliSecond;

    protected AsnTime (AsnTag tag)
    {
        super (tag);
        calendar = Calendar.getInstance();
    }

    protected AsnTime (AsnTag tag, Calendar calendar)
    {
        this (tag);
        setValue (calendar);
    }

    /**
     * Reads the time zone at the end of a time value: "Z" for UTC, or "+hhmm" / "-hhmm".
     *
     * @exception com.pribenix.asn.AsnException the octets hold no valid time zone.
     */

    protected TimeZone getTimeZone (byte[] octets, int idx) throws AsnException
    {
        if ((octets.length == idx + 1) && (octets[idx] == 'Z'))
        {
            return TimeZone.getTimeZone ("UTC");
        }

        if ((octets.length == idx + 5) && ((octets[idx] == '+') || (octets[idx] == '-')))
        {
            String offset = new String (octets, idx + 1, 4);

            if (offset.matches ("[0-9]{4}"))
            {
                return TimeZone.getTimeZone ("GMT" + (char) octets[idx] + offset.substring (0, 2) + ":" + offset.substring (2));
            }
        }

        throw new AsnException (AsnLogFacility.getString ("Asn_Exception52", new Object[] {new String (octets)}));
    }

    public Calendar getValue()
    {
        return calendar;
    }

    public void setValue (Calendar value)
    {
        calendar = (Calendar) value.clone();
        bMilliSecond = true;
    }

    long encodedLength (AsnTag tag, int scheme) throws AsnException
    {
        try
        {
            return encode (new ByteArrayOutputStream(), (tag == null) ? defaultTag : tag, scheme);
        }
        catch (AsnException ae)
        {
            throw ae;
        }
        catch (IOException ioe)
        {
            throw new Error (ioe.toString());
        }
    }

    public boolean equals (Object object)
    {
        return (object instanceof AsnTime) && (calendar.getTimeInMillis() == ((AsnTime) object).calendar.getTimeInMillis());
    }

    public int hashCode()
    {
        return Long.hashCode (calendar.getTimeInMillis());
    }

    public String toString (int indentLevel)
    {
        return defaultTag.toString (indentLevel) + calendar.getTime();
    }
}
