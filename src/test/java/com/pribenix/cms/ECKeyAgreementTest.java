/*
 * Runs CMS EnvelopedData key agreement with elliptic-curve keys: ECDH to a recipient certificate,
 * the same job with the Certicom provider preferred, and ECMQV with originator and recipient
 * certificates. Each case is encoded, re-read and decrypted. The file also compares
 * ECDHKEKGenerator.kdf with BouncyCastle's KDF2 and checks the DER layout of ECC_CMS_SharedInfo.
 * The preferred-provider setting goes through a static SecurityUtils method, so it is reset after
 * every test to keep it from carrying over into the next one.
 */
package com.pribenix.cms;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;

import java.security.KeyPair;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;

import javax.security.spec.CurveOIDParameterSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ECKeyAgreementTest {

    static final byte[] DATA = "secret CMS content".getBytes();

    @AfterEach
    void jdkFirst() {
        // A single null entry is how the tests put the default provider order first again.
        SecurityUtils.setPreferredProviders(new String[] { null });
    }

    @Test
    void ecdhRecipient() throws Exception {
        // secp256r1 keys from the default EC generator; a fresh pair on the same curve below gives
        // a private key that does not match.
        KeyPair r = CmsTestSupport.keys("EC", new ECGenParameterSpec("secp256r1"));
        Certificate cr = CmsTestSupport.cert(r, "ECDH recipient", 31);
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        // The certificate's EC key leads addRecipient to key agreement, which reads back as ECDH.
        ed.addRecipient(cr);
        EnvelopedData back = EnvelopedDataTest.reread(ed);
        assertEquals("ECDH", back.findKARecipInfo(cr).getKeyEncAlgId().getAlgorithm());
        assertArrayEquals(DATA, back.getData(cr, r.getPrivate()));
        // A private key from another pair on the same curve must not decrypt.
        assertThrows(Exception.class, () -> back.getData(cr, CmsTestSupport.keys("EC", new ECGenParameterSpec("secp256r1")).getPrivate()));
    }

    /** the same job with "Certicom" named first, as ECMQV needs: the ephemeral key keeps its curve's OID */
    @Test
    void ecdhRecipientWithCerticomFirst() throws Exception {
        // Security.addProvider does nothing when a provider of that name is already installed, so
        // several tests can call it.
        Security.addProvider(new certicom.Certicom());
        SecurityUtils.setPreferredProviders(new String[] { "Certicom" });
        // Runs the ECDH body again under the new order; the reset in jdkFirst runs after this
        // test, not after the inner call.
        ecdhRecipient();
    }

    @Test
    void ecmqvRecipient() throws Exception {
        Security.addProvider(new certicom.Certicom());
        SecurityUtils.setPreferredProviders(new String[] { "Certicom" });
        // The curve is given by OID for the Certicom provider's ECDSA key generator.
        CurveOIDParameterSpec secp160r2 = new CurveOIDParameterSpec("1.3.132.0.30");
        KeyPair o = CmsTestSupport.keys("ECDSA", secp160r2), r = CmsTestSupport.keys("ECDSA", secp160r2);
        Certificate co = CmsTestSupport.cert(o, "MQV originator", 41), cr = CmsTestSupport.cert(r, "MQV recipient", 42);
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        // Static-static agreement: the originator's private key and certificate are passed
        // together with the recipient certificate.
        ed.addRecipient(o.getPrivate(), co, cr, "ECMQV", null, null, null, null, null, -1);
        // Value 1 of the envelope takes the OriginatorInfo, so the recipient can find the
        // originator's certificate after decoding.
        ed.setValue(1, new OriginatorInfo(new CertificateSet(new Certificate[] { co }), null));
        EnvelopedData back = EnvelopedDataTest.reread(ed);
        assertEquals("ECMQV", back.findKARecipInfo(cr).getKeyEncAlgId().getAlgorithm());
        assertArrayEquals(DATA, back.getData(cr, r.getPrivate()));
        assertThrows(Exception.class, () -> back.getData(cr, CmsTestSupport.keys("ECDSA", secp160r2).getPrivate()));
    }

    /** the X9.63 KDF against BouncyCastle's KDF2 (same construction, counter from 1); the RFC 3278 shared info */
    @Test
    void x963KdfAndSharedInfo() throws Exception {
        // A fixed 24-byte secret filled with 7, and three bytes of user keying material.
        byte[] z = new byte[24], ukm = { 1, 2, 3 };
        java.util.Arrays.fill(z, (byte) 7);
        // Shared info for a 192-bit DESede key.
        byte[] info = new ECC_CMS_SharedInfo("DESede/CBC/NoPadding", ukm, 192).encode(2);
        // 45 bytes need three 20-byte SHA-1 blocks, so the counter is checked past its first
        // value.
        byte[] expected = new byte[45];
        org.bouncycastle.crypto.generators.KDF2BytesGenerator kdf2 =
                new org.bouncycastle.crypto.generators.KDF2BytesGenerator(new org.bouncycastle.crypto.digests.SHA1Digest());
        kdf2.init(new org.bouncycastle.crypto.params.KDFParameters(z, info));
        kdf2.generateBytes(expected, 0, expected.length);
        assertArrayEquals(expected, ECDHKEKGenerator.kdf(z, 45, info));

        // BouncyCastle decodes the info independently: the key-wrap algorithm identifier comes
        // first, then the user keying material under an explicit tag, then the supplementary info
        // under explicit tag 2.
        org.bouncycastle.asn1.ASN1Sequence seq = org.bouncycastle.asn1.ASN1Sequence.getInstance(info);
        assertEquals("1.2.840.113549.1.9.16.3.6", org.bouncycastle.asn1.x509.AlgorithmIdentifier
                .getInstance(seq.getObjectAt(0)).getAlgorithm().getId());
        assertArrayEquals(ukm, org.bouncycastle.asn1.ASN1OctetString.getInstance(
                ((org.bouncycastle.asn1.ASN1TaggedObject) seq.getObjectAt(1)).getExplicitBaseObject()).getOctets());
        org.bouncycastle.asn1.ASN1TaggedObject supp = (org.bouncycastle.asn1.ASN1TaggedObject) seq.getObjectAt(2);
        assertEquals(2, supp.getTagNo());
        // The key length 192 as a 4-byte big-endian integer.
        assertArrayEquals(new byte[] { 0, 0, 0, (byte) 192 },
                org.bouncycastle.asn1.ASN1OctetString.getInstance(supp.getExplicitBaseObject()).getOctets());
        // Without user keying material the optional field is left out, so the sequence has only
        // two elements.
        assertEquals(2, org.bouncycastle.asn1.ASN1Sequence.getInstance(
                new ECC_CMS_SharedInfo("DESede/CBC/NoPadding", null, 192).encode(2)).size());
    }
}
