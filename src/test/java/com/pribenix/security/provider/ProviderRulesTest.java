/*
 * Probes the rules and error paths behind the provider's services. It checks known-answer block
 * cipher vectors, padding and buffered updates, and CBC IV handling. It also checks RSA
 * verification failures, DH secret length and peer-key checks, private-value length, X9.42
 * parameter generation and reproduction, key factory and parameter errors, and the password-MAC
 * parameters. The crypt helper builds each cipher and names the key after the first three letters
 * of the transformation.
 */
package com.pribenix.security.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.X942ParameterSpec;
import com.pribenix.security.X942ValidationParameterSpec;

import java.math.BigInteger;
import java.security.*;
import java.security.spec.*;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Rules, branches and error paths the provider's jobs rest on. */
class ProviderRulesTest {
    static final String P = "Pribenix";

    @BeforeAll
    static void register() {
        if (Security.getProvider(P) == null) {
            Security.addProvider(new Pribenix());
        }
    }

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    /**
     * mode is a Cipher constant (1 encrypts, 2 decrypts). substring(0, 3) takes the key algorithm
     * from the transformation, so the helper only fits three-letter names such as "RC2" and "DES".
     */
    static byte[] crypt(String t, int mode, byte[] key, AlgorithmParameterSpec spec, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(t, P);
        c.init(mode, new SecretKeySpec(key, t.substring(0, 3)), spec);
        return c.doFinal(in);
    }

    @Test
    void blockEnginesGiveKnownAnswers() throws Exception {
        // RFC 2268 section 5, effective key bits 63 and 64; FIPS 46 worked example
        assertArrayEquals(hex("ebb773f993278eff"), crypt("RC2/ECB/NoPadding", 1, new byte[8], new RC2ParameterSpec(63), new byte[8]));
        assertArrayEquals(hex("278b27e42e2f0d49"), crypt("RC2/ECB/NoPadding", 1, hex("ffffffffffffffff"), new RC2ParameterSpec(64), hex("ffffffffffffffff")));
        // DES in ECB takes no parameters, so null is passed.
        assertArrayEquals(hex("85e813540f0ab405"), crypt("DES/ECB/NoPadding", 1, hex("133457799bbcdff1"), null, hex("0123456789abcdef")));
    }

