/*
 * STAND-IN for a session with a PKCS#11 token (see MemoryPKCS11): login, objects, and the operations
 * of the mechanisms the token lists, done by the JDK and BouncyCastle.
 */
package com.pribenix.pkcs.pkcs11.memtoken;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.PKCS11SessionInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.jce.ECPointUtil;

/**
 * A session with the in-memory token. Objects belong to the token and serve every session.
 */
public class MemorySession extends PKCS11Session
{
	// kinds of operations, one of each may be active
	private static final int ENC = 0, DEC = 1, DIG = 2, SIG = 3, VER = 4, FIND = 5;

	final MemorySlot slot;
	private final int flags;
	private boolean closed = false;
	private final Object[] ops = new Object[6];
	// output length of the active signature
	private int sigLength;

	MemorySession(MemorySlot slot, int flags)
	{
		this.slot = slot;
		this.flags = flags;
	}

	private static PKCS11Exception error(int code)
	{
		return new PKCS11Exception(code);
	}

	private void check() throws PKCS11Exception
	{
		if (closed) throw error(PKCS11Exception.SESSION_CLOSED);
	}

	private static void args(byte[] b, int off, int len) throws PKCS11Exception
	{
		if (b == null || off < 0 || len < 0 || off + len > b.length) throw error(PKCS11Exception.ARGUMENTS_BAD);
	}

	private void start(int kind, Object op) throws PKCS11Exception
	{
		check();
		if (ops[kind] != null) throw error(PKCS11Exception.OPERATION_ACTIVE);
		ops[kind] = op;
	}

	private Object op(int kind) throws PKCS11Exception
	{
		check();
		if (ops[kind] == null) throw error(PKCS11Exception.OPERATION_NOT_INITIALIZED);
		return ops[kind];
	}

	// a failed call ends its operation, unless the output buffer was too small
	private PKCS11Exception fail(int kind, Exception e)
	{
		int code = (e instanceof PKCS11Exception) ? ((PKCS11Exception) e).getCode()
			: (e instanceof IllegalBlockSizeException) ? ((kind == ENC) ? PKCS11Exception.DATA_LEN_RANGE : PKCS11Exception.ENCRYPTED_DATA_LEN_RANGE)
			: (e instanceof BadPaddingException) ? PKCS11Exception.ENCRYPTED_DATA_INVALID
			: (e instanceof java.security.SignatureException) ? PKCS11Exception.SIGNATURE_INVALID
			: PKCS11Exception.FUNCTION_FAILED;
		if (code != PKCS11Exception.BUFFER_TOO_SMALL) ops[kind] = null;
		return (e instanceof PKCS11Exception) ? (PKCS11Exception) e : error(code);
	}

	private static void room(byte[] out, int off, int len) throws PKCS11Exception
	{
		if (off < 0 || off > out.length) throw error(PKCS11Exception.ARGUMENTS_BAD);
		if (out.length - off < len) throw error(PKCS11Exception.BUFFER_TOO_SMALL);
	}

	MemoryObject add(Hashtable attributes) throws PKCS11Exception
	{
		check();
		Integer cls = (Integer) attributes.get(new Integer(PKCS11Attribute.CLASS));
		if (cls == null) throw error(PKCS11Exception.TEMPLATE_INCOMPLETE);
		if (!attributes.containsKey(new Integer(PKCS11Attribute.PRIVATE)))
			attributes.put(new Integer(PKCS11Attribute.PRIVATE), Boolean.valueOf(cls.equals(PKCS11Attribute.PRIVATE_KEY)));
		if (cls.equals(PKCS11Attribute.SECRET_KEY) && attributes.get(new Integer(PKCS11Attribute.VALUE)) instanceof byte[])
			attributes.put(new Integer(PKCS11Attribute.VALUE_LEN), new Integer(((byte[]) attributes.get(new Integer(PKCS11Attribute.VALUE))).length));
		MemoryObject object = new MemoryObject(this, attributes);
		slot.objects.addElement(object);
		try
		{
			return use(object);
		}
		catch (PKCS11Exception e)
		{
			slot.objects.removeElement(object);
			throw e;
		}
	}

