/*
 * Builds and reads a three-member ASN.1 sequence that identifies a certificate by its issuer
 * names, its serial number and, when one exists, the issuer's unique ID. The layout in info is
 * shared by every instance and fixes positions 0, 1 and 2, which every setValue and getValue call
 * here uses. An instance is filled either from explicit values or from a Certificate. For a
 * Certificate, the issuer comes from the issuer name or, if that is empty, from the Issuer
 * Alternative Name extension.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.math.BigInteger;

public class IssuerSerial extends AsnSequence {

    public static final String ISSUER = "Issuer";
    public static final String SERIAL = "Serial";
    public static final String ISSUER_UID = "Issuer UID";

    /**
     * Each Class field is still null while this array is built, so each ternary falls through to
     * loadClass and stores the result. The fields have no initializer of their own, so the stored
     * values stay. Only the UID entry passes true as its last argument, and the constructors leave
     * that position unset when there is no UID.
     */
    private static AsnMember[] info = {
        new AsnMember(IssuerSerial.generalNamesClass != null ? IssuerSerial.generalNamesClass :
                         (IssuerSerial.generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")),
                        ISSUER, false),
        new AsnMember(IssuerSerial.asnIntegerClass != null ? IssuerSerial.asnIntegerClass :
                         (IssuerSerial.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
                        SERIAL, false),
        new AsnMember(IssuerSerial.asnBitStringClass != null ? IssuerSerial.asnBitStringClass :
                         (IssuerSerial.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")),
                        ISSUER_UID, true)
    };
    static Class generalNamesClass;
    static Class asnIntegerClass;
    static Class asnBitStringClass;

    public IssuerSerial() {
        super(info);
    }

    public IssuerSerial(Certificate cert) throws AsnException {
        super(info);
        //get the issuer field
        GeneralNames names = null;
        // An empty RDN sequence gives no issuer to name, so the names must come from the extension
        // instead; a certificate with neither ends in AsnException.
        if (cert.getIssuerName().getRDNSequence().size() > 0) {
            //use the issuer field for the issuer name
            names = new GeneralNames(new GeneralName(GeneralName.tagDirectory, cert.getIssuerName()));
        } else {
            ExtensionFactory factory = new ExtensionFactory(cert.getExtensions());
            //get the issuer alternative name
            names = (GeneralNames)factory.getExtension("Issuer Alternative Name");
            if (names == null) {
                throw new AsnException(ACLogFacility.getString("IS_NoIssuerFound", new Object[] {cert}));
            }
        }

        setValue(0, names);
        // The TBS element at index 1 is stored as is as the serial, not rewrapped in a new
        // AsnInteger.
        setValue(1, cert.getTBSCertificate().getValue(1));
        //get the issuer uid field from the tbs certificate
        AsnBitString uid = (AsnBitString)cert.getTBSCertificate().getValue(7);
        if (uid != null) {
            setValue(2, uid);
        }
    }

    public IssuerSerial(GeneralNames issuer, BigInteger serial) {
        super(info);
        setValue(0, issuer);
        setValue(1, new AsnInteger(serial));
    }

    public IssuerSerial(GeneralNames issuer, BigInteger serial, byte[] issuerUID) {
        this(issuer, serial);
        if (issuerUID != null) {
            setValue(2, new AsnBitString(issuerUID));
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an error, because it is called from a static
     * array initializer, which cannot throw checked exceptions.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public GeneralNames getIssuer() {
        return (GeneralNames)getValue(0);
    }

    /**
     * Returns null when no UID was set, for example after the two-argument constructor.
     */
    public byte[] getIssuerUID() {
        AsnBitString uid = (AsnBitString)getValue(2);
        return uid != null ? uid.getRawValue() : null;
    }

    /**
     * Needs a serial at position 1; the no-argument constructor sets none.
     */
    public BigInteger getSerial() {
        return ((AsnInteger)getValue(1)).getBigInteger();
    }
}
