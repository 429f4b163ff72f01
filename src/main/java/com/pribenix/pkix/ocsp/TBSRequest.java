/*
 * Describes a sequence of a version, a requestor name, a request list and extensions. Each
 * member's type, name and, where tagged, context tag are held in the static info array that is
 * handed to AsnSequence. getRequestorName reads a member back by its position in that array.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralName;

/**
 * Class TBSRequest.
 */
public class TBSRequest extends AsnSequence {
    static Class asnIntegerClass;
    static Class generalNameClass;
    static Class requestsClass;
    static Class extensionsClass;
    public static final String VERSION = "Version";
    public static final String REQUESTOR_NAME = "Requestor Name";
    public static final String REQUESTOR_LIST = "Requestor List";
    public static final String REQUESTOR_EXTENSIONS = "Requestor Extensions";
    public static final AsnTag tagVersion = new AsnTag((long) 0, true);
    public static final AsnTag tagRequestorName = new AsnTag((long) 1, true);
    public static final AsnTag tagRequestorExtensions = new AsnTag((long) 2, true);
    /**
     * The Version member takes AsnInteger(0) as its last argument, in place of the boolean the
     * other members take. The name and extensions members are tagged and flagged true, while the
     * request list is untagged and flagged false.
     */
    private static AsnMember[] info = {new AsnMember((asnIntegerClass != null) ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), VERSION, tagVersion, new AsnInteger(0)), new AsnMember((generalNameClass != null) ? generalNameClass : (generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")), REQUESTOR_NAME, tagRequestorName, true), new AsnMember((requestsClass != null) ? requestsClass : (requestsClass = loadClass("com.pribenix.pkix.ocsp.Requests")), REQUESTOR_LIST, false), new AsnMember((extensionsClass != null) ? extensionsClass : (extensionsClass = loadClass("com.pribenix.pkix.pkix1explicit.Extensions")), REQUESTOR_EXTENSIONS, tagRequestorExtensions, true),};

    public TBSRequest() {
        super(info);
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Index 1 is the requestor name's position in info, so reordering that array changes what this
     * returns. A null from getValue passes through the cast as null, and any value that is not a
     * GeneralName throws ClassCastException.
     */
    public GeneralName getRequestorName() {
        return (GeneralName) getValue(1);
    }
}