	private static Hashtable template(int[] types, Object[] values)
	{
		Hashtable attributes = new Hashtable();
		for (int i = 0; i < types.length; i++)
			attributes.put(new Integer(types[i]), values[i]);
		return attributes;
	}

	// private objects serve only a logged in user
	private MemoryObject use(PKCS11Object key) throws PKCS11Exception
	{
		if (!(key instanceof MemoryObject) || !slot.objects.contains(key)) throw error(PKCS11Exception.KEY_HANDLE_INVALID);
		if (((MemoryObject) key).isTrue(PKCS11Attribute.PRIVATE) && !slot.loggedIn) throw error(PKCS11Exception.USER_NOT_LOGGED_IN);
		return (MemoryObject) key;
	}

	/**
	 * Makes the JCA key of a key object.
	 */
	private static Key jcaKey(MemoryObject o, String algorithm) throws PKCS11Exception, GeneralSecurityException
	{
		int cls = ((Integer) o.value(PKCS11Attribute.CLASS)).intValue();
		int type = ((Integer) o.value(PKCS11Attribute.KEY_TYPE)).intValue();
		boolean pub = (cls == PKCS11Attribute.PUBLIC_KEY.intValue());
		if (cls == PKCS11Attribute.SECRET_KEY.intValue())
		{
			byte[] v = (byte[]) o.value(PKCS11Attribute.VALUE);
			// a double-length DES key is used as K1|K2|K1
			if (type == PKCS11Attribute.DES2.intValue()) v = Arrays.copyOf(v, 24);
			if (type == PKCS11Attribute.DES2.intValue()) System.arraycopy(v, 0, v, 16, 8);
			return new SecretKeySpec(v, algorithm);
		}
		KeySpec spec;
		String alg;
		if (type == PKCS11Attribute.RSA.intValue())
		{
			alg = "SunRsaSign:RSA";
			BigInteger n = (BigInteger) o.value(PKCS11Attribute.MODULUS);
			spec = pub ? new RSAPublicKeySpec(n, (BigInteger) o.value(PKCS11Attribute.PUBLIC_EXPONENT))
				: o.attributes.containsKey(new Integer(PKCS11Attribute.PRIME_1))
				? new RSAPrivateCrtKeySpec(n, (BigInteger) o.value(PKCS11Attribute.PUBLIC_EXPONENT),
					(BigInteger) o.value(PKCS11Attribute.PRIVATE_EXPONENT), (BigInteger) o.value(PKCS11Attribute.PRIME_1),
					(BigInteger) o.value(PKCS11Attribute.PRIME_2), (BigInteger) o.value(PKCS11Attribute.EXPONENT_1),
					(BigInteger) o.value(PKCS11Attribute.EXPONENT_2), (BigInteger) o.value(PKCS11Attribute.COEFFICIENT))
				: new RSAPrivateKeySpec(n, (BigInteger) o.value(PKCS11Attribute.PRIVATE_EXPONENT));
		}
		else if (type == PKCS11Attribute.DSA.intValue())
		{
			alg = "SUN:DSA";
			BigInteger v = (BigInteger) o.value(PKCS11Attribute.VALUE), p = (BigInteger) o.value(PKCS11Attribute.PRIME),
				q = (BigInteger) o.value(PKCS11Attribute.SUBPRIME), g = (BigInteger) o.value(PKCS11Attribute.BASE);
			spec = pub ? (KeySpec) new DSAPublicKeySpec(v, p, q, g) : new DSAPrivateKeySpec(v, p, q, g);
		}
		else if (type == PKCS11Attribute.ECDSA.intValue())
		{
			alg = "BC:EC";
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC", MemorySlot.BC);
			try
			{
				params.init((byte[]) o.value(PKCS11Attribute.ECDSA_PARAMS));
			}
			catch (java.io.IOException e)
			{
				throw new InvalidKeyException(e.toString());
			}
			ECParameterSpec ec = params.getParameterSpec(ECParameterSpec.class);
			// CKA_EC_POINT holds the DER OCTET STRING of the encoded point
			spec = pub ? (KeySpec) new ECPublicKeySpec(ECPointUtil.decodePoint(ec.getCurve(),
					ASN1OctetString.getInstance(o.value(PKCS11Attribute.EC_POINT)).getOctets()), ec)
				: new ECPrivateKeySpec((BigInteger) o.value(PKCS11Attribute.VALUE), ec);
		}
		else
			throw error(PKCS11Exception.KEY_TYPE_INCONSISTENT);
		KeyFactory kf = KeyFactory.getInstance(alg.substring(alg.indexOf(':') + 1), MemorySlot.provider(alg));
		return pub ? (Key) kf.generatePublic(spec) : kf.generatePrivate(spec);
	}

