/*
 * Tests SecurityUtils' conversions between JDK keys and their PKCS#8 and X.509 encodings.
 * PrivateKeyInfo is both decoded from JDK bytes and built from its parts. The preferred-provider
 * list that getPreferredInstance walks is tested as well. That list is process-wide, so its test
 * saves it and restores it in a finally block.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs8.PrivateKeyAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.DssParams;
import org.junit.jupiter.api.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;

import static org.junit.jupiter.api.Assertions.*;

class SecurityUtilsTest {

    @Test
    void keysThroughPkcs8AndX509() throws Exception {
        for (String alg : new String[] {"RSA", "DSA"}) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
            kpg.initialize(1024);
            KeyPair kp = kpg.generateKeyPair();
            // For both RSA and DSA at 1024 bits, encoding and then decoding gives a key equal to
            // the original.
            assertEquals(kp.getPrivate(), SecurityUtils.getPrivateKey(SecurityUtils.getPKCS8Encoded(kp.getPrivate())));
            assertEquals(kp.getPublic(), SecurityUtils.getPublicKey(SecurityUtils.getX509Encoded(kp.getPublic())));
            PrivateKeyInfo info = new PrivateKeyInfo();
            // Decoding the JDK's PKCS#8 bytes puts the algorithm identifier at element 1, which
            // reports the algorithm by name. Re-encoding returns the original bytes.
            info.decode(kp.getPrivate().getEncoded(), 2);
            assertEquals(alg, ((PrivateKeyAlgorithmIdentifier) info.getValue(1)).getAlgorithm());
            assertArrayEquals(kp.getPrivate().getEncoded(), info.encode(2));
        }
    }

    @Test
    void pkcs8FromItsParts() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
        kpg.initialize(1024);
        DSAPrivateKey key = (DSAPrivateKey) kpg.generateKeyPair().getPrivate();
        DSAParams p = key.getParams();
        // as security.provider.DSAKeyFactory builds it
        PrivateKeyInfo info = new PrivateKeyInfo(new PrivateKeyAlgorithmIdentifier(new AsnObjectId("1.2.840.10040.4.1"),
                new DssParams(p.getP(), p.getQ(), p.getG())), new AsnOctetString(new AsnInteger(key.getX()).encode(2)), null);
        // The hand-built structure must equal SUN's encoding byte for byte, and getKey("SUN")
        // rebuilds a key equal to the original.
        assertArrayEquals(key.getEncoded(), info.encode(2));
        assertEquals(key, info.getKey("SUN"));

        // an algorithm missing from PrivateKeyAlgorithms does not decode
        PrivateKey ed = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPrivate();
        assertThrows(NoSuchAlgorithmException.class, () -> SecurityUtils.getPrivateKey(ed.getEncoded()));
        // A structure too short to be a PrivateKeyInfo fails in ASN.1 decoding with AsnException.
        assertThrows(AsnException.class, () -> SecurityUtils.getPrivateKey(new byte[] {0x30, 0x03, 0x02, 0x01, 0x00}));
    }

    @Test
    void preferredProviders() throws Exception {
        // Saved so the finally block can put the list back for other tests.
        String[] saved = SecurityUtils.getPreferredProviders();
        // other classes with getInstance(String[, String]) are called by reflection
        assertNotNull(SecurityUtils.getPreferredInstance(CertificateFactory.class, "X.509"));
        try {
            // The unknown name stays in the list: two names given plus the default lookup make the
            // 3 counted below.
            SecurityUtils.setPreferredProviders(new String[] {"NoSuchProvider", "SunRsaSign"});
            assertEquals(3, SecurityUtils.getPreferredProviders().length);   // the default lookup is added last
            // The lookup passes over the unknown provider, and SunRsaSign serves the signature.
            assertEquals("SunRsaSign", ((Signature) SecurityUtils.getPreferredInstance(Signature.class, "SHA256withRSA")).getProvider().getName());
            // not served by the preferred one: the default lookup answers
            assertEquals("SUN", ((MessageDigest) SecurityUtils.getPreferredInstance(MessageDigest.class, "SHA-256")).getProvider().getName());
            // When neither a listed provider nor the default lookup knows the algorithm,
            // NoSuchAlgorithmException is thrown.
            assertThrows(NoSuchAlgorithmException.class, () -> SecurityUtils.getPreferredInstance(Signature.class, "NoSuchSignature"));
            // String has no getInstance(String) factory, so IllegalArgumentException is thrown.
            assertThrows(IllegalArgumentException.class, () -> SecurityUtils.getPreferredInstance(String.class, "x"));
        } finally {
            SecurityUtils.setPreferredProviders(saved);
        }
    }
}
