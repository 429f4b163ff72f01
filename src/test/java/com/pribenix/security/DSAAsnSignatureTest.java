/*
 * Checks DSAAsnSignature's conversion between DER signatures and the fixed-width raw r|s form,
 * using signatures made by the JDK, and its point-order size for an EC key from a separately added
 * provider.
 */
package com.pribenix.security;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import javax.security.interfaces.ECKey;
import javax.security.spec.CurveOIDParameterSpec;

import org.junit.jupiter.api.Test;

class DSAAsnSignatureTest {

    static final byte[] DATA = "signed data".getBytes();

    /** DER from a JDK signature to raw r|s and back, for DSA and ECDSA */
    @Test
    void rawAndDerFormsOfJdkSignatures() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ec = g.generateKeyPair();
        Signature s = Signature.getInstance("SHA1withECDSA");
        s.initSign(ec.getPrivate());
        s.update(DATA);
        byte[] der = s.sign();

        // 32 is the byte width of each of r and s for a 256-bit curve order, so the raw form is 2
        // × 32 = 64 bytes, the layout the P1363-format verifier takes.
        byte[] raw = DSAAsnSignature.getRawECDSASignature(der, 32);
        assertEquals(64, raw.length);
        Signature p1363 = Signature.getInstance("SHA1withECDSAinP1363Format");
        p1363.initVerify(ec.getPublic());
        p1363.update(DATA);
        assertTrue(p1363.verify(raw));
        // Converting the raw form back must give exactly the JDK's DER bytes.
        assertArrayEquals(der, DSAAsnSignature.getAsnECDSASignature(raw));
        // a DER signature is handed back as it is
        assertSame(der, DSAAsnSignature.getAsnECDSASignature(der));

        g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        KeyPair dsa = g.generateKeyPair();
        s = Signature.getInstance("SHA1withDSA");
        s.initSign(dsa.getPrivate());
        s.update(DATA);
        // The same conversion also serves DSA: with a 160-bit q each value takes 20 bytes, giving
        // 40 bytes in all.
        raw = DSAAsnSignature.getRawECDSASignature(s.sign(), 20);
        assertEquals(40, raw.length);
        s.initVerify(dsa.getPublic());
        s.update(DATA);
        assertTrue(s.verify(DSAAsnSignature.getAsnECDSASignature(raw)));
    }

    @Test
    void pointOrderSizeOfCerticomKey() throws Exception {
        // Registers the provider that supplies the ECDSA key generator named on the next line.
        java.security.Security.addProvider(new certicom.Certicom());
        KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "Certicom");
        // The size is the order's bit length rounded up to whole bytes: (161 + 7) / 8 = 21.
        g.initialize(new CurveOIDParameterSpec("1.3.132.0.30")); // secp160r2: n has 161 bits
        assertEquals(21, DSAAsnSignature.getPointOrderSize((ECKey) g.generateKeyPair().getPrivate()));
    }
}
