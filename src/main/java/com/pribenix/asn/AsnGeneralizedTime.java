/*
 * Reads and writes a GeneralizedTime as ASCII digits YYYYMMDDHHMMSS with an optional fraction and
 * zone suffix, and keeps the value in the calendar inherited from AsnTime. Decoding parses the
 * fixed digit fields, turns up to three fraction digits into milliseconds, resolves the zone, then
 * stores the instant in the default zone. Encoding clones the calendar, shifts it to GMT for
 * contexts 2 and 3, and writes the fields back as digits. The bMilliSecond flag, set by decode,
 * decides whether encode writes a fraction.
 */
package com.pribenix.asn;

import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AsnGeneralizedTime extends AsnTime {

    public AsnGeneralizedTime() {
        super(AsnTag.TagGeneralizedTime);
    }
    public AsnGeneralizedTime(Calendar calendar) {
        super(AsnTag.TagGeneralizedTime, calendar);
    }

    /**
     * Returns the number of length octets plus content octets read.
     */
    long decode(InputStream in, AsnTag tag, int iContext) throws IOException {
        AsnLen length = new AsnLen(in, iContext);

        // A generalized time holds at least YYYYMMDDHHMMSS.

        if (length.length() < 14)
            throw new AsnException("Invalid GeneralizedTime length: " + length.length());

        // Reads exactly the declared content length, so the fields below can be indexed from one
        // fixed array.
        byte[] octets = readOctets(in, length.length());

        int i = 0;
        int year = 1000 * Character.digit((char) octets[i++], 10) +
                100 * Character.digit((char) octets[i++], 10) +
                10 * Character.digit((char) octets[i++], 10) +
                Character.digit((char) octets[i++], 10);
        // Calendar months are zero-based, so the digits 07 give 6.
        int month = 10 * Character.digit((char) octets[i++], 10) +
                Character.digit((char) octets[i++], 10) - 1;
        int day = 10 * Character.digit((char) octets[i++], 10) +
                Character.digit((char) octets[i++], 10);
        int hour = 10 * Character.digit((char) octets[i++], 10) +
                Character.digit((char) octets[i++], 10);
        int minute = 10 * Character.digit((char) octets[i++], 10) +
                Character.digit((char) octets[i++], 10);
        int second = 10 * Character.digit((char) octets[i++], 10) +
                Character.digit((char) octets[i++], 10);

        // If we have a decimal point, then we have a fractional number of
        // seconds.

        int milli_second = 0;

        // Either '.' or ',' starts the fraction and only its first three digits count, so .5 gives
        // 500, .25 gives 250 and .1234 gives 123, with the 4 skipped by the loop below.
        if (i < octets.length && (octets[i] == '.' || octets[i] == ',')) {
            i++;

            if (i < octets.length && Character.isDigit((char) octets[i]))
                milli_second = (octets[i++] - 48) * 100;

            if (i < octets.length && Character.isDigit((char) octets[i]))
                milli_second += (octets[i++] - 48) * 10;

            if (i < octets.length && Character.isDigit((char) octets[i]))
                milli_second += (octets[i++] - 48);

            // Ignore anything else by parsing up until end of field or Z

            while (i < octets.length && Character.isDigit((char) octets[i]))
                i++;

            // Remembered so that encode writes a fraction back only when the input had one.
            bMilliSecond = true;
        } else
            bMilliSecond = false;

        TimeZone timeZone;

        // Any octets left after the seconds and fraction are passed to getTimeZone as the zone
        // suffix; with none left, the time is taken as local time in the default zone.
        if (i < octets.length) {
            timeZone = getTimeZone(octets, i);
        } else
            timeZone = TimeZone.getDefault();

        // If we are going to flag this as an error, then do it before we
        // overwrite the default time.

        // Schemes 2 and 3 only accept times given in UTC/GMT.

        if ((iContext == 2 || iContext == 3) &&
                !timeZone.getID().equals("UTC") && !timeZone.getID().equals("GMT")) {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception16"));
        }

        calendar.setTimeZone(timeZone);
        calendar.set(year, month, day, hour, minute, second);
        // set(year, month, day, hour, minute, second) leaves MILLISECOND as it was, so it is set
        // here to avoid keeping the value from an earlier time.
        calendar.set(Calendar.MILLISECOND, milli_second);

        // Take the instant out of the calendar, then switch the calendar
        // back to the default time zone keeping that instant.

        Date t = calendar.getTime();
        this.calendar.setTimeZone(TimeZone.getDefault());
        this.calendar.setTime(t);

        return length.numRead() + length.length();
    }

    /**
     * Loops because read may return fewer bytes than asked for. Each pass asks for at most 4096
     * bytes, which keeps the int cast in range, and a stream that ends early raises EOFException.
     */
    private static byte[] readOctets(InputStream in, long length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        long remaining = length;

        while (remaining > 0) {
            int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (n < 0)
                throw new EOFException();
            buffer.write(chunk, 0, n);
            remaining -= n;
        }

        return buffer.toByteArray();
    }

    long encode(OutputStream out, AsnTag tag, int iContext) throws IOException {
        // Works on a copy so that the GMT shift below leaves the stored calendar unchanged.
        Calendar sCalendar = (Calendar) calendar.clone();

        // Schemes 2 and 3 are always encoded in GMT, terminated by "Z".

        if (iContext == 2 || iContext == 3) {
            // Reading the instant and setting it back after the zone change recomputes the fields
            // in GMT for the same moment.
            Date t = sCalendar.getTime();

            sCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            sCalendar.setTime(t);
        }

        int temp;
        ByteArrayOutputStream octets = new ByteArrayOutputStream();

        // The year is written as its plain decimal digits, with no padding.
        octets.write(String.valueOf(sCalendar.get(Calendar.YEAR)).getBytes("ISO_8859-1"));

        temp = sCalendar.get(Calendar.MONTH) + 1;
        // Each two-digit field writes its tens digit and then its units digit, so minute 7 becomes
        // 07.
        octets.write((byte) Character.forDigit(temp / 10, 10));
        octets.write((byte) Character.forDigit(temp % 10, 10));

        temp = sCalendar.get(Calendar.DAY_OF_MONTH);
        octets.write((byte) Character.forDigit(temp / 10, 10));
        octets.write((byte) Character.forDigit(temp % 10, 10));

        temp = sCalendar.get(Calendar.HOUR_OF_DAY);
        octets.write((byte) Character.forDigit(temp / 10, 10));
        octets.write((byte) Character.forDigit(temp % 10, 10));

        temp = sCalendar.get(Calendar.MINUTE);
        octets.write((byte) Character.forDigit(temp / 10, 10));
        octets.write((byte) Character.forDigit(temp % 10, 10));

        temp = sCalendar.get(Calendar.SECOND);
        octets.write((byte) Character.forDigit(temp / 10, 10));
        octets.write((byte) Character.forDigit(temp % 10, 10));

        // Trailing zero digits are dropped, so 250 ms gives .25, 100 ms gives .1 and 5 ms gives
        // .005; a millisecond value of zero writes no fraction.
        if (bMilliSecond && sCalendar.get(Calendar.MILLISECOND) != 0) {
            octets.write('.');

            temp = sCalendar.get(Calendar.MILLISECOND);
            octets.write(48 + (temp / 100));
            temp %= 100;

            if (temp > 0) octets.write(48 + (temp / 10));
            temp %= 10;

            if (temp > 0) octets.write(48 + (temp));
        }

        TimeZone timeZone = sCalendar.getTimeZone();

        // After the GMT shift above, contexts 2 and 3 always end with Z.
        if (timeZone.getID().equals("UTC")
                || timeZone.getID().equals("GMT")) {

            octets.write('Z');
        } else {
            // We need to display the negative of the offset

            int zoneOffset = -timeZone.getOffset(sCalendar.get(Calendar.ERA),
                    sCalendar.get(Calendar.YEAR), sCalendar.get(Calendar.MONTH),
                    sCalendar.get(Calendar.DAY_OF_MONTH),
                    sCalendar.get(Calendar.DAY_OF_WEEK),
                    sCalendar.get(Calendar.MILLISECOND));

            boolean bNegativeOffset = zoneOffset < 0;

            if (bNegativeOffset)
                zoneOffset = -zoneOffset;

            // The offset is split from its absolute millisecond value, so 19800000 ms gives 5
            // hours and 30 minutes, written as 0530.
            int hourOffset = zoneOffset / (60 * 60 * 1000);
            int minuteOffset = (zoneOffset - hourOffset * 60 * 60 * 1000) /
                    (60 * 1000);

            // A zone ahead of GMT has a positive offset, which was negated to a negative value
            // above, so it is written with '+'.
            octets.write((bNegativeOffset) ? '+' : '-');
            octets.write((byte) Character.forDigit(hourOffset / 10, 10));
            octets.write((byte) Character.forDigit(hourOffset % 10, 10));
            octets.write((byte) Character.forDigit(minuteOffset / 10, 10));
            octets.write((byte) Character.forDigit(minuteOffset % 10, 10));
        }

        byte[] gOctets = octets.toByteArray();

        // The output is the tag, a definite length for the content octets, then the content; the
        // sum of all three is returned.
        long numWritten = tag.encode(out);
        numWritten += new AsnLen(gOctets.length).encode(out, iContext);

        out.write(gOctets, 0, gOctets.length);
        numWritten += gOctets.length;

        return numWritten;
    }
}
