/*
 * Signs and verifies data with DSA-style arithmetic, using a hash from SHA0MessageDigest of the
 * bytes fed through the update methods. Each init method resets the digest, stores its key and
 * copies p, q and g into fields that every arithmetic helper reads, so an init call must come
 * before any update, sign or verify. Signing draws a nonce, computes r and s, and encodes the pair
 * with DSAAsnSignature. Verifying decodes r and s, checks both are in range against q, and
 * recomputes v to compare with r. A main method runs one sign-then-verify round trip on fixed
 * values.
 */
package com.pribenix.security.provider;

import com.pribenix.security.DSAAsnSignature;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

public class DSA0Signature extends Signature {
	public static final String ALGORITHM_NAME = "DSA-0";
	/**
	 * Collects the message bytes from engineUpdate; computeS and computeV read its digest as the
	 * hashed message value.
	 */
	private SHA0MessageDigest digest = new SHA0MessageDigest();
	private SecureRandom random = new SecureRandom();
	/**
	 * These three start null and are set only by setParams, so signing or verifying before an init
	 * call throws NullPointerException.
	 */
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;
	private DSAPublicKey publicKey;
	private DSAPrivateKey privateKey;
	
	/**
	 * Creates a new instance
	 */
	public DSA0Signature() {
		super(ALGORITHM_NAME);
	}
	
	/**
	 * Creates a new instance with the given algorithm name
	 * @param name the algorithm name
	 */
	public DSA0Signature(String name) {
		super(name);
	}
	
