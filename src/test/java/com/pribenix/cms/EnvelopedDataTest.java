/*
 * Round-trips CMS EnvelopedData for several kinds of recipient: key transport to RSA certificates,
 * DH key agreement (recipient certificate only, with an explicit RC2 wrap, and static-static), and
 * pre-shared KEKs with DESede and RC2. Every test encodes the envelope and decodes it into a fresh
 * object through reread before decrypting, so only what survives DER encoding is used. Wrong
 * private keys, wrong KEKs and unknown KEK ids are expected to fail.
 */
package com.pribenix.cms;

import com.pribenix.pkix.pkix1explicit.Certificate;
import org.junit.jupiter.api.Test;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class EnvelopedDataTest {

    static final byte[] DATA = "secret CMS content".getBytes();

    /**
     * Encodes with argument 2 and decodes with argument 1, the pairing used for every round trip
     * in these tests; ECKeyAgreementTest uses this method too.
     */
    static EnvelopedData reread(EnvelopedData ed) throws Exception {
        EnvelopedData back = new EnvelopedData();
        back.decode(ed.encode(2), 1);
        return back;
    }

    @Test
    void keyTransportToTwoRecipients() throws Exception {
        // c has no certificate in the envelope and is used as the wrong key.
        KeyPair a = CmsTestSupport.keys("RSA", 2048), b = CmsTestSupport.keys("RSA", 2048), c = CmsTestSupport.keys("RSA", 2048);
        Certificate ca = CmsTestSupport.cert(a, "A", 11), cb = CmsTestSupport.cert(b, "B", 12);
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        ed.addRecipient(ca);
        ed.addRecipient(cb);
        EnvelopedData back = reread(ed);
        assertEquals("Data", back.getContentType());
        assertArrayEquals(DATA, back.getData(ca, a.getPrivate()));
        assertArrayEquals(DATA, back.getData(cb, b.getPrivate()));
        // A's certificate with c's private key must not recover the content-encryption key.
        assertThrows(Exception.class, () -> back.getData(ca, c.getPrivate()));
    }

    @Test
    void keyAgreementWithDh() throws Exception {
        KeyPair r = CmsTestSupport.keys("DH", 1024);
        Certificate cr = CmsTestSupport.cert(r, "DH recipient", 21);
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        ed.addRecipient(cr);
        EnvelopedData back = reread(ed);
        // For a DH certificate, addRecipient creates a key agreement entry, and findKARecipInfo
        // locates it by that certificate.
        assertNotNull(back.findKARecipInfo(cr));
        assertEquals("DH", back.findKARecipInfo(cr).getKeyEncAlgId().getAlgorithm());
        assertArrayEquals(DATA, back.getData(cr, r.getPrivate()));
        assertThrows(Exception.class, () -> back.getData(cr, CmsTestSupport.keys("DH", 1024).getPrivate()));
    }

    @Test
    void preSharedKekWith3DesAndRc2Wrap() throws Exception {
        for (String alg : new String[] {"DESede", "RC2"}) {
            KeyGenerator kg = KeyGenerator.getInstance(alg);
            // RC2 is given a 128-bit key, while DESede keeps the generator's default size.
            if (alg.equals("RC2")) kg.init(128);
            SecretKey kek = kg.generateKey();
            byte[] id = ("kek-" + alg).getBytes();
            EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
            // The id bytes label the KEK recipient, and they are how findKEKRecipInfo and getKey
            // find it again.
            ed.addRecipient(kek, new KEKIdentifier(id), null, null, null);
            EnvelopedData back = reread(ed);
            assertNotNull(back.findKEKRecipInfo(id));
            // getKey unwraps the content-encryption key with the KEK, and getData then decrypts
            // with that key.
            SecretKey cek = back.getKey(kek, id, null);
            assertArrayEquals(DATA, back.getData(cek, null), alg);
        }
    }

    /** The agreement overload takes the agreement and the wrap algorithm by name; RC2 wrap carries its KEK length in bits. */
    @Test
    void keyAgreementWithExplicitRc2Wrap() throws Exception {
        KeyPair r = CmsTestSupport.keys("DH", 1024);
        Certificate cr = CmsTestSupport.cert(r, "DH recipient", 22);
        // The content is encrypted with RC2 using a 128-bit key; the agreement wraps with RC2, and
        // its 128-bit KEK length is passed last.
        EnvelopedData ed = new EnvelopedData("RC2/CBC/PKCS5Padding", 128, null, DATA);
        ed.addRecipient(cr, "RC2/CBC/NoPadding", "DH", null, null, null, null, 128);
        EnvelopedData back = reread(ed);
        // Value 1 of the key encryption algorithm identifier holds the wrap algorithm, which must
        // read back as RC2/CBC/NoPadding.
        assertEquals("RC2/CBC/NoPadding", ((com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier)
                back.findKARecipInfo(cr).getKeyEncAlgId().getValue(1)).getAlgorithm());
        assertArrayEquals(DATA, back.getData(cr, r.getPrivate()));
    }

    /** Static-static agreement: the recipient finds the originator's certificate in the OriginatorInfo. */
    @Test
    void staticStaticDh() throws Exception {
        KeyPair o = CmsTestSupport.keys("DH", 1024);
        // Static-static agreement needs both keys in one DH group, so r takes o's parameters.
        KeyPair r = CmsTestSupport.keys("DH", ((javax.crypto.interfaces.DHPublicKey) o.getPublic()).getParams());
        Certificate co = CmsTestSupport.cert(o, "DH originator", 23), cr = CmsTestSupport.cert(r, "DH recipient", 24);
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        ed.addRecipient(o.getPrivate(), co, cr, "DH", "DESede/CBC/NoPadding", null, null, null, null, -1);
        ed.setValue(1, new OriginatorInfo(new CertificateSet(new Certificate[] {co}), null));
        assertArrayEquals(DATA, reread(ed).getData(cr, r.getPrivate()));
    }

    /** A KEK recipient is found by its key id only, and a wrong KEK fails the key checksum. */
    @Test
    void kekErrors() throws Exception {
        SecretKey kek = KeyGenerator.getInstance("DESede").generateKey();
        EnvelopedData ed = new EnvelopedData(null, -1, null, DATA);
        ed.addRecipient(kek, new KEKIdentifier("id".getBytes()), null, "DESede/CBC/NoPadding", null);
        EnvelopedData back = reread(ed);
        // The two failures are told apart by type: an unknown id raises IllegalArgumentException,
        // while the right id with a different DESede key raises InvalidKeyException.
        assertThrows(IllegalArgumentException.class, () -> back.getKey(kek, "other".getBytes(), null));
        assertThrows(java.security.InvalidKeyException.class,
                () -> back.getKey(KeyGenerator.getInstance("DESede").generateKey(), "id".getBytes(), null));
        // An empty EnvelopedData from the no-argument constructor refuses a new recipient with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new EnvelopedData().addRecipient(kek, new KEKIdentifier("id".getBytes()), null, null, null));
    }
}
