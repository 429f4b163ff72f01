/*
 * Checks the PribenixCryptoki JCA provider, taken from TestToken on an in-memory token, against
 * the JDK and BouncyCastle. It verifies which services the provider registers, and that its
 * symmetric ciphers and RSA produce output that the reference providers reproduce or accept. It
 * also checks that its signatures verify in both directions with JDK signatures, that its DESede
 * MAC matches BouncyCastle, that its HMAC keys work in the JDK, and that keys imported through its
 * key factories encode back to the JDK's keys. Asymmetric keys are generated by the JDK and
 * imported into the token through their X.509 and PKCS#8 encodings.
 */
package com.pribenix.pkcs.pkcs11.jce;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the provider "PribenixCryptoki" on the in-memory token, checked against the JDK and BouncyCastle.
 */
class PribenixCryptokiJobsTest
{
	/**
	 * 17 bytes, so a PKCS5-padded cipher with 8-byte blocks produces 24 bytes, three blocks, and
	 * the last block is part data, part padding.
	 */
	private static final byte[] DATA = "seventeen bytes!!".getBytes();
	/**
	 * 8 bytes, the block size of these ciphers; also reused as a raw HMAC key.
	 */
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * A JDK key generator with a bit size, used for the reference keys.
	 */
	static KeyPair keyPair(String algorithm, int size) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
		kpg.initialize(size);
		return kpg.generateKeyPair();
	}

	@Test
	void providerRegistersTheEnginesOfTheTokensMechanisms() throws Exception
	{
		Provider p = TestToken.provider();
		// usable at once, without keys() or get()
		assertEquals(p, Cipher.getInstance("DES/CBC/PKCS5Padding", p).getProvider());
		// Each name is split at the first dot into service type and algorithm.
		for (String s : new String[] { "Cipher.RC5", "KeyGenerator.SHA1HMac", "Mac.DESedeMac", "Signature.RawSHA1withRSA",
			"Signature.SHA1withDSA", "Signature.ECDSA", "KeyFactory.EC", "SecretKeyFactory.MD5HMac" })
			assertNotNull(p.getService(s.substring(0, s.indexOf('.')), s.substring(s.indexOf('.') + 1)), s);
		// the token has no CAST, CAST3 or CDMF mechanisms
		assertNull(p.getService("Cipher", "CAST3"));
		assertNull(p.getService("KeyGenerator", "CDMF"));
	}

	@Test
	void tokenCiphersMatchTheJdkAndBouncyCastle() throws Exception
	{
		Provider p = TestToken.provider(), bc = new BouncyCastleProvider();
		// name on the token, JCA name, reference provider
		String[][] algorithms = { { "DES", "DES", "SunJCE" }, { "DESede", "DESede", "SunJCE" }, { "RC2", "RC2", "SunJCE" },
			{ "RC4", "ARCFOUR", "SunJCE" }, { "RC5", "RC5", null }, { "IDEA", "IDEA", null }, { "CAST128", "CAST5", null } };
		// Keys are generated on the token and their encoded bytes given to the reference cipher;
		// RC4 runs with no mode or IV, and RC5 takes version 16, 12 rounds, 32-bit words and the
		// IV.
		for (String[] a : algorithms)
		{
			SecretKey key = KeyGenerator.getInstance(a[0], p).generateKey();
			String mode = a[0].equals("RC4") ? "" : "/CBC/PKCS5Padding";
			AlgorithmParameterSpec spec = a[0].equals("RC4") ? null : a[0].equals("RC5") ? new RC5ParameterSpec(16, 12, 32, IV) : new IvParameterSpec(IV);
			Cipher token = Cipher.getInstance(a[0] + mode, p);
			token.init(Cipher.ENCRYPT_MODE, key, spec);
			byte[] encrypted = token.doFinal(DATA);

			// Rows with no reference provider named, namely RC5, IDEA and CAST128, are checked
			// against BouncyCastle.
			Cipher reference = (a[2] != null) ? Cipher.getInstance(a[1] + mode, a[2]) : Cipher.getInstance(a[1] + mode, bc);
			// the token runs RC2 with the key length as effective key bits
			reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), a[1]),
				a[0].equals("RC2") ? new RC2ParameterSpec(key.getEncoded().length * 8, IV) : spec);
			// The same key, IV and data must give identical ciphertext, and the token must then
			// decrypt its own output.
			assertArrayEquals(reference.doFinal(DATA), encrypted, a[0]);

			token.init(Cipher.DECRYPT_MODE, key, spec);
			assertArrayEquals(DATA, token.doFinal(encrypted), a[0]);
		}

		// RSA is checked by decryption in both directions rather than by comparing bytes, because
		// PKCS#1 encryption padding is random.
		KeyPair rsa = keyPair("RSA", 1024);
		// The token's key factory imports the JDK keys from their X.509 and PKCS#8 encodings.
		KeyFactory kf = KeyFactory.getInstance("RSA", p);
		Cipher token = Cipher.getInstance("RSA/ECB/PKCS1Padding", p), jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		token.init(Cipher.ENCRYPT_MODE, kf.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded())));
		jdk.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		assertArrayEquals(DATA, jdk.doFinal(token.doFinal(DATA)));
		jdk.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
		token.init(Cipher.DECRYPT_MODE, kf.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded())));
		assertArrayEquals(DATA, token.doFinal(jdk.doFinal(DATA)));
	}

	@Test
	void tokenSignaturesInteroperateWithTheJdk() throws Exception
	{
		Provider p = TestToken.provider();
		KeyPair rsa = keyPair("RSA", 1024), dsa = keyPair("DSA", 1024), ec = keyPair("EC", 256);
		// token algorithm, JDK algorithm, key pair
		Object[][] algorithms = { { "MD5withRSA", "MD5withRSA", rsa }, { "SHA1withRSA", "SHA1withRSA", rsa },
			{ "RawSHA1withRSA", "NONEwithRSA", rsa }, { "SHA1withDSA", "SHA1withDSA", dsa }, { "ECDSA", "SHA1withECDSA", ec } };
		// The token's ECDSA is paired with the JDK's SHA1withECDSA, so the token hashes with SHA-1
		// before signing.
		for (Object[] a : algorithms)
		{
			KeyPair kp = (KeyPair) a[2];
			KeyFactory kf = KeyFactory.getInstance(kp.getPublic().getAlgorithm(), p);
			PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
			PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
			// the Raw signatures sign the digest without DigestInfo
			byte[] signed = a[1].equals("NONEwithRSA") ? MessageDigest.getInstance("SHA-1").digest(DATA) : DATA;

			// Each direction signs with one provider and verifies with the other; for
			// RawSHA1withRSA the JDK side is given the SHA-1 digest under NONEwithRSA.
			Signature token = Signature.getInstance((String) a[0], p), jdk = Signature.getInstance((String) a[1]);
			token.initSign(priv);
			token.update(DATA);
			jdk.initVerify(kp.getPublic());
			jdk.update(signed);
			assertTrue(jdk.verify(token.sign()), (String) a[0]);

			jdk.initSign(kp.getPrivate());
			jdk.update(signed);
			token.initVerify(pub);
			token.update(DATA);
			assertTrue(token.verify(jdk.sign()), (String) a[0]);
		}
	}

	@Test
	void desedeMacAndHmacKeys() throws Exception
	{
		Provider p = TestToken.provider();
		SecretKey key = KeyGenerator.getInstance("DESede", p).generateKey();
		// BouncyCastle is given the same key bytes.
		Mac token = Mac.getInstance("DESedeMac", p), bc = Mac.getInstance("DESEDEMAC", new BouncyCastleProvider());
		token.init(key);
		bc.init(new SecretKeySpec(key.getEncoded(), "DESede"));
		byte[] mac = token.doFinal(DATA);
		// A 4-byte MAC, which the BouncyCastle DESEDEMAC must match.
		assertEquals(4, mac.length);
		assertArrayEquals(bc.doFinal(DATA), mac);
		// ready for the next MAC with the same key
		assertArrayEquals(mac, token.doFinal(DATA));

		// The token's HMAC key generator gives 20 bytes, and the JDK's HmacSHA1 accepts that key.
		SecretKey hmacKey = KeyGenerator.getInstance("SHA1HMac", p).generateKey();
		assertEquals(20, hmacKey.getEncoded().length);
		Mac hmac = Mac.getInstance("HmacSHA1");
		hmac.init(hmacKey);
		assertEquals(20, hmac.doFinal(DATA).length);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("MD5HMac", p);
		// Importing raw bytes gives a token key object, and getKeySpec exports the same bytes
		// again.
		SecretKey imported = kf.generateSecret(new SecretKeySpec(IV, "HmacMD5"));
		assertTrue(imported instanceof PKCS11SecretKey);
		assertArrayEquals(IV, ((SecretKeySpec) kf.getKeySpec(imported, SecretKeySpec.class)).getEncoded());
	}

	@Test
	void tokenKeysGiveEncodingsTheJdkReads() throws Exception
	{
		Provider p = TestToken.provider();
		// One pair each of RSA, DSA and EC; every key is imported into the token and its encoding
		// read back by the JDK factory.
		for (KeyPair kp : new KeyPair[] { keyPair("RSA", 1024), keyPair("DSA", 1024), keyPair("EC", 256) })
		{
			String algorithm = kp.getPublic().getAlgorithm();
			KeyFactory token = KeyFactory.getInstance(algorithm, p), jdk = KeyFactory.getInstance(algorithm);
			PublicKey pub = token.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
			PrivateKey priv = token.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
			assertEquals("X.509", pub.getFormat());
			// Equality with the original JDK keys shows that the token's encodings carry the same
			// key values.
			assertEquals(kp.getPublic(), jdk.generatePublic(new X509EncodedKeySpec(pub.getEncoded())), algorithm);
			assertEquals(kp.getPrivate(), jdk.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded())), algorithm);
		}
	}
}