	// the length of the signatures of a key: one modulus, or r and s
	private static int signatureLength(Key key)
	{
		BigInteger size = (key instanceof RSAKey) ? ((RSAKey) key).getModulus()
			: (key instanceof DSAKey) ? ((DSAKey) key).getParams().getQ() : ((ECKey) key).getParams().getOrder();
		return ((key instanceof RSAKey) ? 1 : 2) * ((size.bitLength() + 7) >> 3);
	}

	public void close() throws PKCS11Exception
	{
		check();
		closed = true;
		slot.closed(this);
	}

	public void login(boolean type, char[] pin) throws PKCS11Exception
	{
		check();
		slot.login(type, pin);
	}

	public void logout() throws PKCS11Exception
	{
		check();
		slot.logout();
	}

	/**
	 * This stub never changes a PIN and always fails. A PKCS#11 token that offers C_SetPIN
	 * replaces the PIN of the user logged in to the session.
	 */
	public void setPIN(char[] oldPIN, char[] newPIN) throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * Always fails here, so the user PIN stays the one given to MemoryPKCS11. A PKCS#11 token that
	 * offers C_InitPIN sets the normal user's PIN from a security-officer session.
	 */
	public void initPIN(char[] pin) throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public PKCS11SessionInfo getInfo() throws PKCS11Exception
	{
		check();
		// read/write sessions: states 2 and 3, read-only: 0 and 1
		int state = (((flags & PKCS11SessionInfo.RW_SESSION) != 0) ? PKCS11SessionInfo.RW_PUBLIC_SESSION
			: PKCS11SessionInfo.RO_PUBLIC_SESSION) + (slot.loggedIn ? 1 : 0);
		// This stub only yields the public and user states 0 to 3. It never reports the
		// security-officer state CKS_RW_SO_FUNCTIONS (4) that PKCS#11 defines, even when login was
		// called for the officer. The device error is always 0.
		return new PKCS11SessionInfo(state, flags, 0);
	}

	public byte[] getOperationState() throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public void setOperationState(byte[] opState, PKCS11Object sessionKey, PKCS11Object sessionAuthKey) throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public void findObjectsInit(int[] attTypes, Object[] attTemplate) throws PKCS11Exception
	{
		Vector found = new Vector();
		for (Enumeration e = slot.objects.elements(); e.hasMoreElements();)
		{
			MemoryObject o = (MemoryObject) e.nextElement();
			boolean match = slot.loggedIn || !o.isTrue(PKCS11Attribute.PRIVATE);
			for (int i = 0; match && i < attTypes.length; i++)
				match = Objects.deepEquals(o.attributes.get(new Integer(attTypes[i])), attTemplate[i]);
			if (match) found.addElement(o);
		}
		start(FIND, found.elements());
	}

	public PKCS11Object findObject() throws PKCS11Exception
	{
		Enumeration found = (Enumeration) op(FIND);
		return found.hasMoreElements() ? (PKCS11Object) found.nextElement() : null;
	}

	public void findObjectsFinal() throws PKCS11Exception
	{
		op(FIND);
		ops[FIND] = null;
	}

