/*
 * Holds a sequence of three members, each filled only when supplied: issuer names, a base
 * certificate ID as an IssuerSerial and an ObjectDigestInfo. The last two are declared with their
 * own tags, 0 and 1. The getters cast each member back by its position.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

public class V2Form extends AsnSequence {

    public static final String ISSUER = "Issuer Name";
    public static final String BASE_CERT_ID = "Base Certificate ID";
    public static final String OBJ_DIG_INFO = "Object Digest Info";
    public static final AsnTag baseCertIDTag = new AsnTag(0L, false);
    public static final AsnTag digestInfoTag = new AsnTag(1L, false);
    /**
     * All three entries pass true as their last argument, and the constructor may leave any of
     * them unset. The Class fields are assigned here by loadClass because they are still null
     * while the array is built.
     */
    private static AsnMember info[] = {
        new AsnMember(V2Form.generalNamesClass != null ? V2Form.generalNamesClass :
                        (V2Form.generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")),
                        ISSUER, true),
        new AsnMember(V2Form.issuerSerialClass != null ? V2Form.issuerSerialClass :
                        (V2Form.issuerSerialClass = loadClass("com.pribenix.pkix.attributecertificate.IssuerSerial")),
                        BASE_CERT_ID, baseCertIDTag, true),
        new AsnMember(V2Form.objectDigestInfoClass != null ? V2Form.objectDigestInfoClass : (V2Form.objectDigestInfoClass =
                        loadClass("com.pribenix.pkix.attributecertificate.ObjectDigestInfo")),
                        OBJ_DIG_INFO, digestInfoTag, true)
    };
    static Class generalNamesClass;
    static Class issuerSerialClass;
    static Class objectDigestInfoClass;

    public V2Form() {
        super(info);
    }

    /**
     * A null argument skips its setValue, so the matching getter later finds that position unset.
     */
    public V2Form(GeneralNames qualifiedIssuer, IssuerSerial baseCertificateId, ObjectDigestInfo digestInfo) {
        super(info);
        if (qualifiedIssuer != null) {
            setValue(0, qualifiedIssuer);
        }
        if (baseCertificateId != null) {
            setValue(1, baseCertificateId);
        }
        if (digestInfo != null) {
            setValue(2, digestInfo);
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so that the static array initializer
     * needs no checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public IssuerSerial getBaseCertID() {
        return (IssuerSerial)getValue(1);
    }

    public ObjectDigestInfo getDigestInfo() {
        return (ObjectDigestInfo)getValue(2);
    }

    public GeneralNames getIssuer() {
        return (GeneralNames)getValue(0);
    }
}
