/*
 * Describes a sequence-of whose elements are SingleResponse objects, built from one member
 * descriptor shared by every instance; the second constructor starts the list with a given
 * response.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * Class SingleResponses.
 */
public class SingleResponses extends AsnSequenceOf {
    static Class singleResponseClass;
    public static final String VALUE = "Single Response List";
    private static AsnMember info = new AsnMember((singleResponseClass != null) ? singleResponseClass : (singleResponseClass = loadClass("com.pribenix.pkix.ocsp.SingleResponse")), VALUE, false);

    public SingleResponses() {
        super(info);
    }

    public SingleResponses(SingleResponse response) {
        super(info);
        // Puts the response at index 0, the first element of the list.
        setValue(0, response);
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
