/*
 * Holds a GeneralString value whose text is turned into octets and back with the iso-2022-jp
 * charset, through the convert hooks of AsnString.
 */
package com.pribenix.asn;

import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class AsnGeneralString extends AsnString {
    public AsnGeneralString() {
        super(AsnTag.TagGeneralString);
    }
    public AsnGeneralString(String val) {
        super(AsnTag.TagGeneralString, val);
    }

    protected byte[] convert(String string) {
        try {
            return string.getBytes("iso-2022-jp");
        } catch (UnsupportedEncodingException usee) {
            StaticLog.write(AsnLogFacility.getFacility(), 2, usee);
            throw new Error(usee.toString());
        }
    }

    protected String convert(byte[] octets, int off, int len)
            throws IOException {
            return new String(octets, off, len, "iso-2022-jp");
    }
}
