/*
 * Describes a sequence of five members: a certificate ID, a certificate status, a this-update
 * time, and a tagged next-update time and tagged extensions. The static info array gives each
 * member's type, name and tag in encoding order, and the constructor passes that one array to
 * AsnSequence, so every instance shares the same layout.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * Class SingleResponse.
 */
public class SingleResponse extends AsnSequence {
    static Class certIdClass;
    static Class certStatusClass;
    static Class pkixGeneralizedTimeClass;
    static Class extensionsClass;
    public static final String CERT_ID = "Name";
    public static final String CERT_STATUS = "Certificate Status";
    public static final String THIS_UPDATE = "This Update";
    public static final String NEXT_UPDATE = "Next Update";
    public static final String SINGLE_EXTENSIONS = "Single Extensions";
    /**
     * These tags must be declared above info, because static initializers run in textual order and
     * info reads them; if they were moved below info, it would receive null tags.
     */
    public static final AsnTag tagNextUpdate = new AsnTag((long) 0, true);
    public static final AsnTag tagSingleExtensions = new AsnTag((long) 1, true);
    /**
     * Each ternary fills its class cache on first use, so the PKIXGeneralizedTime class loaded for
     * This Update is reused for Next Update without a second lookup.
     */
    private static AsnMember[] info = {new AsnMember((certIdClass != null) ? certIdClass : (certIdClass = loadClass("com.pribenix.pkix.ocsp.CertID")), CERT_ID, false), new AsnMember((certStatusClass != null) ? certStatusClass : (certStatusClass = loadClass("com.pribenix.pkix.ocsp.CertStatus")), CERT_STATUS, false), new AsnMember((pkixGeneralizedTimeClass != null) ? pkixGeneralizedTimeClass : (pkixGeneralizedTimeClass = loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), THIS_UPDATE, false), new AsnMember((pkixGeneralizedTimeClass != null) ? pkixGeneralizedTimeClass : (pkixGeneralizedTimeClass = loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), NEXT_UPDATE, tagNextUpdate, true), new AsnMember((extensionsClass != null) ? extensionsClass : (extensionsClass = loadClass("com.pribenix.pkix.pkix1explicit.Extensions")), SINGLE_EXTENSIONS, tagSingleExtensions, true),};

    public SingleResponse() {
        super(info);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError; because that is an Error, it
     * leaves the static initializer without being wrapped.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
