/*
 * Builds a self-signed root certificate and an end-entity certificate it signs. It then checks
 * chain building and verification through CertStore and CertChainEvaluator, the signature check on
 * a CMP message that carries the end-entity certificate, and the CertUtils and Certificates
 * look-ups. certificates() creates both certificates once for the class, and signedBy reuses them
 * to produce decoded CMP messages.
 */
package com.pribenix.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CertStore and CertChainEvaluator on a CA -> end-entity chain and a signed CMP message; CertUtils look-ups. */
class CertChainTest {

    /**
     * Key identifier placed in the end-entity certificate's Subject Key Identifier extension and
     * later searched for with findByKeyId.
     */
    static final byte[] KEY_ID = { 1, 2, 3, 4 };
    static KeyPair caKeys;
    static Certificate ca, ee;

    @BeforeAll
    static void certificates() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        caKeys = kpg.generateKeyPair();
        Extensions ext = new Extensions();
        // A critical Basic Constraints extension marks the root as a CA.
        ext.addValue(new Extension("Basic Constraint", true, new BasicConstraints(true)));
        ca = CmpFixture.certificate("CN=Root,O=Pribenix", caKeys.getPublic(), "CN=Root,O=Pribenix", caKeys.getPrivate(), ext);
        Extensions ski = new Extensions();
        ski.addValue(new Extension("Subject Key Identifier", false, new AsnOctetString(KEY_ID)));
        // Issued under the root's name and signed with the root's private key, so chain building
        // links it to ca. Its subject key is the fixture key.
        ee = CmpFixture.certificate("CN=Dave,O=Pribenix", CmpFixture.KEYS.getPublic(), "CN=Root,O=Pribenix",
                caKeys.getPrivate(), ski);
    }

    /**
     * Signs an initialization request with the given keys and attaches ee. The message can verify
     * under the CA only when the signing key matches ee's public key, as the fixture key does.
     */
    static Message signedBy(KeyPair keys) throws Exception {
        InitializationRequestMessage ir = new InitializationRequestMessage();
        ir.addRequest(CmpFixture.request(0, "CN=Dave,O=Pribenix"));
        ir.setSender(CmpFixture.dn("CN=Dave,O=Pribenix"));
        ir.sign("SHA1withRSA", null, keys.getPrivate());
        ir.addCertificate(ee);
        return CMPMessagesTest.roundTrip(ir);
    }

    @Test
    void chainAndSignedMessageVerifyUnderTheCA() throws Exception {
        // The chain found for ee holds two certificates: ee and the root taken from the trusted
        // array.
        CertChainEvaluator ev = new CertChainEvaluator(new CertStore(new Certificate[] { ca }, new Certificate[] { ee }));
        Certificate[][] chains = ev.getTrustedCertChains(ee, null);
        assertEquals(1, chains.length);
        assertEquals(2, chains[0].length);
        assertTrue(ev.verifyChain(chains[0], Calendar.getInstance()));
        assertEquals(2, ev.getTrustedCertChains(ee, ca)[0].length);
        assertTrue(new CertChainEvaluator(new CertStore(new Certificate[] { ca }, null)).verifyChain(signedBy(CmpFixture.KEYS)));
        // Signed with the CA key instead of ee's key, the message's signature does not match the
        // attached certificate, so verification fails.
        assertFalse(new CertChainEvaluator(new CertStore(new Certificate[] { ca }, null)).verifyChain(signedBy(caKeys)));

        Certificates certs = new Certificates(new Certificate[] { ca, ee });
        // The serial is read as an unsigned big integer (signum 1), so a leading byte with its top
        // bit set does not make it negative.
        assertSame(ee, CertUtils.findByIssuerAndSerial(certs, ca.getSubjectName(), new BigInteger(1, ee.getSerialNumber()))[0]);
        assertSame(ee, CertUtils.findByKeyId(certs, KEY_ID)[0]);
        assertSame(ee, CertUtils.findByName(certs, CmpFixture.dn("CN=Dave,O=Pribenix"), false)[0]);

        // two CAs that certify each other: the issuer walk stops where it meets a certificate again
        Certificate ab = CmpFixture.certificate("CN=A", caKeys.getPublic(), "CN=B", caKeys.getPrivate(), null);
        Certificate ba = CmpFixture.certificate("CN=B", caKeys.getPublic(), "CN=A", caKeys.getPrivate(), null);
        Certificates cross = new Certificates(new Certificate[] { ab, ba });
        // Each certificate names the other as its issuer. The chain from CN=A returns both
        // certificates, and the timeout fails the test if the walk loops.
        assertEquals(2, assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> cross.chain(CmpFixture.name("CN=A"))).length);
    }
}
