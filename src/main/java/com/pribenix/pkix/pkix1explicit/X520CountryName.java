package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnPrintableString;

/**
 * ASN type for an X.520 country name.
 *
 * @asn.com X.520-Core.CountryName
 */
public class X520CountryName extends AsnPrintableString {

    /**
     * Creates an empty instance.
     */
    public X520CountryName() {
        super();
    }

    /**
     * Create a new object with this value.
     *
     * @param value The value this object holds.
     */
    public X520CountryName(String value) {
        super(value);
    }

    /**
     * @asn.exclude
     */
    protected void checkConstraint()
            throws AsnException {
        // Exactly two characters are accepted. Any other length throws AsnException.
        if (string.length() == 2) {
            return;
        }
        throw new AsnException(
                PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CountryNameConstraint"));
    }
}
