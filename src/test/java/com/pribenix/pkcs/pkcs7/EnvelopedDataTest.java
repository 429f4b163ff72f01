package com.pribenix.pkcs.pkcs7;

import com.pribenix.cms.CmsTestSupport;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.security.provider.Pribenix;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.Key;
import java.security.KeyPair;
import java.security.Security;

import static org.junit.jupiter.api.Assertions.*;

class EnvelopedDataTest {

    static final byte[] DATA = "secret PKCS#7 content".getBytes();

    @Test
    void envelopeToRsaRecipientAndBack() throws Exception {
        KeyPair kp = CmsTestSupport.keys("RSA", 2048), other = CmsTestSupport.keys("RSA", 2048);
        Certificate cert = CmsTestSupport.cert(kp, "PKCS7 recipient", 31);
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        ed.addRecipient(cert);
        EnvelopedData back = new EnvelopedData();
        back.decode(ed.encode(2), 1);
        assertEquals(1, back.getRecipientList().length);
        assertArrayEquals(DATA, back.getData(cert, kp.getPrivate()));
        assertThrows(Exception.class, () -> back.getData(cert, other.getPrivate()));
    }

    @Test
    void encryptedDataWithPribenixPbeCipher() throws Exception {
        Security.addProvider(new Pribenix());
        String[] saved = SecurityUtils.getPreferredProviders();
        SecurityUtils.setPreferredProviders(new String[] {"Pribenix", null});
        try {
            Key password = new SecretKeySpec("pass phrase".getBytes(), "PBEWithMD5AndDES");
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES", "Pribenix");
            cipher.init(Cipher.ENCRYPT_MODE, password, new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 100));
            EncryptedData ed = new EncryptedData(cipher, DATA);
            EncryptedData back = new EncryptedData();
            back.decode(ed.encode(2), 1);
            assertEquals("Data", back.getContentType());
            assertArrayEquals(DATA, back.getData(password));
            // the JDK's PKCS#5 v1.5 cipher reads it too
            Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
            jdk.init(Cipher.DECRYPT_MODE, password, new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 100));
            assertArrayEquals(DATA, jdk.doFinal(((EncryptedContentInfo) back.getValue(1)).getContent()));
        } finally {
            SecurityUtils.setPreferredProviders(saved);
        }
    }
}
