/*
 * Holds an IA5String and maps each character to one octet and back, allowing only 7-bit values in
 * both directions.
 */
package com.pribenix.asn;

import java.io.IOException;

public class AsnIA5String extends AsnString {
    public AsnIA5String() {
        super(AsnTag.TagIA5String);
    }
    public AsnIA5String(String val) {
        super(AsnTag.TagIA5String, val);
    }

    protected byte[] convert(String string) throws IllegalArgumentException {
        int length = string.length();
        byte[] octets = new byte[length];

        for (int i = 0; i < length; i++) {
            char bChar = string.charAt(i);

            // Any char above 127 is rejected with IllegalArgumentException instead of being cut
            // short by the byte cast.
            if (bChar > 127)
                throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception60", new Object[] {new Character(bChar)}));

            octets[i] = (byte) bChar;
        }

        return octets;
    }

    protected String convert(byte[] octets, int off, int len)
            throws IOException {

        char[] buffer = new char[len];
        int i = off;

        for (int j = 0; j < len; j++) {
            // Java bytes are signed, so an octet of 128 or more is negative here and raises
            // AsnException.
            if (octets[i] < 0)
                throw new AsnException(AsnLogFacility.getString("Asn_Exception60", new Object[] {new Byte(octets[i])}));
            buffer[j] = (char) octets[i++];
        }

        return new String(buffer);
    }
}
