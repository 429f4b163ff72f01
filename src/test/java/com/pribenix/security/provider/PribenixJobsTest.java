/*
 * Runs each service of the provider under test against the JDK's own providers SUN, SunRsaSign and
 * SunJCE. It covers digests, signatures, key pair and parameter generators, key factories, DH
 * agreement, ciphers, algorithm parameters, SecureRandom and the password-based MAC. Keys,
 * encodings, signatures, ciphertexts and secrets cross between the providers in both directions.
 * The provider is registered once before all tests. The sign and verify helpers always work over
 * the fixed message MSG, so a signature made by one helper is checked by the other against that
 * same message.
 */
package com.pribenix.security.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.security.OIWEncodedPrivateKeySpec;
import com.pribenix.security.OIWEncodedPublicKeySpec;
import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.X942ParameterSpec;

import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.*;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test a job of the provider "Pribenix", each against the JDK's providers. */
class PribenixJobsTest {
    static final String P = "Pribenix";
    static final byte[] MSG = "The quick brown fox".getBytes();

    @BeforeAll
    static void register() {
        // Adding only when absent keeps a second registration from happening when other test
        // classes in the same JVM do the same.
        if (Security.getProvider(P) == null) {
            Security.addProvider(new Pribenix());
        }
    }

    /**
     * HexFormat.of() gives lowercase digits, which matches the expected digest strings.
     */
    static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    /**
     * Returns the verifier's boolean for sig over MSG, using the named algorithm and provider.
     */
    static boolean verify(String alg, String provider, PublicKey key, byte[] sig) throws Exception {
        Signature s = Signature.getInstance(alg, provider);
        s.initVerify(key);
        s.update(MSG);
        return s.verify(sig);
    }

    /**
     * Signs MSG; together with verify it lets a signature made by one provider be checked by
     * another.
     */
    static byte[] sign(String alg, String provider, PrivateKey key) throws Exception {
        Signature s = Signature.getInstance(alg, provider);
        s.initSign(key);
        s.update(MSG);
        return s.sign();
    }

    @Test
    void digestsGiveFipsAnswers() throws Exception {
        // Known answers for "abc" under SHA-1 and the older SHA-0; the million-byte check below
        // uses the "SHA-1" spelling, so both names must resolve.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(MessageDigest.getInstance("SHA1", P).digest("abc".getBytes())));
        assertEquals("0164b8a914cd2a5e74c4f7ff082c4d97f1edf880", hex(MessageDigest.getInstance("SHA-0", P).digest("abc".getBytes())));
        // One million 'a' bytes cross many 64-byte SHA-1 blocks, testing long inputs.
        byte[] million = new byte[1000000];
        java.util.Arrays.fill(million, (byte) 'a');
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", hex(MessageDigest.getInstance("SHA-1", P).digest(million)));
    }

