package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnBMPString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;

import static org.junit.jupiter.api.Assertions.*;

class ExtendedCertificateTest {

    @Test
    void buildSignVerifyEncodeDecode() throws Exception {
        Certificate cert = new Certificate();
        try (InputStream in = Certificate.class.getResourceAsStream("ca.pem")) {
            cert.decode(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded(), 2);
        }
        AsnSetOf value = new AsnSetOfAny();
        value.addValue(new AsnBMPString("my key"));
        Attributes attributes = new Attributes(new Attribute[] {new Attribute("Friendly Name", value)});
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();

        ExtendedCertificate ext = new ExtendedCertificate(new ExtendedCertificateInfo(cert, attributes));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        ext.sign(s);
        byte[] der = ext.encode(2);

        ExtendedCertificate back = new ExtendedCertificate();
        back.decode(der, 2);
        assertArrayEquals(der, back.encode(2));
        s.initVerify(kp.getPublic());
        assertTrue(back.verify(s));
        assertEquals(cert.getPublicKey(), back.getPublicKey());
        assertEquals(0, back.getCertInfo().getAttributes().find("Friendly Name", 0));
        assertEquals(new AsnBMPString("my key"), back.getCertInfo().getAttributes().findFirst("Friendly Name").getValue(0));
        assertEquals(-1, back.getCertInfo().getAttributes().find("ContentType", 0));

        der[der.length - 1] ^= 1;
        back.decode(der, 2);
        s.initVerify(kp.getPublic());
        assertFalse(back.verify(s));
    }
}