	// --- encryption and decryption

	private void cipherInit(int kind, int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		check();
		if (ops[kind] != null) throw error(PKCS11Exception.OPERATION_ACTIVE);
		String entry = (String) slot.mechanism(mechID, (kind == ENC) ? PKCS11MechanismInfo.ENCRYPT : PKCS11MechanismInfo.DECRYPT)[4];
		String transformation = entry.substring(entry.indexOf(':') + 1);
		boolean ecb = transformation.indexOf('/') < 0 || transformation.indexOf("/ECB/") > 0;
		// ECB takes no IV; RC5 with 64-bit words is RC5-64
		if (ecb && param instanceof IvParameterSpec) param = null;
		if (ecb && param instanceof RC2ParameterSpec) param = new RC2ParameterSpec(((RC2ParameterSpec) param).getEffectiveKeyBits());
		if (param instanceof RC5ParameterSpec)
		{
			RC5ParameterSpec p5 = (RC5ParameterSpec) param;
			if (ecb) param = new RC5ParameterSpec(p5.getVersion(), p5.getRounds(), p5.getWordSize());
			if (p5.getWordSize() == 64) transformation = "RC5-64" + transformation.substring(3);
		}
		try
		{
			Cipher cipher = Cipher.getInstance(transformation, MemorySlot.provider(entry));
			cipher.init((kind == ENC) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				jcaKey(use(key), transformation.split("/")[0]), (AlgorithmParameterSpec) param, slot.random);
			ops[kind] = cipher;
		}
		catch (InvalidAlgorithmParameterException | ClassCastException e)
		{
			throw error(PKCS11Exception.MECHANISM_PARAM_INVALID);
		}
		catch (GeneralSecurityException e)
		{
			throw error(PKCS11Exception.KEY_TYPE_INCONSISTENT);
		}
	}

	private int cipherUpdate(int kind, byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) throws PKCS11Exception
	{
		Cipher cipher = (Cipher) op(kind);
		try
		{
			if (inLen > 0 || !last) args(in, inOff, inLen);
			int need = cipher.getOutputSize(inLen);
			if (out == null) return need;
			room(out, outOff, need);
			int n = !last ? cipher.update(in, inOff, inLen, out, outOff)
				: (in == null) ? cipher.doFinal(out, outOff) : cipher.doFinal(in, inOff, inLen, out, outOff);
			if (last) ops[kind] = null;
			return n;
		}
		catch (Exception e)
		{
			throw fail(kind, e);
		}
	}

	public void encryptInit(int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		cipherInit(ENC, mechID, param, key);
	}

	public int encrypt(byte[] data, int dataOffset, int dataLen, byte[] encryptedData, int encryptedOffset) throws PKCS11Exception
	{
		return cipherUpdate(ENC, data, dataOffset, dataLen, encryptedData, encryptedOffset, true);
	}

	public int encryptUpdate(byte[] part, int partOffset, int partLen, byte[] encryptedData, int encryptedOffset) throws PKCS11Exception
	{
		return cipherUpdate(ENC, part, partOffset, partLen, encryptedData, encryptedOffset, false);
	}

	public int encryptFinal(byte[] lastEncryptedChunk, int lastEncryptedChunkOffset) throws PKCS11Exception
	{
		return cipherUpdate(ENC, null, 0, 0, lastEncryptedChunk, lastEncryptedChunkOffset, true);
	}

	public void decryptInit(int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		cipherInit(DEC, mechID, param, key);
	}

	public int decrypt(byte[] encryptedData, int encryptedOffset, int encryptedLen, byte[] data, int dataOffset) throws PKCS11Exception
	{
		return cipherUpdate(DEC, encryptedData, encryptedOffset, encryptedLen, data, dataOffset, true);
	}

	public int decryptUpdate(byte[] encryptedPart, int encryptedPartOffset, int encryptedPartLen, byte[] part, int partOffset) throws PKCS11Exception
	{
		return cipherUpdate(DEC, encryptedPart, encryptedPartOffset, encryptedPartLen, part, partOffset, false);
	}

