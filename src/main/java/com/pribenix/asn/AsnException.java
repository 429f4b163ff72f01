/*
 * Signals ASN coding errors as an IOException through stream methods.
 */
package com.pribenix.asn;

import java.io.IOException;

public class AsnException extends IOException {
    public AsnException() {
    }
    public AsnException(String s) {
        super(s);
    }
}