	/**
	 * Data longer than 64 bytes makes the arraycopy throw IndexOutOfBoundsException. The
	 * compressed words are packed back into bytes and read as a non-negative BigInteger.
	 */
	private static BigInteger hashWithConstants(int[] constants, byte[] data) {
		// Hashes one zero-padded 64-byte block starting from the given state
		byte temp[] = new byte[64];
		System.arraycopy(data, 0, temp, 0, data.length);
		int blockToRead[] = new int[16];
		
		// Turns the 64 padded bytes into the 16 words that compress takes as one block.
		ArrayUtils.bytesToInts(temp, 0, blockToRead, 0, blockToRead.length);
		int hashBlock[] = SHA0MessageDigest.compress(blockToRead, constants);
		
		byte hashBytes[] = new byte[hashBlock.length * 4];
		ArrayUtils.intsToBytes(hashBlock, 0, hashBytes, 0, hashBlock.length);
		// Signum 1 keeps the value non-negative even when the top bit of the first byte is set.
		return new BigInteger(1, hashBytes);
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineGetParameter(java.lang.String)
	 */
	protected Object engineGetParameter(String name) throws InvalidParameterException {
		// No named parameters are supported, so every name yields null.
		return null;
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineInitSign(java.security.PrivateKey)
	 */
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		// instanceof is false for null, so a null key also gets InvalidKeyException, with "null"
		// given as the class name in the message.
		if (! (privateKey instanceof DSAPrivateKey)) {
			throw new InvalidKeyException(SecurityLogFacility.getMessage(
				"Security_InvalidKey",
				new Object[] {
					"DSA",
					"DSAPrivateKey",
					privateKey != null ? privateKey.getClass().getName() : "null"
				}
			));
		}

		// Resetting discards any bytes fed before this init, so the message to be signed starts
		// here.
		this.digest.engineReset();
		this.privateKey = (DSAPrivateKey) privateKey;
		// Replaces p, q and g. A public key stored by an earlier verify init stays in its field.
		setParams(this.privateKey.getParams());
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineInitVerify(java.security.PublicKey)
	 */
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		if (! (publicKey instanceof DSAPublicKey)) {
			throw new InvalidKeyException(SecurityLogFacility.getMessage(
				"Security_InvalidKey",
				new Object[] {
					"DSA",
					"DSAPublicKey",
					publicKey != null ? publicKey.getClass().getName() : "null"
				}
			));
		}

		this.digest.engineReset();
		this.publicKey = (DSAPublicKey) publicKey;
		// Verification uses this key's parameters, even if the instance was set up with a
		// different private key before.
		setParams(this.publicKey.getParams());
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineSetParameter(java.lang.String, java.lang.Object)
	 */
	protected void engineSetParameter(String name, Object value) throws InvalidParameterException {
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineSign()
	 */
	protected byte[] engineSign() throws SignatureException {
		try {
			// k must lie in 1..q-1. r comes from k alone, while s also needs the digest, x and r.
			BigInteger nonce = randomNonce();
			BigInteger r = computeR(nonce);
			BigInteger s = computeS(privateKey.getX(), nonce, r);
			return new DSAAsnSignature(r, s).encode(2);
		} catch (IOException ie) {
			// Logs at level 2, then rethrows as the SignatureException that the Signature API
			// declares.
			StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ie);
			throw new SignatureException(ie.toString());
		}
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineUpdate(byte)
	 */
	protected void engineUpdate(byte b) throws SignatureException {
		// Bytes go straight into the digest; this class keeps no buffer of its own.
		this.digest.engineUpdate(b);
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineUpdate(byte[], int, int)
	 */
	protected void engineUpdate(byte[] bytes, int offset, int length) throws SignatureException {
		this.digest.engineUpdate(bytes, offset, length);
	}

	/* (non-Javadoc)
	 * @see java.security.SignatureSpi#engineVerify(byte[])
	 */
	protected boolean engineVerify(byte[] signature) throws SignatureException {
		try {
			BigInteger y = publicKey.getY();
			DSAAsnSignature asnSignature = new DSAAsnSignature();
			// Malformed encodings surface as IOException, which is rethrown as SignatureException
			// below.
			asnSignature.decode(signature, 2);
			BigInteger r1 = asnSignature.getR();
			BigInteger s1 = asnSignature.getS();
			// Both values must satisfy 0 < v < q, so r = 0 or s = q fails at once. The digest is
			// reset on this path because computeV is skipped, so the buffered message does not
			// carry into the next verify.
			if ((r1.signum() <= 0) || (r1.compareTo(q) >= 0)
					|| (s1.signum() <= 0) || (s1.compareTo(q) >= 0)) {
				this.digest.engineReset();
				return false;
			}
			BigInteger r2 = computeV(y, r1, s1);

			// Succeeds only when v, computed from the message digest, y and s, equals the received
			// r.
			return r2.equals(r1);
		} catch (IOException ie) {
			StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ie);
			throw new SignatureException(ie.toString());
		}
	}
	
	/**
	 * Draws 20 random bytes, maps them through toNonce and repeats until the value is in 1..q-1. k
	 * must be nonzero for the modInverse in computeS.
	 */
	private BigInteger randomNonce() {
		byte nonceBytes[] = new byte[20];
		BigInteger nonce;
		
		do {
			random.nextBytes(nonceBytes);
			// The byte form of a 20-byte number fits easily in the 64-byte block that
			// hashWithConstants allows.
			nonce = toNonce(new BigInteger(1, nonceBytes));
		} while ((nonce.signum() <= 0) || (nonce.compareTo(q) >= 0));
		
		return nonce;
	}
	
	/**
	 * Compresses the random bytes under a different starting state. The result lies in 0..q-1, and
	 * randomNonce retries when it is 0.
	 */
	private BigInteger toNonce(BigInteger num) {
		// SHA initial chaining values rotated by one word, result reduced mod q
		return hashWithConstants(new int[] {
				0xefcdab89,
				0x98badcfe,
				0x10325476,
				0xc3d2e1f0,
				0x67452301
		}, BigIntegerUtils.byteArray(num)).mod(q);
	}
		
	/**
	 * remainder acts the same as mod here, because g^k mod p is never negative.
	 */
	private BigInteger computeR(BigInteger k) {
		// r = (g^k mod p) mod q
		return g.modPow(k, p).remainder(q);
	}
	
	
	/**
	 * Example with q = 11, x = 3, r = 4, digest 5 and k = 7: kInv = 8 since 56 = 1 mod 11, so s =
	 * (12 + 5) * 8 mod 11 = 136 mod 11 = 4.
	 */
	private BigInteger computeS(BigInteger x, BigInteger k, BigInteger r) {
		// s = (k^-1(SHA0(data) + x*r)) mod q
		BigInteger concatDigest = new BigInteger(1,digest.digest());
		// modInverse throws ArithmeticException when k shares a factor with q.
		BigInteger kInv = k.modInverse(q);
		
		return x.multiply(r).add(concatDigest).multiply(kInv).remainder(q);
	}

	/**
	 * Reads the same digest value that computeS used, so the verifier must feed identical bytes
	 * after engineInitVerify.
	 */
	private BigInteger computeV(BigInteger y, BigInteger r, BigInteger s) {
		// v = ((g^(u1) * y^(u2)) mod p) mod q
		// u1 = ((SHA0(data) * w) mod q)
		// u2 = (r * w) mod q
		// w = s^-1 mod q
		BigInteger w = s.modInverse(q);
		BigInteger u1 = new BigInteger(1,digest.digest()).multiply(w).remainder(q);
		BigInteger u2 = w.multiply(r).remainder(q);
		
		// Both powers are multiplied before a single reduction mod p; the result is then reduced
		// mod q to compare with r.
		return g.modPow(u1,p).multiply(y.modPow(u2,p)).remainder(p).remainder(q);
	}
		
	/**
	 * All three values come from one DSAParams object. A null params object raises
	 * NullPointerException.
	 */
	private void setParams(DSAParams params) throws InvalidKeyException {
		this.p = params.getP();
		this.q = params.getQ();
		this.g = params.getG();
	}
	
	/**
	 * Signs "abc" with the fixed x, verifies it with the fixed y under the same p, q and g, and
	 * prints the result.
	 */
	public static void main(String[] args) {
		String hexP = "8df2a494492276aa3d25759bb06869cbeac0d83afb8d0cf7cbb8324f0d7882e5d0762fc5b7210eafc2e9adac32ab7aac49693dfbf83724c2ec0736ee31c80291";
		BigInteger p = new BigInteger(hexP,16);
		String hexQ = "c773218c737ec8ee993b4f2ded30f48edace915f";
		BigInteger q = new BigInteger(hexQ,16);
		String hexG = "626d027839ea0a13413163a55b4cb500299d5522956cefcb3bff10f399ce2c2e71cb9de5fa24babf58e5b79521925c9cc42e9f6f464b088cc572af53e6d78802";
		BigInteger g = new BigInteger(hexG,16);
		
		String hexX = "2070b3223dba372fde1c0ffc7b2e3b498b260614";
		BigInteger x = new BigInteger(hexX, 16);
		String hexY = "19131871d75b1612a819f29d78d1b0d7346f7aa77bb62a859bfd6c5675da9d212d3a36ef1672ef660b8c7c255cc0ec74858fba33f44c06699630a76b030ee333";
		BigInteger y = new BigInteger(hexY,16);
		byte[] testTxt = "abc".getBytes();
		
		try {
			DSAParameterSpec dsaParamSpec = new DSAParameterSpec(p, q, g);			
			DSAPublicKeyImpl dsaPublicSpec = new DSAPublicKeyImpl(dsaParamSpec,y);
			DSAPrivateKeyImpl dsaPrivateSpec = new DSAPrivateKeyImpl(dsaParamSpec,x);
			
			DSA0Signature dsaTestSign = new DSA0Signature();
		
			dsaTestSign.engineInitSign(dsaPrivateSpec);
			dsaTestSign.engineUpdate(testTxt,0,testTxt.length);
			byte signature[] = dsaTestSign.engineSign();
			
			// Re-init resets the digest, so the same bytes are fed again before verifying.
			dsaTestSign.engineInitVerify(dsaPublicSpec);
			dsaTestSign.engineUpdate(testTxt,0,testTxt.length);
			System.out.println("Verification: " + dsaTestSign.engineVerify(signature));			
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Exception: " + e);
		}
	}	
}