	public int decryptFinal(byte[] lastPart, int lastPartOffset) throws PKCS11Exception
	{
		return cipherUpdate(DEC, null, 0, 0, lastPart, lastPartOffset, true);
	}

	// --- digests

	public void digestInit(int mechID, Object param) throws PKCS11Exception
	{
		String entry = (String) slot.mechanism(mechID, PKCS11MechanismInfo.DIGEST)[5];
		try
		{
			start(DIG, MessageDigest.getInstance(entry.substring(entry.indexOf(':') + 1), MemorySlot.provider(entry)));
		}
		catch (GeneralSecurityException e)
		{
			throw error(PKCS11Exception.MECHANISM_INVALID);
		}
	}

	public int digest(byte[] data, int dataOffset, int dataLen, byte[] digest, int digestOffset) throws PKCS11Exception
	{
		MessageDigest md = (MessageDigest) op(DIG);
		try
		{
			args(data, dataOffset, dataLen);
			if (digest == null) return md.getDigestLength();
			room(digest, digestOffset, md.getDigestLength());
			md.update(data, dataOffset, dataLen);
		}
		catch (PKCS11Exception e)
		{
			throw fail(DIG, e);
		}
		return digestFinal(digest, digestOffset);
	}

	public void digestUpdate(byte[] part, int partOffset, int partLen) throws PKCS11Exception
	{
		MessageDigest md = (MessageDigest) op(DIG);
		try
		{
			args(part, partOffset, partLen);
			md.update(part, partOffset, partLen);
		}
		catch (PKCS11Exception e)
		{
			throw fail(DIG, e);
		}
	}

	/**
	 * A secret key's value can't be fed into a digest in this stub. PKCS#11 C_DigestKey adds the
	 * key's value to the active digest.
	 */
	public void digestKey(PKCS11Object key) throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public int digestFinal(byte[] digest, int digestOffset) throws PKCS11Exception
	{
		MessageDigest md = (MessageDigest) op(DIG);
		try
		{
			if (digest == null) return md.getDigestLength();
			room(digest, digestOffset, md.getDigestLength());
			int n = md.digest(digest, digestOffset, md.getDigestLength());
			ops[DIG] = null;
			return n;
		}
		catch (Exception e)
		{
			throw fail(DIG, e);
		}
	}

