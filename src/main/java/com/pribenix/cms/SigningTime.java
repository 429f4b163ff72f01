package com.pribenix.cms;

import com.pribenix.pkix.pkix1explicit.Time;

import java.util.Calendar;

/**
 * The value of the signing-time attribute (RFC 3369 11.3): a Time, UTCTime up to 2049.
 */
public class SigningTime extends Time
{
    public SigningTime()
    {
        super();
    }

    /**
     * Builds the value from the given Calendar through Time's constructor.
     */
    public SigningTime(Calendar time)
    {
        super(time);
    }
}
