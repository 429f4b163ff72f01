/*
 * Tests WTLS certificates on elliptic curves chosen by WTLS parameter index. For each index it
 * makes a key pair through ECParameters and the Certicom provider, then issues and signs a
 * self-signed certificate. It checks that the certificate encodes and decodes unchanged, that it
 * verifies with its own key and not with another, and that the decoded key and key identifier are
 * kept.
 */
package com.pribenix.wtls;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.security.interfaces.ECPublicKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class WTLSCertificateECTest {

    @BeforeAll
    static void certicom() {
        Security.addProvider(new certicom.Certicom());
        SecurityUtils.setPreferredProviders(new String[] { "Certicom" });
    }

    @AfterAll
    static void jdkFirst() {
        SecurityUtils.setPreferredProviders(new String[] { null });
    }

    /**
     * The curve spec comes from ECParameters for the given index, so the key pair lies on that
     * WTLS curve.
     */
    static KeyPair keyPair(int paramIndex) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA");
        g.initialize(ECParameters.getAlgParamSpec(paramIndex));
        return g.generateKeyPair();
    }

    /** a binary curve given explicitly (1) and a prime curve by its OID (6, secp112r1); self-signed */
    @ParameterizedTest
    @ValueSource(ints = { 1, 6 })
    void ecCertificateOnWtlsCurve(int paramIndex) throws Exception {
        // The second key pair is on the same curve, so the failed verify must come from the wrong
        // key and not from a curve mismatch.
        KeyPair phone = keyPair(paramIndex), other = keyPair(paramIndex);
        // Issuer and subject are both "Phone" and the certificate is signed with the phone's own
        // key, so verify() with no arguments can check it against the certificate's own public
        // key.
        ToBeSignedCertificate tbs = new ToBeSignedCertificate(1, SignatureAlgorithm.ECDSA_SHA,
                new Identifier("Phone"), WTLSCertificateTest.at(2026), WTLSCertificateTest.at(2030),
                new Identifier("Phone"), PublicKeyType.ECDSA, new ParameterSpecifier(paramIndex), phone.getPublic());
        WTLSCertificate cert = new WTLSCertificate(tbs);
        cert.sign("SHA1withECDSA", phone.getPrivate());

        byte[] der = ArrayUtils.encode(cert);
        WTLSCertificate back = new WTLSCertificate(new ByteArrayInputStream(der));
        assertArrayEquals(der, ArrayUtils.encode(back));
        assertTrue(back.verify());
        assertFalse(back.verify("SHA1withECDSA", other.getPublic()));
        // The X coordinate of the decoded key must match the original key's.
        assertArrayEquals(((ECPublicKey) phone.getPublic()).getX(), ((ECPublicKey) back.getPublicKey()).getX());
        // The subject key identifier is 20 bytes long.
        assertEquals(20, back.getSubjectKeyIdentifier().length);
        assertTrue(back.toFriendlyString(0).contains("ECDSA"));
    }
}
