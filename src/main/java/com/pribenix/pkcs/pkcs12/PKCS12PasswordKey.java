package com.pribenix.pkcs.pkcs12;

import java.security.Key;
import java.util.Arrays;

/**
 * A password used as a PKCS#12 key. Its encoding is the password as a big-endian
 * BMPString followed by two zero bytes (PKCS#12 appendix B.1).
 */
public class PKCS12PasswordKey implements Key {

    private char[] password;

    /**
     * Constructs a PKCS12PasswordKey from a copy of the password.
     *
     * @param password the password.
     */
    public PKCS12PasswordKey (char[] password)
    {
        this.password = (char[])password.clone();
    }

    public String getAlgorithm () { return "PKCS12"; }

    public String getFormat () { return "RAW"; }

    /**
     * Gets the password as a BMPString with two trailing zero bytes.
     *
     * @return the encoded password.
     */
    public byte[] getEncoded ()
    {
        byte[] out = new byte[(this.password.length + 1) * 2];
        for (int a = 0; a < this.password.length; a++) {
            out[2 * a] = (byte)(this.password[a] >>> 8);
            out[2 * a + 1] = (byte)this.password[a];
        }
        return out;
    }

    /**
     * Zeroes the copy of the password this key holds.
     */
    public void scrub ()
    {
        Arrays.fill(this.password, '\0');
    }
}