	public int digestEncryptUpdate(byte[] part, int partOffset, int partLen, byte[] encryptedPart, int encryptedPartOffset) throws PKCS11Exception
	{
		// This stub offers no dual-function digest and encrypt step. PKCS#11 C_DigestEncryptUpdate
		// runs both operations on one part.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public int decryptDigestUpdate(byte[] encryptedPart, int encryptedPartOffset, int encryptedPartLen, byte[] part, int partOffset) throws PKCS11Exception
	{
		// No combined decrypt and digest step here. PKCS#11 C_DecryptDigestUpdate decrypts a part
		// and digests the result.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	// --- signatures and MACs

	private void signatureInit(int kind, int mechID, PKCS11Object key) throws PKCS11Exception
	{
		check();
		if (ops[kind] != null) throw error(PKCS11Exception.OPERATION_ACTIVE);
		String entry = (String) slot.mechanism(mechID, (kind == SIG) ? PKCS11MechanismInfo.SIGN : PKCS11MechanismInfo.VERIFY)[5];
		String algorithm = entry.substring(entry.indexOf(':') + 1);
		try
		{
			Key k = jcaKey(use(key), "DESede");
			if (algorithm.endsWith("MAC"))
			{
				Mac mac = Mac.getInstance(algorithm, MemorySlot.provider(entry));
				mac.init(k);
				ops[kind] = mac;
				sigLength = mac.getMacLength();
				return;
			}
			Signature signature = Signature.getInstance(algorithm, MemorySlot.provider(entry));
			if (kind == SIG) signature.initSign((PrivateKey) k, slot.random);
			else signature.initVerify((PublicKey) k);
			ops[kind] = signature;
			sigLength = signatureLength(k);
		}
		catch (GeneralSecurityException | ClassCastException e)
		{
			throw error(PKCS11Exception.KEY_TYPE_INCONSISTENT);
		}
	}

	private void signatureUpdate(int kind, byte[] part, int partOffset, int partLen) throws PKCS11Exception
	{
		Object op = op(kind);
		try
		{
			args(part, partOffset, partLen);
			if (op instanceof Mac) ((Mac) op).update(part, partOffset, partLen);
			else ((Signature) op).update(part, partOffset, partLen);
		}
		catch (Exception e)
		{
			throw fail(kind, e);
		}
	}

	public void signInit(int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		signatureInit(SIG, mechID, key);
	}

	public int sign(byte[] data, int dataOffset, int dataLen, byte[] signature, int signatureOffset) throws PKCS11Exception
	{
		op(SIG);
		try
		{
			args(data, dataOffset, dataLen);
			if (signature == null) return sigLength;
			room(signature, signatureOffset, sigLength);
		}
		catch (PKCS11Exception e)
		{
			throw fail(SIG, e);
		}
		signUpdate(data, dataOffset, dataLen);
		return signFinal(signature, signatureOffset);
	}

	public void signUpdate(byte[] part, int partOffset, int partLen) throws PKCS11Exception
	{
		signatureUpdate(SIG, part, partOffset, partLen);
	}

	public int signFinal(byte[] signature, int signatureOffset) throws PKCS11Exception
	{
		Object op = op(SIG);
		try
		{
			if (signature == null) return sigLength;
			room(signature, signatureOffset, sigLength);
			byte[] s = (op instanceof Mac) ? ((Mac) op).doFinal() : ((Signature) op).sign();
			System.arraycopy(s, 0, signature, signatureOffset, s.length);
			ops[SIG] = null;
			return s.length;
		}
		catch (Exception e)
		{
			throw fail(SIG, e);
		}
	}

	public int signEncryptUpdate(byte[] part, int partOffset, int partLen, byte[] encryptedPart, int encryptedPartOffset) throws PKCS11Exception
	{
		// No combined sign and encrypt step in this stub. PKCS#11 C_SignEncryptUpdate feeds one
		// part to both operations.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public void signRecoverInit(int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		// Signatures with message recovery are absent from this stub. PKCS#11 C_SignRecoverInit
		// starts such a signature.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public int signRecover(byte[] data, int dataOffset, int dataLen, byte[] signature, int signatureOffset) throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public void verifyInit(int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		signatureInit(VER, mechID, key);
	}

	public boolean verify(byte[] data, int dataOffset, int dataLen, byte[] signature, int signatureOffset, int signatureLen) throws PKCS11Exception
	{
		op(VER);
		try
		{
			args(data, dataOffset, dataLen);
			args(signature, signatureOffset, signatureLen);
		}
		catch (PKCS11Exception e)
		{
			throw fail(VER, e);
		}
		verifyUpdate(data, dataOffset, dataLen);
		return verifyFinal(signature, signatureOffset, signatureLen);
	}

	public void verifyUpdate(byte[] part, int partOffset, int partLen) throws PKCS11Exception
	{
		signatureUpdate(VER, part, partOffset, partLen);
	}

	public boolean verifyFinal(byte[] signature, int signatureOffset, int signatureLen) throws PKCS11Exception
	{
		Object op = op(VER);
		try
		{
			args(signature, signatureOffset, signatureLen);
			ops[VER] = null;
			if (op instanceof Mac)
				return MessageDigest.isEqual(((Mac) op).doFinal(), Arrays.copyOfRange(signature, signatureOffset, signatureOffset + signatureLen));
			return ((Signature) op).verify(signature, signatureOffset, signatureLen);
		}
		catch (Exception e)
		{
			throw fail(VER, e);
		}
	}

	public void verifyRecoverInit(int mechID, Object param, PKCS11Object key) throws PKCS11Exception
	{
		// Verification with recovery is absent here. PKCS#11 C_VerifyRecoverInit prepares to
		// recover the data from a signature.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public int verifyRecover(byte[] signature, int signatureOffset, int signatureLen, byte[] data, int dataOffset) throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public int decryptVerifyUpdate(byte[] encryptedPart, int encryptedPartOffset, int encryptedPartLen, byte[] part, int partOffset) throws PKCS11Exception
	{
		// No combined decrypt and verify step in this stub. PKCS#11 C_DecryptVerifyUpdate decrypts
		// a part and feeds the result to verification.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	// --- keys and objects

	public PKCS11Object generateKey(int mechID, Object param, int[] attTypes, Object[] attTemplate) throws PKCS11Exception
	{
		Object[] m = slot.mechanism(mechID, PKCS11MechanismInfo.GENERATE);
		Hashtable attributes = template(attTypes, attTemplate);
		Integer len = (((Integer) m[5]).intValue() > 0) ? (Integer) m[5] : (Integer) attributes.get(new Integer(PKCS11Attribute.VALUE_LEN));
		if (len == null) throw error(PKCS11Exception.TEMPLATE_INCOMPLETE);
		byte[] value = new byte[len.intValue()];
		slot.random.nextBytes(value);
		attributes.put(new Integer(PKCS11Attribute.CLASS), PKCS11Attribute.SECRET_KEY);
		attributes.put(new Integer(PKCS11Attribute.KEY_TYPE), m[4]);
		attributes.put(new Integer(PKCS11Attribute.VALUE), value);
		attributes.put(new Integer(PKCS11Attribute.LOCAL), Boolean.TRUE);
		return add(attributes);
	}

	public PKCS11Object[] generateKeyPair(int mechID, Object param, int[] publicTypes, Object[] publicValues,
		int[] privateTypes, Object[] privateValues) throws PKCS11Exception
	{
		// Key pairs can't be made on this token. Public and private keys only enter it through
		// createObject with their full attribute templates. A PKCS#11 token's C_GenerateKeyPair
		// creates both objects itself.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public int wrapKey(int mechID, Object param, PKCS11Object wrappingKey, PKCS11Object key, byte[] wrapped, int wrappedOffset) throws PKCS11Exception
	{
		// No key can leave this token wrapped. PKCS#11 C_WrapKey encrypts one key under another.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public PKCS11Object unwrapKey(int mechID, Object param, PKCS11Object id, byte[] wrapped, int wrappedOffset, int wrappedLen,
		int[] attTypes, Object[] attTemplate) throws PKCS11Exception
	{
		// Wrapped keys can't be imported here. PKCS#11 C_UnwrapKey decrypts them into a new key
		// object.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public PKCS11Object deriveKey(int mechID, Object param, PKCS11Object key, int[] attTypes, Object[] attTemplate) throws PKCS11Exception
	{
		// No key derivation in this stub. PKCS#11 C_DeriveKey makes a new key object from a base
		// key.
		throw error(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	public PKCS11Object createObject(int[] attTypes, Object[] attTemplate) throws PKCS11Exception
	{
		return add(template(attTypes, attTemplate));
	}

	public void seedRandom(byte[] seed, int seedOffset, int seedLen) throws PKCS11Exception
	{
		check();
		args(seed, seedOffset, seedLen);
		slot.random.setSeed(Arrays.copyOfRange(seed, seedOffset, seedOffset + seedLen));
	}

	public void generateRandom(byte[] random, int randomOffset, int randomLen) throws PKCS11Exception
	{
		check();
		args(random, randomOffset, randomLen);
		byte[] bytes = new byte[randomLen];
		slot.random.nextBytes(bytes);
		System.arraycopy(bytes, 0, random, randomOffset, randomLen);
	}

	public PKCS11Slot getSlot()
	{
		return slot;
	}

	public boolean getFunctionStatus() throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_PARALLEL);
	}

	public void cancelFunction() throws PKCS11Exception
	{
		throw error(PKCS11Exception.FUNCTION_NOT_PARALLEL);
	}
}
