/*
 * Static helpers that search certificates and pull identifiers out of certificates and certificate
 * templates. Each find method has a Certificates form and an array form with the same logic. It
 * scans in input order, collects matches in a Vector, and returns them as an array, or null when
 * the input is null or nothing matches. Name searches go through getSubjectNames and getNames,
 * which combine the directory name with the alternative-name extension. Key-id searches go through
 * getKeyId, which reads the Subject Key Identifier extension. An AsnException from extension
 * parsing is logged at level 3 and treated as an absent value.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.util.Vector;

public class CertUtils {
    private CertUtils() {
    }

    /**
     * Works in one of two modes, chosen by whether name is null. With a name, field 3 of the
     * TBSCertificate must equal name and field 1 must equal asnInteger, and asnOctetString is
     * ignored. With a null name, the Subject Key Identifier extension must be present and equal
     * asnOctetString, and asnInteger is ignored. For example, certMatches(c, null, null, id)
     * compares only the key identifier.
     */
    public static final boolean certMatches(Certificate certificate, Name name,
                                            AsnInteger asnInteger, AsnOctetString asnOctetString) {
        if (name != null) {
            AsnSequence tbsCertificate = certificate.getTBSCertificate();
            return !tbsCertificate.getValue(3).equals(name) ? false : (tbsCertificate.getValue(1).equals(asnInteger));
        } else {
            try {
                ExtensionFactory factory = new ExtensionFactory(certificate.getExtensions());
                AsnOctetString keyId = (AsnOctetString) factory.getExtension("Subject Key Identifier");
                return keyId != null && keyId.equals(asnOctetString);
            } catch (AsnException e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 3, e);
                return false;
            }
        }
    }

    /**
     * Keeps each certificate whose field 1 equals bigInteger and whose issuer name equals name.
     * Matches come back in input order and duplicates stay. No match gives null, not an empty
     * array, so callers must check for null.
     */
    public static final Certificate[] findByIssuerAndSerial(Certificates certificates, Name name, BigInteger bigInteger) {
        if (certificates == null) return null;
        Vector matches = new Vector();
        // The serial is wrapped once, outside the loop, so the equals call compares two ASN.1
        // integers rather than an AsnInteger with a BigInteger.
        AsnInteger serial = new AsnInteger(bigInteger);

        for (int i = 0; i < certificates.size(); ++i) {
            Certificate certificate = (Certificate) certificates.getValue(i);
            if (certificate.getTBSCertificate().getValue(1).equals(serial) && certificate.getIssuerName().equals(name)) {
                matches.addElement(certificate);
            }
        }

        if (matches.size() == 0) {
            return null;
        } else {
            Certificate[] result = new Certificate[matches.size()];
            matches.copyInto(result);
            return result;
        }
    }

    /**
     * Array form of the Certificates overload, with the same matching and null rules.
     */
    public static final Certificate[] findByIssuerAndSerial(Certificate[] certificates, Name name, BigInteger bigInteger) {
        if (certificates == null) return null;
        Vector matches = new Vector();
        AsnInteger serial = new AsnInteger(bigInteger);

        for (int i = 0; i < certificates.length; ++i) {
            Certificate certificate = certificates[i];
            if (certificate.getTBSCertificate().getValue(1).equals(serial) && certificate.getIssuerName().equals(name)) {
                matches.addElement(certificate);
            }
        }

        if (matches.size() == 0) {
            return null;
        } else {
            Certificate[] result = new Certificate[matches.size()];
            matches.copyInto(result);
            return result;
        }
    }

    /**
     * Returns the certificates whose Subject Key Identifier bytes equal bytes by content, using
     * ArrayUtils.areEqual. Certificates without that extension, or whose extensions fail to parse,
     * are skipped.
     */
    public static final Certificate[] findByKeyId(Certificates certificates, byte[] bytes) {
        if (certificates == null) return null;
        Vector matches = new Vector();

        for (int i = 0; i < certificates.size(); ++i) {
            Certificate certificate = (Certificate) certificates.getValue(i);
            byte[] keyId = getKeyId(certificate);
            if (keyId != null && ArrayUtils.areEqual(keyId, bytes)) {
                matches.addElement(certificate);
            }
        }

        if (matches.size() == 0) {
            return null;
        } else {
            Certificate[] result = new Certificate[matches.size()];
            matches.copyInto(result);
            return result;
        }
    }

    /**
     * Array form of the overload above, with the same rules.
     */
    public static final Certificate[] findByKeyId(Certificate[] certificates, byte[] bytes) {
        if (certificates == null) return null;
        Vector matches = new Vector();

        for (int i = 0; i < certificates.length; ++i) {
            byte[] keyId = getKeyId(certificates[i]);
            if (keyId != null && ArrayUtils.areEqual(keyId, bytes)) {
                matches.addElement(certificates[i]);
            }
        }

        if (matches.size() == 0) {
            return null;
        } else {
            Certificate[] result = new Certificate[matches.size()];
            matches.copyInto(result);
            return result;
        }
    }

    /**
     * Returns each certificate whose subject names, as built by getNames, contain generalName.
     * With includeAltNames, the Subject Alternative Name entries are searched as well.
     */
    public static final Certificate[] findByName(Certificates certificates, GeneralName generalName, boolean includeAltNames) {
        if (certificates == null) return null;
        Vector matches = new Vector();

        for (int i = 0; i < certificates.size(); ++i) {
            Certificate certificate = (Certificate) certificates.getValue(i);
            GeneralNames subjectNames = getSubjectNames(certificate, includeAltNames);
            if (subjectNames != null) {
                for (int j = 0; j < subjectNames.size(); ++j) {
                    if (generalName.equals(subjectNames.getName(j))) {
                        matches.addElement(certificate);
                        // Stopping at the first hit means a certificate that lists generalName
                        // twice is added only once.
                        break;
                    }
                }
            }
        }

        if (matches.size() == 0) {
            return null;
        } else {
            Certificate[] result = new Certificate[matches.size()];
            matches.copyInto(result);
            return result;
        }
    }

    /**
     * Array form of the overload above, with the same rules.
     */
    public static final Certificate[] findByName(Certificate[] certificates, GeneralName generalName, boolean includeAltNames) {
        if (certificates == null) return null;
        Vector matches = new Vector();

        for (int i = 0; i < certificates.length; ++i) {
            GeneralNames subjectNames = getSubjectNames(certificates[i], includeAltNames);
            if (subjectNames != null) {
                for (int j = 0; j < subjectNames.size(); ++j) {
                    if (generalName.equals(subjectNames.getName(j))) {
                        matches.addElement(certificates[i]);
                        break;
                    }
                }
            }
        }

        if (matches.size() == 0) {
            return null;
        } else {
            Certificate[] result = new Certificate[matches.size()];
            matches.copyInto(result);
            return result;
        }
    }

    /**
     * Issuer counterpart of getSubjectNames, using the Issuer Alternative Name extension.
     */
    public static final GeneralNames getIssuerNames(CertTemplate certTemplate, boolean includeAltNames) {
        return getNames(certTemplate.getIssuerName(), certTemplate.getExtensions(), "Issuer Alternative Name", includeAltNames);
    }

    public static final GeneralNames getIssuerNames(Certificate certificate, boolean includeAltNames) {
        return getNames(certificate.getIssuerName(), certificate.getExtensions(), "Issuer Alternative Name", includeAltNames);
    }

    public static final byte[] getKeyId(CertTemplate certTemplate) {
        return getKeyId(certTemplate.getExtensions());
    }

    /**
     * Returns the raw Subject Key Identifier bytes, or null when the extension is absent or cannot
     * be parsed.
     */
    public static final byte[] getKeyId(Certificate cert) {
        return getKeyId((cert.getExtensions()));
    }

    /**
     * Returns the content of the Subject Key Identifier octet string. On AsnException it logs and
     * falls through to null, the same result as a missing extension.
     */
    private static final byte[] getKeyId(Extensions extensions) {
        try {
            ExtensionFactory factory = new ExtensionFactory(extensions);
            AsnOctetString keyId = (AsnOctetString) factory.getExtension("Subject Key Identifier");
            if (keyId != null) return keyId.getValue();
        } catch (AsnException e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 3, e);
        }

        return null;
    }

    // Without includeAltNames a non-empty directory name is returned alone; otherwise the
    // alternative-name extension is used, with the directory name appended if present.
    private static final GeneralNames getNames(Name name, Extensions extensions, String extensionName, boolean includeAltNames) {
        GeneralName directoryName = null;
        // An empty RDN sequence counts as no directory name, so an empty subject never becomes a
        // GeneralName.
        if (name != null && name.getRDNSequence().size() > 0) {
            directoryName = new GeneralName(GeneralName.tagDirectory, name);
        }

        if (directoryName != null && !includeAltNames) {
            return new GeneralNames(directoryName);
        } else {
            // This branch runs when there is no directory name or includeAltNames is true. So a
            // certificate with an empty subject still returns its alternative names even when
            // includeAltNames is false.
            try {
                ExtensionFactory factory = new ExtensionFactory(extensions);
                GeneralNames altNames = (GeneralNames) factory.getExtension(extensionName);
                if (altNames != null) {
                    if (directoryName != null && includeAltNames) {
                        // The directory name is appended after the alternative names, into the
                        // object the factory returned. For example, two DNS names plus a subject
                        // give three entries, with the subject last.
                        altNames.addValue(directoryName);
                    }

                    return altNames;
                }
            } catch (AsnException e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 3, e);
            }

            // Fallback when the extension is missing or fails to parse: the directory name alone,
            // or null when neither exists.
            return directoryName != null ? new GeneralNames(directoryName) : null;
        }
    }

    public static final GeneralNames getSubjectNames(CertTemplate certTemplate, boolean includeAltNames) {
        return getNames(certTemplate.getSubjectName(), certTemplate.getExtensions(), "Subject Alternative Name", includeAltNames);
    }

    public static final GeneralNames getSubjectNames(Certificate certificate, boolean includeAltNames) {
        return getNames(certificate.getSubjectName(), certificate.getExtensions(), "Subject Alternative Name", includeAltNames);
    }
}
