/*
 * Checks the library's DHKEKGenerator against BouncyCastle's RFC 2631 key derivation. Two DH key
 * pairs in one group give a shared secret through the JDK's KeyAgreement. The library then derives
 * the key-encryption key from each side, for two wrap algorithms and with and without user keying
 * material, and both results must equal the reference bytes.
 */
package com.pribenix.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.agreement.kdf.DHKDFParameters;
import org.bouncycastle.crypto.agreement.kdf.DHKEKGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.junit.jupiter.api.Test;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class DHKEKGeneratorTest {

    /** The KEK is the RFC 2631 KDF of the shared secret, with and without user keying material, over two SHA-1 blocks. */
    @Test
    void kekFollowsRfc2631() throws Exception {
        KeyPair a = CmsTestSupport.keys("DH", 1024);
        // b takes a's DH parameters so that the agreement runs in one group.
        KeyPair b = CmsTestSupport.keys("DH", ((DHPublicKey) a.getPublic()).getParams());
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(a.getPrivate());
        ka.doPhase(b.getPublic(), true);
        // zz is the raw shared secret, which the reference KDF is given directly.
        byte[] zz = ka.generateSecret();
        for (byte[] ukm : new byte[][] {null, "user keying material".getBytes()}) {
            // Each entry holds the JCE wrap transformation, the OID the reference KDF is given for
            // it, and the key length in bits: 192 for DESede and 128 for RC2.
            for (Object[] wrap : new Object[][] {{"DESede/CBC/NoPadding", "1.2.840.113549.1.9.16.3.6", 192}, {"RC2/CBC/NoPadding", "1.2.840.113549.1.9.16.3.7", 128}}) {
                int bits = (Integer) wrap[2];
                // The flag is true with a's private key and b's public key, and false with the
                // roles swapped; both calls must produce the same key.
                SecretKey kek = new com.pribenix.cms.DHKEKGenerator().generateKEK(null, true, a.getPrivate(), a.getPublic(), b.getPublic(),
                        "DH", null, null, ukm, bits, (String) wrap[0]);
                SecretKey back = new com.pribenix.cms.DHKEKGenerator().generateKEK(null, false, b.getPrivate(), b.getPublic(), a.getPublic(),
                        "DH", null, null, ukm, bits, (String) wrap[0]);
                DHKEKGenerator ref = new DHKEKGenerator(new SHA1Digest());
                ref.init(new DHKDFParameters(new ASN1ObjectIdentifier((String) wrap[1]), bits, zz, ukm));
                // bits / 8 bytes: 24 for DESede, which is more than one 20-byte SHA-1 output, so
                // the KDF counter reaches a second block.
                byte[] expected = new byte[bits / 8];
                ref.generateBytes(expected, 0, expected.length);
                assertArrayEquals(expected, kek.getEncoded());
                assertArrayEquals(expected, back.getEncoded());
                // The key's algorithm is the cipher part of the transformation, for example DESede
                // from DESede/CBC/NoPadding.
                assertEquals(((String) wrap[0]).split("/")[0], kek.getAlgorithm());
            }
        }
    }
}
