/*
 * Decodes UTCTime content octets into the inherited Calendar and writes the Calendar back as text.
 * Decode parses digit pairs and passes the octets that follow them to getTimeZone. Encode rebuilds
 * the text from a GMT copy of the same instant.
 */
package com.pribenix.asn;

import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The ASN.1 UTCTime type: YYMMDDhhmm[ss] followed by "Z" or a "+hhmm" / "-hhmm" offset. Years 50 to 99 are 1950 to 1999,
 * years 00 to 49 are 2000 to 2049. It is always encoded in GMT as YYMMDDhhmmssZ.
 */

public class AsnUTCTime extends AsnTime
{
    public AsnUTCTime()
    {
        super (AsnTag.TagUTCTime);
    }

    public AsnUTCTime (Calendar calendar)
    {
        super (AsnTag.TagUTCTime, calendar);
    }

    long decode (InputStream in, AsnTag tag, int scheme) throws IOException
    {
        AsnLen length = new AsnLen (in, scheme);

        // 11 octets is the shortest form (YYMMDDhhmmZ) and 17 the longest (YYMMDDhhmmss+hhmm).
        if ((length.length() < 11) || (length.length() > 17))
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_InvLen"));
        }

        byte[] octets = new byte[(int) length.length()];

        StreamUtils.readFully (in, octets, 0, octets.length);

        int i = 0;
        int[] f = new int[6];

        for (; i < 12; i += 2)
        {
            // Seconds are read only when there are at least 13 octets and octet 10 is a digit;
            // otherwise i stays 10, the seconds stay 0 and the time zone starts at octet 10.
            if ((i == 10) && ((octets.length < 13) || (octets[i] < '0') || (octets[i] > '9')))
            {
                break;
            }

            int hi = Character.digit ((char) octets[i], 10);
            int lo = Character.digit ((char) octets[i + 1], 10);

            if ((hi < 0) || (lo < 0))
            {
                throw new AsnException (AsnLogFacility.getString ("Asn_Exception52", new Object[] {new String (octets)}));
            }

            f[i / 2] = hi * 10 + lo;
        }

        TimeZone timeZone = getTimeZone (octets, i);

        // Example: "0506151230Z" gives 2005, June (month index 5), day 15, 12:30:00 in UTC.
        // Clearing first drops leftover fields such as milliseconds.
        calendar.clear();
        calendar.setTimeZone (timeZone);
        calendar.set ((f[0] < 50) ? 2000 + f[0] : 1900 + f[0], f[1] - 1, f[2], f[3], f[4], f[5]);

        long t = calendar.getTimeInMillis();

        // The instant computed in the parsed zone is kept while the calendar switches to the
        // default zone.
        calendar.setTimeZone (TimeZone.getDefault());
        calendar.setTimeInMillis (t);
        bMilliSecond = false;

        return length.numRead() + length.length();
    }

    long encode (OutputStream out, AsnTag tag, int scheme) throws IOException
    {
        Calendar gmt = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));

        gmt.setTimeInMillis (calendar.getTimeInMillis());

        // Milliseconds are dropped and the year is taken mod 100, so both 1999 and 2099 are
        // written as "99".
        String s = String.format ("%02d%02d%02d%02d%02d%02dZ", gmt.get (Calendar.YEAR) % 100, gmt.get (Calendar.MONTH) + 1,
                                  gmt.get (Calendar.DAY_OF_MONTH), gmt.get (Calendar.HOUR_OF_DAY), gmt.get (Calendar.MINUTE),
                                  gmt.get (Calendar.SECOND));
        byte[] octets = s.getBytes ("ISO_8859-1");

        long written = tag.encode (out);

        written += new AsnLen (octets.length).encode (out, scheme);
        out.write (octets);

        return written + octets.length;
    }
}
