/*
 * Builds one of each supported certificate extension and puts all twelve into a signed
 * certificate. It checks the result through the JDK's X509Certificate getters and, after decode
 * and re-encode, through ExtensionFactory. A second test reads the extensions of the ca.pem
 * resource. A third covers DEFAULT handling, decode failures that depend on criticality, and
 * constructor and encode errors. all() is the single source of the extension set, and
 * typedValuesInACertificate relies on its count and order.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExtensionsTest {

    /**
     * Each string is "Type:value", and the prefix picks the GeneralName choice; rulesAndErrors
     * shows that a missing or unknown prefix throws IllegalArgumentException.
     */
    static GeneralNames names(String... s) {
        GeneralName[] n = new GeneralName[s.length];
        for (int i = 0; i < s.length; i++) n[i] = new GeneralName(s[i]);
        return new GeneralNames(n);
    }

    static Extensions all() throws Exception {
        Extensions ext = new Extensions();
        // BasicConstraints(2) reads back as 2 both from the JDK's getBasicConstraints and from
        // pathLength.
        ext.addValue(new Extension("Basic Constraint", true, new BasicConstraints(2)));
        // In KeyUsage bit order, bits 0, 5 and 6 are digitalSignature, keyCertSign and cRLSign.
        // The JDK returns a nine-entry boolean array with those positions true.
        ext.addValue(new Extension("Key Usage", true, new AsnNamedBitString(new Bits(new int[] {0, 5, 6}))));
        ext.addValue(new Extension("Subject Key Identifier", false, new AsnOctetString(new byte[] {1, 2, 3})));
        ext.addValue(new Extension("Authority Key Identifier", false, new AuthorityKeyIdentifier(new byte[] {1, 2, 3})));
        GeneralNames san = names("Mail:a@b.org", "DNS:www.b.org", "URI:http://b.org/", "IP:127.0.0.1", "Directory:CN=x, O=y", "RegisteredID:1.2.3.4");
        // The otherName entry is added through the tag constructor and becomes index 6. The JDK
        // listing below filters tag 0 out, and a direct check reads its UTF8 value.
        san.addValue(new GeneralName(GeneralName.tagOther, new AnotherName(new AsnObjectId("1.3.6.1.4.1.311.20.2.3"), new AsnUTF8String("u@b.org"))));
        ext.addValue(new Extension("Subject Alternative Name", false, san));
        ext.addValue(new Extension("Issuer Alternative Name", false, names("URI:http://ca.b.org/")));
        AccessDescription ad = new AccessDescription();
        // Index 0 is the access method OID and index 1 is the location as a URI GeneralName.
        ad.setValue(0, new AsnObjectId("1.3.6.1.5.5.7.48.1"));
        ad.setValue(1, new GeneralName("URI:http://127.0.0.1/ocsp"));
        AuthorityInfoAccessSyntax aia = new AuthorityInfoAccessSyntax();
        aia.addValue(ad);
        ext.addValue(new Extension("Authority Information Access", false, aia));
        DistributionPoint dp = new DistributionPoint();
        // Only the distribution-point name at index 0 is set, in the full-name form.
        dp.setValue(0, new DistributionPointName(DistributionPointName.fullNameTag, names("URI:http://127.0.0.1/ca.crl")));
        CRLDistPointsSyntax crldp = new CRLDistPointsSyntax();
        crldp.addValue(dp);
        ext.addValue(new Extension("CRL Distribution Points", false, crldp));
        CertificatePolicies cp = new CertificatePolicies();
        // Policies are given by name; an unknown name throws, as rulesAndErrors shows.
        cp.addValue(new PolicyInformation("anyPolicy", null));
        ext.addValue(new Extension("Certificate Policies", false, cp));
        ext.addValue(new Extension("Extended Key Usage", false, new KeyPurposeIds(new String[] {"serverAuth", "clientAuth"})));
        GeneralSubtree st = new GeneralSubtree();
        st.setValue(0, new GeneralName("DNS:b.org"));
        GeneralSubtrees sts = new GeneralSubtrees();
        sts.addValue(st);
        NameConstraints nc = new NameConstraints();
        // Only the permitted subtrees at index 0 are set.
        nc.setValue(0, sts);
        ext.addValue(new Extension("Name Constraints", true, nc));
        PolicyConstraints pc = new PolicyConstraints();
        pc.setValue(0, new AsnInteger(0));
        ext.addValue(new Extension("Policy Constraints", true, pc));
        return ext;
    }

    @Test
    void typedValuesInACertificate() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        Name name = new Name(new RDNSequence("CN=ext"));
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
        keyInfo.decode(SecurityUtils.getX509Encoded(kp.getPublic()), 2);
        Certificate cert = new Certificate(new TBSCertificate(null, new AsnInteger(1),
                new SignatureAlgorithmIdentifier("SHA256withRSA", (java.security.AlgorithmParameters) null),
                name, new Validity(1), name, keyInfo, null, null, all()));
        cert.sign("SHA256withRSA", null, kp.getPrivate());
        byte[] der = cert.encode(2);

        X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        // The JDK's getVersion returns 3, which is the v3 encoding needed because extensions are
        // present.
        assertEquals(2, jdk.getVersion() - 1);
        assertEquals(2, jdk.getBasicConstraints());
        assertArrayEquals(new boolean[] {true, false, false, false, false, true, true, false, false}, jdk.getKeyUsage());
        assertEquals(List.of("1.3.6.1.5.5.7.3.1", "1.3.6.1.5.5.7.3.2"), jdk.getExtendedKeyUsage());
        // getSubjectAlternativeNames returns [tag, value] pairs. After the otherName (tag 0) is
        // dropped, the rest keep the order of all() with the standard GeneralName tag numbers.
        assertEquals("[[1, a@b.org], [2, www.b.org], [6, http://b.org/], [7, 127.0.0.1], [4, CN=x,O=y], [8, 1.2.3.4]]",
                jdk.getSubjectAlternativeNames().stream().filter(l -> (Integer) l.get(0) != 0).toList().toString());

        Certificate back = new Certificate();
        back.decode(der, 2);
        assertArrayEquals(der, back.encode(2));
        ExtensionFactory f = new ExtensionFactory(back.getExtensions());
        // Twelve is the number of addValue calls in all().
        assertEquals(12, f.getObjectIds().length);
        assertEquals(2, ((BasicConstraints) f.getExtension("Basic Constraint")).pathLength());
        assertArrayEquals(new int[] {0, 5, 6}, ((AsnNamedBitString) f.getExtension("Key Usage")).getValue().getSetBits());
        assertArrayEquals(new byte[] {1, 2, 3}, ((AsnOctetString) f.getExtension("Subject Key Identifier")).getValue());
        GeneralNames san = (GeneralNames) f.getExtension("Subject Alternative Name");
        assertEquals(7, san.size());
        // Entry 6 is the otherName, and its index 1 holds the UTF8 value.
        assertEquals(new AsnUTF8String("u@b.org"), ((AnotherName) ((GeneralName) san.getValue(6)).getChoice()).getValue(1));
        assertEquals("http://127.0.0.1/ocsp", ((AsnIA5String) ((GeneralName) ((AccessDescription)
                ((AuthorityInfoAccessSyntax) f.getExtension("Authority Information Access")).getValue(0)).getValue(1)).getChoice()).getValue());
        // For extensions with no detailed check, the typed object must re-encode to the same
        // length as the raw extnValue octets. A length mismatch would show that the decode lost or
        // added a field.
        for (String n : new String[] {"Authority Key Identifier", "Issuer Alternative Name", "CRL Distribution Points",
                "Certificate Policies", "Extended Key Usage", "Name Constraints", "Policy Constraints"})
            assertEquals(back.getExtensions().getExtension(n).getValue().length, f.getExtension(n).encode(2).length, n);
    }

    @Test
    void extensionsOfAnOpenSslCertificate() throws Exception {
        Certificate cert = new Certificate();
        try (InputStream in = Certificate.class.getResourceAsStream("ca.pem")) {
            cert.decode(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded(), 2);
        }
        ExtensionFactory f = new ExtensionFactory(cert.getExtensions());
        assertEquals(1, ((BasicConstraints) f.getExtension("Basic Constraint")).pathLength());
        // GeneralName.toString prints "Mail:" directly followed by the value, but puts a blank
        // after "IP:", as these two expectations show.
        assertEquals("Mail:ca@example.org", ((GeneralNames) f.getExtension("Subject Alternative Name")).getValue(0).toString().trim());
        assertEquals("IP: 127.0.0.1", ((GeneralNames) f.getExtension("Subject Alternative Name")).getValue(3).toString().trim());
        // The authority key identifier (index 0) equals the subject key identifier, which fits the
        // self-signed CA verified in CertificateTest.
        assertArrayEquals(((AsnOctetString) f.getExtension("Subject Key Identifier")).getValue(),
                ((AsnOctetString) ((AuthorityKeyIdentifier) f.getExtension("Authority Key Identifier")).getValue(0)).getValue());
        assertEquals(1, ((CRLDistPointsSyntax) f.getExtension("CRL Distribution Points")).size());
        assertEquals(1, ((CertificatePolicies) f.getExtension("Certificate Policies")).size());
        // getExtension also accepts an OID instead of a name.
        assertEquals(2, ((KeyPurposeIds) f.getExtension(new AsnObjectId("2.5.29.37"))).size());
        assertNotNull(f.getExtension("Authority Information Access"));
        // An absent extension gives null rather than an exception.
        assertNull(f.getExtension("Policy Mappings"));
    }

    @Test
    void rulesAndErrors() throws Exception {
        // DEFAULT values are left out of the DER and come back on decode
        assertEquals("3000", ArrayUtils.toHex(new BasicConstraints(false).encode(2)));
        BasicConstraints bc = new BasicConstraints();
        // Decoding the empty SEQUENCE restores cA false, and pathLength reports -1 when no length
        // is present.
        bc.decode(new byte[] {0x30, 0}, 2);
        assertFalse(bc.isCA());
        assertEquals(-1, bc.pathLength());

        // an extension value that does not decode: null, or AsnException when critical
        Extensions ext = new Extensions();
        // The octets {4, 0} are an empty OCTET STRING, not the SEQUENCE BasicConstraints expects,
        // so decoding fails; for a non-critical extension the result is null.
        ext.addValue(new Extension(new AsnObjectId("2.5.29.19"), new com.pribenix.asn.AsnBoolean(false), new AsnOctetString(new byte[] {4, 0})));
        assertNull(new ExtensionFactory(ext).getExtension("Basic Constraint"));
        // The same value marked critical makes the failure surface as AsnException.
        ext.setValue(0, new Extension(new AsnObjectId("2.5.29.19"), new com.pribenix.asn.AsnBoolean(true), new AsnOctetString(new byte[] {4, 0})));
        assertThrows(AsnException.class, () -> new ExtensionFactory(ext).getExtension("Basic Constraint"));

        assertThrows(IllegalArgumentException.class, () -> new GeneralName("no type"));
        assertThrows(IllegalArgumentException.class, () -> new GeneralName("Fax:123"));
        assertThrows(IllegalArgumentException.class, () -> new KeyPurposeIds(new String[] {"coffeeMaking"}));
        assertThrows(IllegalArgumentException.class, () -> new PolicyInformation("noSuchPolicy", null));
        // An empty GeneralNames is accepted at construction and fails only at encode.
        assertThrows(AsnException.class, () -> new GeneralNames().encode(2));
        // An authority key identifier with only the issuer at index 1 fails at encode; with both
        // issuer and serial, as on the next statement, it encodes.
        assertThrows(AsnException.class, () -> {
            AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier();
            aki.setValue(1, names("DNS:a"));
            aki.encode(2);
        });
        new AuthorityKeyIdentifier(names("Directory:CN=ca"), java.math.BigInteger.TEN).encode(2);
        assertEquals("keyCompromise", new CRLReason(1).getValueIdentifier());
        // Reason 1 maps to keyCompromise, while 7 is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> new CRLReason(7));
    }
}
