/*
 * Builds a CRL field by field, signs it with a fresh RSA key and runs its DER through decode and
 * re-encode, then checks it with this library's verify and with the JDK's X509CRL parser. A second
 * test decodes a CRL resource and reads its entries, reason codes and CRL number. The revoked()
 * helper puts the entry extensions at index 2, and the tests read them back by name through
 * ExtensionFactory. Key pairs come from CertificateTest.keys.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1implicit.CRLReason;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.*;

class CertificateListTest {

    /**
     * Builds one revoked entry: index 0 holds the serial, index 1 the revocation time and index 2
     * a non-critical reason code and invalidity date. The reason int goes straight into CRLReason,
     * so 1 later reads as KEY_COMPROMISE on the JDK side.
     */
    static RevokedCertificate revoked(long serial, int reason) throws Exception {
        RevokedCertificate entry = new RevokedCertificate();
        entry.setValue(0, new AsnInteger(BigInteger.valueOf(serial)));
        entry.setValue(1, new Time(Calendar.getInstance()));
        Extensions ext = new Extensions();
        ext.addValue(new Extension("Reason Code", false, new CRLReason(reason)));
        ext.addValue(new Extension("Invalidity Date", false, new PKIXGeneralizedTime(Calendar.getInstance())));
        entry.setValue(2, ext);
        return entry;
    }

    @Test
    void buildSignEncodeDecodeVerify() throws Exception {
        KeyPair kp = CertificateTest.keys("RSA", 2048);
        TBSCertList tbs = new TBSCertList();
        // Index 0 is the version; index 1 is not set here before sign is called with the algorithm
        // name.
        tbs.setValue(0, new AsnInteger(1));
        tbs.setValue(2, new Name(new RDNSequence("CN=CRL Issuer, C=DE")));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 7);
        // Index 3 is the current time and index 4 is seven days later.
        tbs.setValue(3, new Time(Calendar.getInstance()));
        tbs.setValue(4, new Time(next));
        RevokedCertificates list = new RevokedCertificates();
        // Serials 17 and 18 carry reasons 1 and 4. Below, the second entry is read by position
        // (index 1) and the first by serial through the JDK.
        list.addValue(revoked(17, 1));
        list.addValue(revoked(18, 4));
        tbs.setValue(5, list);
        Extensions crlExt = new Extensions();
        crlExt.addValue(new Extension("CRL Number", false, new AsnInteger(42)));
        tbs.setValue(6, crlExt);
        CertificateList crl = new CertificateList(tbs, null, null);
        crl.sign("SHA256withRSA", null, kp.getPrivate());

        // Every test here uses encode(2) for the DER form. Decoding those bytes must give an exact
        // re-encoding, so any field whose encoding changes on the way back in fails the test.
        byte[] der = crl.encode(2);
        CertificateList back = new CertificateList();
        back.decode(der, 2);
        assertArrayEquals(der, back.encode(2));
        assertTrue(back.verify(kp.getPublic()));
        // Walks down the decoded tree by index: the CRL's index 0 is the TBSCertList, its index 5
        // is the revoked list, and entry 1 is the one built with reason 4.
        RevokedCertificate second = (RevokedCertificate) ((RevokedCertificates) ((TBSCertList) back.getValue(0)).getValue(5)).getValue(1);
        CRLReason reason = (CRLReason) new ExtensionFactory((Extensions) second.getValue(2)).getExtension("Reason Code");
        assertEquals(4, reason.getValue());
        assertEquals("superseded", reason.getValueIdentifier());

        // Parses the same bytes with the platform's X.509 factory, which is an independent check
        // of the encoding; verify throws if the signature does not match.
        X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
        jdk.verify(kp.getPublic());
        assertEquals(java.security.cert.CRLReason.KEY_COMPROMISE,
                jdk.getRevokedCertificate(BigInteger.valueOf(17)).getRevocationReason());
    }

    @Test
    void readsOpenSslCrl() throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate ca;
        byte[] der;
        try (InputStream in = getClass().getResourceAsStream("ca.pem")) { ca = (X509Certificate) cf.generateCertificate(in); }
        // The CRL is read through the JDK and taken out again with getEncoded, so der holds DER
        // bytes whatever form the resource file has.
        try (InputStream in = getClass().getResourceAsStream("ca.crl")) { der = ((X509CRL) cf.generateCRL(in)).getEncoded(); }
        CertificateList crl = new CertificateList();
        crl.decode(der, 2);
        assertArrayEquals(der, crl.encode(2));
        // Verified with the public key of the CA certificate read from ca.pem.
        assertTrue(crl.verify(ca.getPublicKey()));
        TBSCertList tbs = (TBSCertList) crl.getValue(0);
        RevokedCertificates list = (RevokedCertificates) tbs.getValue(5);
        assertEquals(2, list.size());
        RevokedCertificate first = (RevokedCertificate) list.getValue(0);
        // The resource's first entry has serial 0x1000 (4096) and reason 1.
        assertEquals(BigInteger.valueOf(0x1000), ((AsnInteger) first.getValue(0)).getBigInteger());
        assertEquals(1, ((CRLReason) new ExtensionFactory((Extensions) first.getValue(2)).getExtension("Reason Code")).getValue());
        // CRL Number comes back as an AsnInteger with the value one.
        assertEquals(BigInteger.ONE, ((AsnInteger) new ExtensionFactory((Extensions) tbs.getValue(6)).getExtension("CRL Number")).getBigInteger());
    }
}