    @Test
    void cipherPaddingAndBuffering() throws Exception {
        byte[] key = hex("0123456789abcdef"), iv = hex("0011223344556677");
        // block-aligned input gets a full pad block; bad padding is refused
        byte[] enc = crypt("DES/CBC/PKCS5Padding", 1, key, new IvParameterSpec(iv), new byte[8]);
        // 8 bytes in, 16 out: the second block is all padding.
        assertEquals(16, enc.length);
        // In CBC, a changed byte in the last ciphertext block garbles the whole last plaintext
        // block, including its padding.
        enc[15] ^= 1;
        assertThrows(BadPaddingException.class, () -> crypt("DES/CBC/PKCS5Padding", 2, key, new IvParameterSpec(iv), enc));
        // NoPadding needs a multiple of 8 bytes, so 7 bytes are refused.
        assertThrows(IllegalBlockSizeException.class, () -> crypt("DES/ECB/NoPadding", 1, key, null, new byte[7]));
        // SSL3 padding: pad bytes hold the pad length - 1
        byte[] ssl3 = crypt("DES/ECB/SSL3Padding", 1, key, null, new byte[5]);
        // 5 data bytes need 3 pad bytes, each holding 3 − 1 = 2, as the raw decryption shows.
        assertArrayEquals(hex("0000000000020202"), crypt("DES/ECB/NoPadding", 2, key, null, ssl3));
        // Decrypting with SSL3Padding strips the pad and returns the 5 zero bytes.
        assertArrayEquals(new byte[5], crypt("DES/ECB/SSL3Padding", 2, key, null, ssl3));

        // update in pieces equals one doFinal, the last block held back for the unpadding
        byte[] data = "twenty-four bytes of txt".getBytes();
        // 24 block-aligned bytes encrypt to 32, the last block all padding.
        byte[] whole = crypt("RC2/CBC/PKCS5Padding", 1, key, new IvParameterSpec(iv), data);
        Cipher d = Cipher.getInstance("RC2/CBC/PKCS5Padding", P);
        d.init(2, new SecretKeySpec(key, "RC2"), new IvParameterSpec(iv));
        // After 13 bytes one full block is emitted (8) and 5 bytes are buffered. After 19 more
        // bytes, 32 bytes (4 blocks) have arrived: two more blocks go out (16), and the last block
        // is held back for unpadding.
        byte[] a = d.update(whole, 0, 13), b = d.update(whole, 13, 19), c = d.doFinal();
        assertEquals(8, a.length);
        assertEquals(16, b.length);
        assertArrayEquals(data, java.util.Arrays.copyOf(concat(a, b), 24));
        // The held-back block was all padding, so doFinal returns nothing.
        assertEquals(0, c.length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    void cbcIvRules() throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding", P);
        SecretKeySpec key = new SecretKeySpec(hex("0123456789abcdef"), "DES");
        // Decryption in CBC needs an IV, and init without one is refused with InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> c.init(Cipher.DECRYPT_MODE, key));
        // A 4-byte IV does not match DES's 8-byte block.
        assertThrows(InvalidAlgorithmParameterException.class, () -> c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[4])));
        // encryption without an IV draws one and hands it on in the parameters
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] enc = c.doFinal("abc".getBytes());
        Cipher jdk = Cipher.getInstance("DES/CBC/PKCS5Padding", "SunJCE");
        // getParameters carries the drawn IV, which lets SunJCE decrypt.
        jdk.init(Cipher.DECRYPT_MODE, key, c.getParameters());
        assertArrayEquals("abc".getBytes(), jdk.doFinal(enc));
        // the chain restarts at the IV after doFinal
        assertArrayEquals(enc, c.doFinal("abc".getBytes()));
    }

    @Test
    void rsaVerifyRejects() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", P);
        g.initialize(768);
        KeyPair one = g.generateKeyPair(), two = g.generateKeyPair();
        Signature s = Signature.getInstance("SHA1withRSA", P);
        s.initSign(one.getPrivate());
        s.update(new byte[3]);
        byte[] sig = s.sign();
        // A wrong key makes verify return false rather than throw.
        s.initVerify(two.getPublic());
        s.update(new byte[3]);
        assertFalse(s.verify(sig));
        s.initVerify(one.getPublic());
        s.update(new byte[3]);
        // A signature one byte longer than the modulus also gives false.
        assertFalse(s.verify(concat(new byte[] { 1 }, sig)));
        // a value above the modulus cannot be a signature of this key
        byte[] ff = new byte[(((java.security.interfaces.RSAPublicKey) one.getPublic()).getModulus().bitLength() + 7) / 8];
        java.util.Arrays.fill(ff, (byte) 0xFF);
        // verify resets the Signature object, so the data is fed again before each check.
        s.update(new byte[3]);
        assertFalse(s.verify(ff));
        // The RSA signer refuses a DSA private key at initSign.
        assertThrows(InvalidKeyException.class, () -> s.initSign(KeyPairGenerator.getInstance("DSA", P).generateKeyPair().getPrivate()));
    }

    @Test
    @Timeout(60)
    void dhRules() throws Exception {
        // a secret shorter than p is left-padded to the length of p
        BigInteger p = BigInteger.valueOf(65267), x = BigInteger.valueOf(1234);
        BigInteger y = BigInteger.TWO;
        // y starts at 2 and goes up until y^x mod p fits in 8 bits. The secret's value then needs
        // one byte, while p = 65267 needs 16 bits, so the secret must come out as 2 bytes with a
        // leading zero.
        while (y.modPow(x, p).bitLength() > 8) {
            y = y.add(BigInteger.ONE);
        }
        KeyFactory kf = KeyFactory.getInstance("DH", P);
        KeyAgreement ka = KeyAgreement.getInstance("DH", P);
        // doPhase before init is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ka.doPhase(kf.generatePublic(new DHPublicKeySpec(BigInteger.TWO, p, BigInteger.TWO)), true));
        ka.init(kf.generatePrivate(new DHPrivateKeySpec(x, p, BigInteger.TWO)));
        ka.doPhase(kf.generatePublic(new DHPublicKeySpec(y, p, BigInteger.TWO)), true);
        byte[] secret = ka.generateSecret();
        assertEquals(2, secret.length);
        assertEquals(y.modPow(x, p), new BigInteger(1, secret));
        // peer values outside [2, p-2] or outside the subgroup of order q are refused
        ka.init(kf.generatePrivate(new DHPrivateKeySpec(x, p, BigInteger.TWO)));
        // p − 1 is the first value above the allowed range [2, p − 2].
        assertThrows(InvalidKeyException.class, () -> ka.doPhase(kf.generatePublic(new DHPublicKeySpec(p.subtract(BigInteger.ONE), p, BigInteger.TWO)), true));

        // the private value has exactly l bits
        KeyPair dflt = KeyPairGenerator.getInstance("DH", P).generateKeyPair();
        X942ParameterSpec x942 = (X942ParameterSpec) ((DHPrivateKey) dflt.getPrivate()).getParams();
        KeyAgreement kq = KeyAgreement.getInstance("DH", P);
        kq.init(dflt.getPrivate());
        // p − 2 is inside the range, so only the subgroup check against q can refuse it.
        assertThrows(InvalidKeyException.class, () -> kq.doPhase(kf.generatePublic(new DHPublicKeySpec(
                x942.getP().subtract(BigInteger.TWO), x942.getP(), x942.getG())), true));
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", P);
        for (int l : new int[] { 161, 165, 168 }) {
            g.initialize(new DHParameterSpec(x942.getP(), x942.getG(), l));
            assertEquals(l, ((DHPrivateKey) g.generateKeyPair().getPrivate()).getX().bitLength());
        }
        // An l one bit larger than p is refused at initialize.
        assertThrows(InvalidAlgorithmParameterException.class, () -> g.initialize(new DHParameterSpec(x942.getP(), x942.getG(), x942.getP().bitLength() + 1)));
    }

    @Test
    void x942ParametersAreValidAndReproducible() throws Exception {
        AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH", P);
        apg.init(512);
        X942ParameterSpec s = apg.generateParameters().getParameterSpec(X942ParameterSpec.class);
        assertEquals(512, s.getP().bitLength());
        // 512-bit p comes with a 160-bit q.
        assertEquals(160, s.getQ().bitLength());
        assertEquals(s.getP().subtract(BigInteger.ONE), s.getQ().multiply(s.getJ()));
        assertEquals(BigInteger.ONE, s.getG().modPow(s.getQ(), s.getP()));
        // the seed regenerates the same group
        apg.init(new X942ValidationParameterSpec(s));
        X942ParameterSpec again = apg.generateParameters().getParameterSpec(X942ParameterSpec.class);
        assertEquals(s.getP(), again.getP());
        assertEquals(s.getCounter(), again.getCounter());
        // X9.42 DomainParameters encoding round trip
        AlgorithmParameters ap = AlgorithmParameters.getInstance("DH", P);
        ap.init(s);
        AlgorithmParameters back = AlgorithmParameters.getInstance("DH", P);
        // The X9.42 encoding carries q and the seed, which decode back unchanged.
        back.init(ap.getEncoded());
        X942ParameterSpec d = back.getParameterSpec(X942ParameterSpec.class);
        assertEquals(s.getQ(), d.getQ());
        assertEquals(s.getSeed(), d.getSeed());
    }

    @Test
    void keyFactoryAndParameterErrors() throws Exception {
        // The RSA factory refuses a DSA spec.
        assertThrows(InvalidKeySpecException.class,
                () -> KeyFactory.getInstance("RSA", P).generatePublic(new DSAPublicKeySpec(BigInteger.ONE, BigInteger.ONE, BigInteger.ONE, BigInteger.ONE)));
        assertThrows(InvalidKeySpecException.class, () -> KeyFactory.getInstance("DSA", P).generatePrivate(new X509EncodedKeySpec(new byte[] { 0x30, 0 })));
        // 512 is accepted elsewhere, while 500 throws IllegalArgumentException here.
        assertThrows(IllegalArgumentException.class, () -> AlgorithmParameterGenerator.getInstance("DSA", P).init(500));
        // PBM parameters refuse an IvParameterSpec.
        assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters.getInstance("PKIXPasswordMac", P).init(new IvParameterSpec(new byte[8])));
    }

    @Test
    void passwordMacParametersRoundTrip() throws Exception {
        PBMParameterSpec spec = new PBMParameterSpec(hex("0102030405"), "SHA1", 7, "HmacSHA1");
        AlgorithmParameters ap = AlgorithmParameters.getInstance("PKIXPasswordMac", P);
        ap.init(spec);
        // Looked up by OID string, the parameters decode the encoding made under the name
        // "PKIXPasswordMac".
        AlgorithmParameters back = AlgorithmParameters.getInstance("1.2.840.113533.7.66.13", P);
        back.init(ap.getEncoded());
        PBMParameterSpec d = back.getParameterSpec(PBMParameterSpec.class);
        assertArrayEquals(spec.getSalt(), d.getSalt());
        assertEquals(7, d.getIterationCount());
        assertEquals("HmacSHA1", d.getMacAlg());
        // a PBMacKeySpec keys the MAC as the PBMParameterSpec with the same password does
        com.pribenix.security.PBMParameter pbm = new com.pribenix.security.PBMParameter();
        pbm.decode(ap.getEncoded(), 2);
        Mac m1 = Mac.getInstance("PKIXPasswordMac", P), m2 = Mac.getInstance("PKIXPasswordMac", P);
        m1.init(new SecretKeySpec("pw".getBytes(), "PKIXPasswordMac"), d);
        // The one-byte SecretKeySpec is not what keys m2, since its MAC equals m1's, which was
        // keyed with "pw": the key comes from the password in the PBMacKeySpec.
        m2.init(new SecretKeySpec(new byte[1], "PKIXPasswordMac"), new com.pribenix.security.PBMacKeySpec("pw".getBytes(), pbm));
        assertArrayEquals(m1.doFinal(new byte[10]), m2.doFinal(new byte[10]));
        // An IvParameterSpec is not accepted as MAC parameters.
        assertThrows(InvalidAlgorithmParameterException.class, () -> m1.init(new SecretKeySpec(new byte[1], "x"), new IvParameterSpec(new byte[8])));
    }
}