    @Test
    void signaturesInteroperateWithJdk() throws Exception {
        KeyPair dsa = KeyPairGenerator.getInstance("DSA", P).generateKeyPair();
        // SUN rebuilds its own key objects from the provider's X.509 and PKCS#8 bytes, so each
        // side signs or verifies with its own key classes.
        PublicKey jdkDsaPub = KeyFactory.getInstance("DSA", "SUN").generatePublic(new X509EncodedKeySpec(dsa.getPublic().getEncoded()));
        PrivateKey jdkDsaPriv = KeyFactory.getInstance("DSA", "SUN").generatePrivate(new PKCS8EncodedKeySpec(dsa.getPrivate().getEncoded()));
        // The JDK verifies the signature made under plain "DSA" as SHA1withDSA, so that name means
        // SHA-1 with DSA.
        assertTrue(verify("SHA1withDSA", "SUN", jdkDsaPub, sign("DSA", P, dsa.getPrivate())));
        assertTrue(verify("DSA", P, dsa.getPublic(), sign("SHA1withDSA", "SUN", jdkDsaPriv)));
        // DSA-0 has no JDK counterpart here and is only checked against itself.
        assertTrue(verify("DSA-0", P, dsa.getPublic(), sign("DSA-0", P, dsa.getPrivate())));

        KeyPair rsa = KeyPairGenerator.getInstance("RSA", P).generateKeyPair();
        PublicKey jdkRsaPub = KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded()));
        PrivateKey jdkRsaPriv = KeyFactory.getInstance("RSA", "SunRsaSign").generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded()));
        assertTrue(verify("SHA1withRSA", "SunRsaSign", jdkRsaPub, sign("SHA1withRSA", P, rsa.getPrivate())));
        byte[] jdkSig = sign("SHA1withRSA", "SunRsaSign", jdkRsaPriv);
        assertTrue(verify("SHA1withRSA", P, rsa.getPublic(), jdkSig));
        // raw: PKCS#1 block type 01 over the bare digest, as the JDK's NONEwithRSA over SHA-1(m)
        byte[] raw = sign("RawSHA1withRSA", P, rsa.getPrivate());
        // Decrypting with the public key under PKCS1Padding undoes the private-key operation and
        // strips the padding, leaving exactly the signed bytes.
        Cipher none = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        none.init(Cipher.DECRYPT_MODE, jdkRsaPub);
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(MSG), none.doFinal(raw));

        // The same JDK signature over a message with one letter changed must fail.
        Signature tampered = Signature.getInstance("SHA1withRSA", P);
        tampered.initVerify(rsa.getPublic());
        tampered.update("The quick brown fax".getBytes());
        assertFalse(tampered.verify(jdkSig));
        // Flipping the last DER byte changes the low byte of s, so verification must fail.
        assertFalse(verify("DSA", P, dsa.getPublic(), flip(sign("DSA", P, dsa.getPrivate()))));
    }

    /**
     * Changes the array in place and returns it; the caller's signature bytes are altered.
     */
    static byte[] flip(byte[] sig) {
        sig[sig.length - 1] ^= 1;
        return sig;
    }

    @Test
    void keyGeneratorsAndFactories() throws Exception {
        // DSA parameters generated (FIPS 186) and used by the generator
        AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA", P);
        // A 512-bit p; the checks below confirm its bit length and that q divides p − 1.
        apg.init(512);
        DSAParameterSpec dsaSpec = apg.generateParameters().getParameterSpec(DSAParameterSpec.class);
        assertEquals(512, dsaSpec.getP().bitLength());
        assertEquals(BigInteger.ZERO, dsaSpec.getP().subtract(BigInteger.ONE).mod(dsaSpec.getQ()));
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", P);
        // Initializing with the generated spec makes the keys share that p.
        kpg.initialize(dsaSpec);
        KeyPair dsa = kpg.generateKeyPair();
        assertEquals(dsaSpec.getP(), ((DSAPublicKey) dsa.getPublic()).getParams().getP());

        // DSA key factory: specs, X.509 / PKCS#8 (the JDK reads them) and the OIW forms
        KeyFactory kf = KeyFactory.getInstance("DSA", P);
        DSAPublicKeySpec pubSpec = kf.getKeySpec(dsa.getPublic(), DSAPublicKeySpec.class);
        assertEquals(((DSAPublicKey) dsa.getPublic()).getY(), ((DSAPublicKey) kf.generatePublic(pubSpec)).getY());
        // The X.509 and PKCS#8 specs from this factory must survive SUN's decode and re-encode
        // unchanged.
        assertArrayEquals(dsa.getPublic().getEncoded(),
                KeyFactory.getInstance("DSA", "SUN").generatePublic(kf.getKeySpec(dsa.getPublic(), X509EncodedKeySpec.class)).getEncoded());
        assertArrayEquals(dsa.getPrivate().getEncoded(),
                KeyFactory.getInstance("DSA", "SUN").generatePrivate(kf.getKeySpec(dsa.getPrivate(), PKCS8EncodedKeySpec.class)).getEncoded());
        // The OIW spec classes belong to this code base, so they are only round-tripped through
        // this factory.
        OIWEncodedPublicKeySpec oiwPub = kf.getKeySpec(dsa.getPublic(), OIWEncodedPublicKeySpec.class);
        assertEquals(((DSAPublicKey) dsa.getPublic()).getY(), ((DSAPublicKey) kf.generatePublic(oiwPub)).getY());
        OIWEncodedPrivateKeySpec oiwPriv = kf.getKeySpec(dsa.getPrivate(), OIWEncodedPrivateKeySpec.class);
        assertEquals(((DSAPrivateKey) dsa.getPrivate()).getX(), ((DSAPrivateKey) kf.generatePrivate(oiwPriv)).getX());

        // RSA key factory
        KeyPair rsa = KeyPairGenerator.getInstance("RSA", P).generateKeyPair();
        KeyFactory rkf = KeyFactory.getInstance("RSA", P);
        RSAPrivateCrtKeySpec crt = rkf.getKeySpec(rsa.getPrivate(), RSAPrivateCrtKeySpec.class);
        // Rebuilding the private key from its CRT spec gives the same encoding, so no CRT field is
        // lost.
        assertArrayEquals(rsa.getPrivate().getEncoded(), rkf.generatePrivate(crt).getEncoded());
        // The public key makes a full circle: this factory's RSAPublicKeySpec becomes a SunRsaSign
        // key, whose X.509 bytes go back through this factory and must equal the original
        // encoding.
        assertArrayEquals(rsa.getPublic().getEncoded(),
                rkf.generatePublic(new X509EncodedKeySpec(KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(
                        rkf.getKeySpec(rsa.getPublic(), RSAPublicKeySpec.class)).getEncoded())).getEncoded());

        // DH: default parameters (map) and given parameters; X9.42 and PKCS#3 encodings
        KeyPair dh = KeyPairGenerator.getInstance("DH", P).generateKeyPair();
        X942ParameterSpec x942 = (X942ParameterSpec) ((DHPublicKey) dh.getPublic()).getParams();
        assertNotNull(x942.getQ());
        KeyFactory dkf = KeyFactory.getInstance("DH", P);
        assertEquals(((DHPublicKey) dh.getPublic()).getY(),
                ((DHPublicKey) dkf.generatePublic(new X509EncodedKeySpec(dh.getPublic().getEncoded()))).getY());
        assertArrayEquals(dh.getPrivate().getEncoded(), dkf.generatePrivate(new PKCS8EncodedKeySpec(dh.getPrivate().getEncoded())).getEncoded());
        KeyPairGenerator dkpg = KeyPairGenerator.getInstance("DH", P);
        // Given a plain DHParameterSpec with no q, the public key's encoding is one SunJCE reads,
        // and SunJCE's re-encoding decodes back to the same bytes here.
        dkpg.initialize(new DHParameterSpec(x942.getP(), x942.getG()));
        KeyPair plain = dkpg.generateKeyPair();
        PublicKey jdkDh = KeyFactory.getInstance("DH", "SunJCE").generatePublic(new X509EncodedKeySpec(plain.getPublic().getEncoded()));
        assertEquals(((DHPublicKey) plain.getPublic()).getY(), ((DHPublicKey) jdkDh).getY());
        assertArrayEquals(plain.getPublic().getEncoded(), dkf.generatePublic(new X509EncodedKeySpec(jdkDh.getEncoded())).getEncoded());
    }

    @Test
    void dhAgreementEqualsJdk() throws Exception {
        KeyPair ours = KeyPairGenerator.getInstance("DH", P).generateKeyPair();
        DHParameterSpec params = ((DHPublicKey) ours.getPublic()).getParams();
        KeyPairGenerator jkpg = KeyPairGenerator.getInstance("DH", "SunJCE");
        // SunJCE's pair is generated in the same group by reusing p and g from this provider's
        // key.
        jkpg.initialize(new DHParameterSpec(params.getP(), params.getG()));
        KeyPair theirs = jkpg.generateKeyPair();

        KeyAgreement ka = KeyAgreement.getInstance("DH", P);
        ka.init(ours.getPrivate());
        ka.doPhase(theirs.getPublic(), true);
        KeyAgreement jka = KeyAgreement.getInstance("DH", "SunJCE");
        jka.init(theirs.getPrivate());
        // This provider's public key reaches SunJCE as a DHPublicKeySpec, so SunJCE agrees using
        // its own key class.
        jka.doPhase(KeyFactory.getInstance("DH", "SunJCE").generatePublic(
                KeyFactory.getInstance("DH", P).getKeySpec(ours.getPublic(), DHPublicKeySpec.class)), true);
        // Each side combines its own private key with the other's public key, and both secrets
        // must match in length and content.
        assertArrayEquals(jka.generateSecret(), ka.generateSecret());
    }

    @Test
    void ciphersInteroperateWithSunJce() throws Exception {
        // 17 bytes is not a multiple of the 8-byte block, so PKCS5Padding adds 7 bytes to make 24.
        byte[] data = "seventeen bytes..".getBytes();
        SecretKeySpec rc2Key = new SecretKeySpec(HexFormat.of().parseHex("00112233445566778899aabbccddeeff"), "RC2");
        byte[] iv = HexFormat.of().parseHex("0102030405060708");
        for (String t : new String[] { "RC2/ECB/PKCS5Padding", "RC2/CBC/PKCS5Padding" }) {
            // ECB takes an RC2ParameterSpec without an IV and CBC one with an IV; both use 128
            // effective bits.
            AlgorithmParameterSpec spec = t.contains("CBC") ? new RC2ParameterSpec(128, iv) : new RC2ParameterSpec(128);
            Cipher ours = Cipher.getInstance(t, P);
            ours.init(Cipher.ENCRYPT_MODE, rc2Key, spec);
            Cipher jdk = Cipher.getInstance(t, "SunJCE");
            jdk.init(Cipher.DECRYPT_MODE, rc2Key, spec);
            assertArrayEquals(data, jdk.doFinal(ours.doFinal(data)), t);
        }

        PBEKeySpec password = new PBEKeySpec("secret".toCharArray());
        PBEParameterSpec pbe = new PBEParameterSpec(HexFormat.of().parseHex("0102030405060708"), 1000);
        Cipher ours = Cipher.getInstance("PBEWithMD5AndDES", P);
        // This provider's PBE cipher takes the raw password bytes in a SecretKeySpec, while SunJCE
        // needs a key from its SecretKeyFactory; the ciphertexts must still match.
        ours.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("secret".getBytes(), "PBE"), pbe);
        Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES", "SunJCE").generateSecret(password), pbe);
        assertArrayEquals(jdk.doFinal(data), ours.doFinal(data));

        // parameters: DSA, PBE, DH encode/decode
        AlgorithmParameters dsa = AlgorithmParameters.getInstance("DSA", P);
        // Small numbers suffice because only the encoding is tested: 11 divides 22 = p − 1, and
        // 4^11 mod 23 = 1, so 4 has order 11.
        dsa.init(new DSAParameterSpec(BigInteger.valueOf(23), BigInteger.valueOf(11), BigInteger.valueOf(4)));
        AlgorithmParameters jdsa = AlgorithmParameters.getInstance("DSA", "SUN");
        jdsa.init(dsa.getEncoded());
        assertEquals(BigInteger.valueOf(11), jdsa.getParameterSpec(DSAParameterSpec.class).getQ());
        AlgorithmParameters pbep = AlgorithmParameters.getInstance("PBEWithMD5AndDES", P);
        pbep.init(pbe);
        AlgorithmParameters jpbe = AlgorithmParameters.getInstance("PBEWithMD5AndDES", "SunJCE");
        jpbe.init(pbep.getEncoded());
        assertEquals(1000, jpbe.getParameterSpec(PBEParameterSpec.class).getIterationCount());
        AlgorithmParameters dh = AlgorithmParameters.getInstance("DH", P);
        // The private-value length 160 must cross to SunJCE through the encoding, and SunJCE's
        // encoding must decode here back to p = 23.
        dh.init(new DHParameterSpec(BigInteger.valueOf(23), BigInteger.valueOf(5), 160));
        AlgorithmParameters jdh = AlgorithmParameters.getInstance("DH", "SunJCE");
        jdh.init(dh.getEncoded());
        assertEquals(160, jdh.getParameterSpec(DHParameterSpec.class).getL());
        AlgorithmParameters back = AlgorithmParameters.getInstance("DH", P);
        back.init(jdh.getEncoded());
        assertEquals(BigInteger.valueOf(23), back.getParameterSpec(DHParameterSpec.class).getP());
    }

    @Test
    void secureRandomProducesSeededOutput() throws Exception {
        java.security.SecureRandom a = java.security.SecureRandom.getInstance("SHA1PRNG", P);
        java.security.SecureRandom b = java.security.SecureRandom.getInstance("SHA1PRNG", P);
        byte[] x = new byte[40], y = new byte[40];
        // No setSeed is called, so each instance seeds itself; the test checks only that the two
        // outputs differ and are not all zero.
        a.nextBytes(x);
        b.nextBytes(y);
        assertFalse(java.util.Arrays.equals(x, y));
        assertFalse(java.util.Arrays.equals(x, new byte[40]));
    }

    @Test
    void passwordMacIsHmacOverIteratedOwf() throws Exception {
        byte[] password = "pass".getBytes(), salt = "salty".getBytes();
        Mac mac = Mac.getInstance("PKIXPasswordMac", P);
        // The parameters are salt "salty", SHA-1 as the one-way function, 3 iterations and
        // HmacSHA1 as the MAC.
        mac.init(new SecretKeySpec(password, "PKIXPasswordMac"), new PBMParameterSpec(salt, "SHA1", 3, "HmacSHA1"));
        byte[] got = mac.doFinal(MSG);

        MessageDigest sha = MessageDigest.getInstance("SHA-1", "SUN");
        // The expected key is SHA-1 applied three times to the password followed by the salt
        // ("passsalty"), one application per iteration. The HMAC of MSG under that key must equal
        // the provider's output.
        byte[] k = sha.digest(sha.digest(sha.digest(("pass" + "salty").getBytes())));
        Mac h = Mac.getInstance("HmacSHA1", "SunJCE");
        h.init(new SecretKeySpec(k, "HmacSHA1"));
        assertArrayEquals(h.doFinal(MSG), got);
    }
}
