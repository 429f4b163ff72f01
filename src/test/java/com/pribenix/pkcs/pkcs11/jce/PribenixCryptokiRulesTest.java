package com.pribenix.pkcs.pkcs11.jce;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Mgmt;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11KeyGenParametersSpec;
import com.pribenix.pkcs.pkcs11.memtoken.MemoryPKCS11;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths of the provider "PribenixCryptoki".
 */
class PribenixCryptokiRulesTest
{
	private static final byte[] DATA = "seventeen bytes!!".getBytes();

	@Test
	void cipherModesPaddingsKeysAndIVs() throws Exception
	{
		Provider p = TestToken.provider();
		SecretKey key = KeyGenerator.getInstance("DES", p).generateKey();
		// Modes the token lacks, a mode on RC4 and CBC on RSA all fail already at getInstance.
		assertThrows(GeneralSecurityException.class, () -> Cipher.getInstance("DES/CFB/NoPadding", p));
		assertThrows(GeneralSecurityException.class, () -> Cipher.getInstance("RC4/ECB/NoPadding", p));
		assertThrows(GeneralSecurityException.class, () -> Cipher.getInstance("RSA/CBC/PKCS1Padding", p));

		Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding", p);
		// A key not made by the token is rejected at init.
		assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "DES")));
		// decryption needs the IV, encryption makes one
		assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.DECRYPT_MODE, key));
		cbc.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cbc.doFinal(DATA);
		cbc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cbc.getIV()));
		assertArrayEquals(DATA, cbc.doFinal(encrypted));
		// a last block ending in 0 has no valid padding
		Cipher raw = Cipher.getInstance("DES/CBC/NoPadding", p);
		raw.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
		cbc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
		assertThrows(BadPaddingException.class, () -> cbc.doFinal(raw.doFinal(new byte[8])));

		Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding", p);
		ecb.init(Cipher.ENCRYPT_MODE, key);
		// 17 bytes without padding cannot fill whole ECB blocks.
		assertThrows(IllegalBlockSizeException.class, () -> ecb.doFinal(DATA));
		// an abandoned operation is ended: parts and one shot agree afterwards
		ecb.init(Cipher.ENCRYPT_MODE, key);
		ecb.update(DATA, 0, 5);
		ecb.init(Cipher.ENCRYPT_MODE, key);
		// 11 bytes give one 8-byte block and keep 3; with the last 5 they give the second block,
		// 16 bytes in all.
		byte[] parts = ecb.update(DATA, 0, 11);
		byte[] last = ecb.doFinal(DATA, 11, 5);
		assertEquals(8, parts.length);
		// The abandoned 5-byte update must not reach this output.
		assertArrayEquals(ecb.doFinal(DATA, 0, 16), com.pribenix.utils.ArrayUtils.concatenate(parts, last));
	}

	@Test
	void keyGeneratorSizesAndTemplates() throws Exception
	{
		Provider p = TestToken.provider();
		// the token's RC2 key sizes: 40..1024 bits
		assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("RC2", p).init(8));
		KeyGenerator rc4 = KeyGenerator.getInstance("RC4", p);
		rc4.init(56);
		// 56 bits give 7 bytes.
		assertEquals(7, rc4.generateKey().getEncoded().length);

		KeyGenerator desede = KeyGenerator.getInstance("DESede", p);
		desede.init(112);
		SecretKey des2 = desede.generateKey();
		// 112 bits give two-key triple DES in 16 bytes.
		assertEquals(16, des2.getEncoded().length);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", p);
		c.init(Cipher.ENCRYPT_MODE, des2);
		byte[] k = des2.getEncoded(), k3 = new byte[24];
		// The JDK needs 24 bytes, so the first 8 bytes are repeated as the third key.
		System.arraycopy(k, 0, k3, 0, 16);
		System.arraycopy(k, 0, k3, 16, 8);
		Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k3, "DESede"));
		// Only the first 16 bytes, since NoPadding needs whole blocks.
		assertArrayEquals(jdk.doFinal(DATA, 0, 16), c.doFinal(DATA, 0, 16));

		// templates: a sensitive key does not reveal its value
		KeyGenerator des = KeyGenerator.getInstance("DES", p);
		// An IV is not a key generation parameter.
		assertThrows(InvalidAlgorithmParameterException.class, () -> des.init(new IvParameterSpec(new byte[8])));
		PKCS11KeyGenParametersSpec template = new PKCS11KeyGenParametersSpec(PKCS11Attribute.DES);
		template.addAttribute(PKCS11Attribute.SENSITIVE, Boolean.TRUE);
		des.init(template);
		assertNull(des.generateKey().getEncoded());
	}

	@Test
	void signatureErrorsAndRestarts() throws Exception
	{
		Provider p = TestToken.provider();
		KeyPair rsa = PribenixCryptokiJobsTest.keyPair("RSA", 1024), dsa = PribenixCryptokiJobsTest.keyPair("DSA", 1024);
		KeyFactory kf = KeyFactory.getInstance("RSA", p);
		PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded()));
		Signature raw = Signature.getInstance("RawMD5withRSA", p);
		// A JDK private key is rejected; only the imported token key signs.
		assertThrows(InvalidKeyException.class, () -> raw.initSign(rsa.getPrivate()));
		// a restart drops the data of the abandoned signature
		raw.initSign(priv);
		raw.update("other".getBytes());
		raw.initSign(priv);
		raw.update(DATA);
		// A 1024-bit RSA signature is 128 bytes, so 100 do not hold it; the failed sign ends the
		// operation and the DATA before it is dropped.
		assertThrows(SignatureException.class, () -> raw.sign(new byte[100], 0, 100));
		raw.update(DATA);
		// This signature covers the one DATA after the failure, as the MD5 check below shows.
		byte[] signature = raw.sign();
		Signature jdk = Signature.getInstance("NONEwithRSA");
		jdk.initVerify(rsa.getPublic());
		jdk.update(MessageDigest.getInstance("MD5").digest(DATA));
		assertTrue(jdk.verify(signature));

		Signature sha1 = Signature.getInstance("SHA1withRSA", p);
		// The public key is rebuilt from the modulus and 65537, the JDK generator's default
		// exponent.
		sha1.initVerify(kf.generatePublic(new RSAPublicKeySpec(((RSAPrivateCrtKey) rsa.getPrivate()).getModulus(), BigInteger.valueOf(65537))));
		sha1.update(DATA);
		signature[5] ^= 1;
		assertFalse(sha1.verify(signature));

		Signature dsaSig = Signature.getInstance("SHA1withDSA", p);
		// The DSA public key comes in as a DSAPublicKeySpec read from the JDK key.
		dsaSig.initVerify(KeyFactory.getInstance("DSA", p).generatePublic(KeyFactory.getInstance("DSA").getKeySpec(dsa.getPublic(), DSAPublicKeySpec.class)));
		dsaSig.update(DATA);
		// These bytes make verify throw, not return false.
		assertThrows(SignatureException.class, () -> dsaSig.verify(new byte[] { 0x30, 3, 2, 1, 1 }));
	}

	@Test
	void keyFactorySpecsAndTranslation() throws Exception
	{
		Provider p = TestToken.provider();
		KeyPair rsa = PribenixCryptokiJobsTest.keyPair("RSA", 1024);
		KeyFactory kf = KeyFactory.getInstance("RSA", p);
		// translateKey turns a JDK key into the token's own PublicKeyRSA.
		PublicKey pub = (PublicKey) kf.translateKey(rsa.getPublic());
		assertTrue(pub instanceof PublicKeyRSA);
		assertEquals(KeyFactory.getInstance("RSA").getKeySpec(rsa.getPublic(), RSAPublicKeySpec.class).getModulus(),
			kf.getKeySpec(pub, RSAPublicKeySpec.class).getModulus());
		// A DSA spec is not accepted by the RSA factory.
		assertThrows(InvalidKeySpecException.class, () -> kf.generatePublic(new DSAPublicKeySpec(BigInteger.ONE, BigInteger.ONE, BigInteger.ONE, BigInteger.ONE)));

		// a key without CRT values is encoded with zeros for them
		RSAPrivateKey plain = (RSAPrivateKey) rsa.getPrivate();
		PrivateKey priv = kf.generatePrivate(new RSAPrivateKeySpec(plain.getModulus(), plain.getPrivateExponent()));
		assertFalse(priv instanceof RSAPrivateCrtKey);
		RSAPrivateKey read = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
		assertEquals(plain.getPrivateExponent(), read.getPrivateExponent());
	}

	@Test
	void sessionsLogInAgainAndOneProviderPerLoader() throws Exception
	{
		PribenixCryptokiSlot p = TestToken.provider();
		p.logout();
		assertFalse(p.isLoggedIn());
		// Key generation logs the slot in again by itself.
		KeyGenerator.getInstance("DES", p).generateKey();
		assertTrue(p.isLoggedIn());
		// A second slot in the same class loader is refused.
		assertThrows(IllegalStateException.class,
			() -> new PribenixCryptokiSlot("Second", new PKCS11Mgmt(new MemoryPKCS11("second", "1234".toCharArray())), ""));
	}

	@Test
	void mechanismMapLookups()
	{
		assertEquals(PKCS11Mechanism.DES_CBC_PAD, PKCS11MechanismMap.getMechanism("Cipher", "DES/CBC/PKCS5Padding"));
		// -1 means no mechanism is mapped.
		assertEquals(-1, PKCS11MechanismMap.getMechanism("Cipher", "DES/CFB/NoPadding"));
		assertEquals(-1, PKCS11MechanismMap.getMechanism("KeyAgreement", "DH"));
		assertEquals("SHA1withRSA", PKCS11MechanismMap.getAlgorithm("SIGNATURE", PKCS11Mechanism.SHA1_RSA_PKCS));
		assertNull(PKCS11MechanismMap.getAlgorithm("signature", PKCS11Mechanism.MD2_RSA_PKCS));
	}
}
