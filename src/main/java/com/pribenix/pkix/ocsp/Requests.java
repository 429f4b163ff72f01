/*
 * Holds the list of single requests as an ASN.1 SEQUENCE OF, with every element typed as Request.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class Requests extends AsnSequenceOf {

    public static final String VALUE = "Request List";
    static Class requestClass = null;
    private static AsnMember info = new AsnMember(
            requestClass != null
            ? requestClass
            : (requestClass = loadClass("com.pribenix.pkix.ocsp.Request")), VALUE, false);

    public Requests() {
        super(info);
    }

    /**
     * Builds the empty list through this(), then appends the given entry as its only element.
     */
    public Requests(Request single) {
        this();
        addValue(single);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
