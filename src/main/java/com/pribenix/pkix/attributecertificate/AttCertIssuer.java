package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ArrayUtils;

/**
 * This class represents the structure for the Issuer field embedded within an
 * Attribute Certificate.  An example of what this looks like under ASN.1:
 * <p/>
 * <pre>
 * AttCertIssuer ::= CHOICE {
 * v1Form  GeneralNames,
 * v2Form  [0] V2Form          -- v2 only
 * }
 * </pre>
 *
 * @see V2Form
 */
public class AttCertIssuer extends AsnChoice {
    /**
     * The identifier to be used when labelling submember V1 Form of this object.
     */
    public final static String V1_FORM = "V1 Form";

    /**
     * The identifier to be used when labelling submember V2 Form of this object.
     */
    public final static String V2_FORM = "V2 Form";

    /**
     * Indicates that the given tag is v2.
     */
    public final static AsnTag v2FormTag = new AsnTag(0, false);

    /**
     * The cached Class fields have no initializers, so the values assigned here are not reset by
     * their later declarations. v1Form is untagged, and v2Form is told apart by context tag [0].
     */
    private static AsnMember[] info = {
            new AsnMember((AttCertIssuer.generalNamesClass != null) ? AttCertIssuer.generalNamesClass : (AttCertIssuer.generalNamesClass = AttCertIssuer.classForName("com.pribenix.pkix.pkix1implicit.GeneralNames")), V1_FORM, !ACPackage.EXPLICIT),
            new AsnMember((AttCertIssuer.v2FormClass != null) ? AttCertIssuer.v2FormClass : (AttCertIssuer.v2FormClass = AttCertIssuer.classForName("com.pribenix.pkix.attributecertificate.V2Form")), V2_FORM, v2FormTag, !ACPackage.EXPLICIT)
}
;

static Class generalNamesClass;

static Class v2FormClass;

/**
 * Default Constructor.
 */
public AttCertIssuer() {
super(info);
}

/**
 * Constructor which creates an object with the given V2Form parameters.
 *
 * @param initInfo The V2Form to be used in initializing the submember of
 * this object.
 */
public AttCertIssuer(V2Form initInfo) {
super(info);

// isV2 compares tags by reference, so the choice must be set with this exact v2FormTag instance.
setChoice(v2FormTag, initInfo);
}

/**
 * Constructor which creates an object based on the given Certificate.
 *
 * @param initInfo The Certificate to be used to get the name of this
 * issuer.
 * @throws AsnException if no subject names are found in the Certificate.
 */
public AttCertIssuer(Certificate initInfo)
        throws AsnException {
super(info);

        // A null result means the certificate has no subject names and becomes an AsnException.
        AsnObject names = CertUtils.getSubjectNames(initInfo, false);

if (names == null) {
        throw new AsnException(
                ACLogFacility.getString(
                        "CI_NoSubjectFound",
                        new Object[]{initInfo}
)
);
}

        // The member is chosen by the tag of the returned names object.
        setChoice(names.getTag(), names);
}

/**
 * Constructor which creates an object based on the given GeneralNames.
 *
 * @param initInfo The GeneralNames to be used in initializing the submember
 * of this object.
 */
public AttCertIssuer(GeneralNames initInfo) {
super(info);

setChoice(initInfo.getTag(), initInfo);
}

/**
 * Turns the checked ClassNotFoundException into an Error so it can be used inside static field
 * initializers.
 */
static Class classForName(String name) {
    try {
        return (Class.forName(name));
}
        catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
}
}

/**
 * @return the V2Form, or null if this is not v2.
 */
public V2Form getInfo() {
        // Reference comparison with v2FormTag, matching how the v2 constructor sets the choice.
        return (defaultTag == v2FormTag) ? (V2Form) getChoice() : null;
}

/**
 * @return the GeneralNames, or null if this is v2.
 */
public GeneralNames getNames() {
        return (defaultTag != v2FormTag) ? (GeneralNames) getChoice() : null;
}

/**
 * @return true if this is v2.
 */
public boolean isV2() {
        return (defaultTag == v2FormTag);
}

/**
 * @return a short string representing this object.
 */
public String toFriendlyString() {
        // v1 shows the first general name. v2 shows the issuer first, then the base certificate's
        // issuer and serial in hex, then the digest type.
        if (!isV2()) {
        // v1Form
        return getNames().getName(0).toString();
}

        V2Form info = getInfo();

if (info.getIssuer() != null) {
        return info.getIssuer().getName(0).toString();
}
        else if (info.getBaseCertID() != null) {
        IssuerSerial baseID = info.getBaseCertID();

        return baseID.getIssuer().getName(0).toString() + " / " +
        ArrayUtils.toHex(baseID.getSerial().toByteArray(), ':');
}
        else {
        return info.getDigestInfo().getTypeString();
}
}
}
