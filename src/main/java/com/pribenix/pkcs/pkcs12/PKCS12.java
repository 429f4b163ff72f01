/*
 * Reads and builds PKCS#12 containers that hold one private key and a list of certificates. A PFX
 * passed in is unpacked at construction into certificate and key bags. Password-protected parts
 * stay encrypted until decryptKey or decryptCerts derives a key and IV from the password and
 * replaces the stored key or certificate list. In the other direction, encryptKey and encryptCerts
 * store encrypted forms, and mac assembles the bags, the authenticated safes and an optional HMAC
 * into a new PFX, which verifyMac later checks. The key, the certificate array and its parallel
 * attribute array are shared state that these methods read or replace.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBMPString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs7.ContentInfo;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestInfo;
import com.pribenix.pkcs.pkcs7.EncryptedContentInfo;
import com.pribenix.pkcs.pkcs7.EncryptedData;
import com.pribenix.pkcs.pkcs7.IgnorableAttributes;
import com.pribenix.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the key and certificates, either decoded or supplied by the caller, side by side with
 * their encrypted forms once those exist; when eKeyInfo or eCertInfo is non-null it takes
 * precedence when a PFX is built.
 */
public class PKCS12 {
	/**
	 * The container this object was built from, or the last one produced by mac; verifyMac reads
	 * its MAC data, so one of those must come first.
	 */
	private PFX pfx;
	private Certificate[] certs;
	private PrivateKeyInfo keyInfo;
	private PKCS12EncryptedPrivateKeyInfo eKeyInfo = null; 
	private PKCS12EncryptedContentInfo eCertInfo = null;
	private IgnorableAttributes keyAttrs = null;
	/**
	 * Runs parallel to certs: entry i holds the attributes of certificate i, or null when its bag
	 * had none.
	 */
	private IgnorableAttributes[] certAttrs = null;
	/**
	 * Default iteration count for key and MAC derivation when callers give none.
	 */
	private static final int ITERATION_COUNT = 1024;
	/**
	 * Block size handed to every PKCS12RandomNumberGenerator built here.
	 */
	private static final int RANDOM_BLOCK_SIZE = 64;
	private static final int RANDOM_MAC_SIZE = 20;
	private static final String DEFAULT_DIGEST_ALGORITHM = "SHA1";
	private static final String DEFAULT_MAC_ALGORITHM = "HmacSHA1";
	private static final AsnObjectId CT_DATA = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("ContentInfos", "Data");
	private static final AsnObjectId CT_ENC_DATA = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("ContentInfos", "EncryptedData");
	/**
	 * Each of these is filled on first use by the ternary at its call sites, so loadClass runs
	 * once per field.
	 */
	static Class messageDigestClass;
	static Class cipherClass;
	static Class macClass;
	
	/**
	 * certs must start empty before decode, because decodeData appends to the current array.
	 */
	public PKCS12(PFX pfx) throws IOException {
		this.pfx = pfx;
		this.certs = new Certificate[0];
		this.decode();
	}
	public PKCS12(Certificate cert, PrivateKey key) throws AsnException {
		this(new Certificate[] {cert}, key);
	}
	/**
	 * The array is stored as given, not copied, and the key's encoded form is parsed as a
	 * PrivateKeyInfo, so a key whose encoding is not in that form fails here.
	 */
	public PKCS12(Certificate[] certs, PrivateKey key) throws AsnException {
		this.certs = certs;
		this.keyInfo = new PrivateKeyInfo();
		this.keyInfo.decode(key.getEncoded(), 1);
	}
	/**
	 * Turns a missing class into NoClassDefFoundError, which callers need not declare.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Unwraps the outer content, which must be of Data type, into authenticated safes and
	 * dispatches each entry by content type; entries of any other type are skipped. Encrypted
	 * entries are only recorded, since decrypting them needs the password given to decryptCerts.
	 */
	private void decode() throws IOException {
		ContentInfo contentInfo = (ContentInfo)this.pfx.getValue(1);
		if (!contentInfo.getValue(0).equals(CT_DATA))
			throw new IOException(PKCS12LogFacility.getString("PKCS12_ContentInfoMissing"));
		AuthenticatedSafes safes = new AuthenticatedSafes();
		safes.decode(((AsnOctetString)contentInfo.getValue(1)).getValue(), 1);
		for (int a = 0; a < safes.size(); a++) {
			contentInfo = (ContentInfo)safes.getValue(a);
			if (contentInfo.getValue(0).equals(CT_DATA))
				decodeData(((AsnOctetString)contentInfo.getValue(1)).getValue());
			else if (contentInfo.getValue(0).equals(CT_ENC_DATA))
				decodeEncData((EncryptedData)contentInfo.getValue(1));
		}
	}
	/**
	 * Sorts each safe bag by its type identifier into an encrypted key, a plain key or a
	 * certificate; any other type aborts decoding with IOException.
	 */
	private void decodeData(byte[] bSafeContents) throws IOException {
		SafeContents safeContents = new SafeContents();
		safeContents.decode(bSafeContents, 1);
		// On the first call certAttrs is still null, so the key attributes and the attribute list
		// are reset; later calls keep appending.
		if (this.certAttrs == null) {
			this.keyAttrs = null;
			this.certAttrs = new IgnorableAttributes[0];
		}
		int certIndex = -1;
		for (int a = 0; a < safeContents.size();) {
			// The a++ here advances the loop, whose header has no step.
			SafeBag safeBag = (SafeBag)safeContents.getValue(a++);
			if (((AsnObjectId)safeBag.getValue(0)).equals(new AsnObjectId("1.2.840.113549.1.12.10.1.2"))) {
				// An encrypted key leaves keyInfo unset, so getPrivateKey fails until decryptKey
				// has run.
				this.eKeyInfo = new PKCS12EncryptedPrivateKeyInfo((EncryptedPrivateKeyInfo) safeBag.getValue(1));
				this.keyAttrs = (IgnorableAttributes) safeBag.getValue(2);
			}
			else if (((AsnObjectId)safeBag.getValue(0)).equals(new AsnObjectId("1.2.840.113549.1.12.10.1.1"))) {
				this.keyInfo = (PrivateKeyInfo) safeBag.getValue(1);
				this.keyAttrs = (IgnorableAttributes) safeBag.getValue(2);
			}
			else if (((AsnObjectId)safeBag.getValue(0)).equals(new AsnObjectId("1.2.840.113549.1.12.10.1.3"))) {
				CertBag certBag = (CertBag)safeBag.getValue(1);
				Certificate cert = new Certificate();
				cert.decode(((AsnOctetString)certBag.getValue(1)).getValue(), 1);
				// certs and certAttrs grow together by one slot, keeping their indexes aligned;
				// the new attribute slot stays null when the bag has none.
				this.certs = (Certificate[])ArrayUtils.expand(this.certs, this.certs.length + 1);
				this.certs[this.certs.length - 1] = cert;
				this.certAttrs = (IgnorableAttributes[])ArrayUtils.expand(this.certAttrs, this.certAttrs.length + 1);
				if (safeBag.getValue(2) != null) {
					this.certAttrs[this.certAttrs.length - 1] = (IgnorableAttributes) safeBag.getValue(2);
					certIndex = this.certs.length - 1;
				}
			}
			else
				throw new IOException(PKCS12LogFacility.getString("PKCS12_UnsupportedBagType"));
		}
	}
	/**
	 * Content too short to read leaves eCertInfo null, which makes decryptCerts do nothing.
	 */
	private void decodeEncData(EncryptedData encData) {
		try {
			this.eCertInfo = new PKCS12EncryptedContentInfo((EncryptedContentInfo)encData.getValue(1));
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// ignore
			this.eCertInfo = null;
		}
	}
	/**
	 * Derives a key and IV from the password, salt and iteration count stored in eCertInfo,
	 * decrypts its content and replaces the whole certificate and attribute lists with the
	 * certificate bags found inside; other bag types are ignored. Does nothing when no encrypted
	 * certificates were decoded or set.
	 */
	public void decryptCerts(char[] password) throws IOException {
		try {
			if (this.eCertInfo != null) {
				String algID = this.eCertInfo.getCipherAlgorithm();
				Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), algID);
				PKCS12RandomNumberGenerator prng = new PKCS12RandomNumberGenerator(this.eCertInfo.getDigestAlgorithm(), RANDOM_BLOCK_SIZE);
				PKCS12PasswordKey passwordKey = new PKCS12PasswordKey(password);
				byte[] key, vector;
				try {
					prng.setParameters(passwordKey.getEncoded(), this.eCertInfo.getSalt(), this.eCertInfo.getIterationCount());
					// The key length is in bits, so 128 bits asks prng.random(1, 16); id 2 with
					// the cipher's block size, such as 16, then yields the IV.
					key = prng.random(1, this.eCertInfo.getKeyLength() / 8);
					vector = prng.random(2, cipher.getBlockSize());
				}
				finally {
					// The encoded password is wiped as soon as the key material exists, even if
					// derivation throws.
					passwordKey.scrub();
				}
				// The key spec takes the name before the first '/', so an algID such as
				// "AES/CBC/PKCS5Padding" gives "AES"; an algID without '/' makes substring throw,
				// which surfaces as IOException.
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algID.substring(0, algID.indexOf('/'))), new IvParameterSpec(vector));
				// The old lists are dropped only after the cipher is ready, so failures before
				// this point leave them intact, while a failure in doFinal or decoding leaves them
				// empty.
				this.certs = new Certificate[0];
				this.certAttrs = new IgnorableAttributes[0];
				SafeContents safeContents = new SafeContents();
				safeContents.decode(cipher.doFinal(((AsnOctetString)this.eCertInfo.getValue(2)).getValue()), 1);
				for (int a = 0; a < safeContents.size();) {
					SafeBag safeBag = (SafeBag)safeContents.getValue(a++);
					if (((AsnObjectId)safeBag.getValue(0)).equals(new AsnObjectId("1.2.840.113549.1.12.10.1.3"))) {
						CertBag certBag = (CertBag)safeBag.getValue(1);
						Certificate cert = new Certificate();
						cert.decode(((AsnOctetString)certBag.getValue(1)).getValue(), 1);
						this.certs = (Certificate[])ArrayUtils.expand(this.certs, this.certs.length + 1);
						this.certs[this.certs.length - 1] = cert;
						this.certAttrs = (IgnorableAttributes[])ArrayUtils.expand(this.certAttrs, this.certAttrs.length + 1);
						if (safeBag.getValue(2) != null) {
							this.certAttrs[this.certAttrs.length - 1] = (IgnorableAttributes) safeBag.getValue(2);
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Failures other than IOException are logged and rethrown as IOException carrying
			// their text.
			if (e instanceof IOException)
				throw (IOException)e;
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}
	/**
	 * Same derivation as decryptCerts but with eKeyInfo's parameters; the decrypted bytes are
	 * parsed as a PrivateKeyInfo that replaces keyInfo. Does nothing when the key is not
	 * encrypted.
	 */
	public void decryptKey(char[] password) throws IOException {
		try {
			if (this.eKeyInfo != null) {
				String algID = this.eKeyInfo.getCipherAlgorithm();
				Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), algID);
				PKCS12RandomNumberGenerator prng = new PKCS12RandomNumberGenerator(this.eKeyInfo.getDigestAlgorithm(), RANDOM_BLOCK_SIZE);
				PKCS12PasswordKey passwordKey = new PKCS12PasswordKey(password);
				byte[] key, vector;
				try {
					prng.setParameters(passwordKey.getEncoded(), this.eKeyInfo.getSalt(), this.eKeyInfo.getIterationCount());
					key = prng.random(1, this.eKeyInfo.getKeyLength() / 8);
					vector = prng.random(2, cipher.getBlockSize());
				}
				finally {
					passwordKey.scrub();
				}
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algID.substring(0, algID.indexOf('/'))), new IvParameterSpec(vector));
				// keyInfo is replaced before doFinal, so a failure there leaves a fresh, undecoded
				// PrivateKeyInfo instead of the previous key.
				this.keyInfo = new PrivateKeyInfo();
				this.keyInfo.decode(cipher.doFinal(((AsnOctetString)this.eKeyInfo.getValue(1)).getValue()), 1);
			}
		}
		catch (Exception e) {
			if (e instanceof IOException)
				throw (IOException)e;
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}
	/**
	 * Uses the SHA1 default digest and 1024 iterations.
	 */
	public void encryptCerts(String algorithm, char[] password, int strength) throws IOException {
		this.encryptCerts(algorithm, password, strength, null, ITERATION_COUNT);
	}
	/**
	 * Encrypts every certificate, each in its own bag, under a password-derived key and stores the
	 * result in eCertInfo; the plain certs stay in place for later calls.
	 */
	public void encryptCerts(String algorithm, char[] password, int strength, String digestAlgorithm, int iterations) throws IOException {
		try {
			// A fresh 8-byte random salt per call means the same password yields a different key
			// and IV each time.
			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			// Only the name before a '/' is kept, and CBC with PKCS5 padding is always used:
			// "AES/ECB" becomes "AES/CBC/PKCS5Padding". A '/' at position 0 is not stripped.
			int subtype = algorithm.indexOf('/');
			if (subtype > 0)
				algorithm = algorithm.substring(0, subtype);
			if (digestAlgorithm == null)
				digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;
			Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), algorithm + "/CBC/PKCS5Padding");
			PKCS12RandomNumberGenerator prng = new PKCS12RandomNumberGenerator(digestAlgorithm, RANDOM_BLOCK_SIZE);
			PKCS12PasswordKey passwordKey = new PKCS12PasswordKey(password);
			byte[] key, vector;
			try {
				prng.setParameters(passwordKey.getEncoded(), salt, iterations);
				// strength is in bits, so 256 asks for a 32-byte key.
				key = prng.random(1, strength / 8);
				vector = prng.random(2, cipher.getBlockSize());
			}
			finally {
				passwordKey.scrub();
			}
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(vector));
			SafeContents safeContents = new SafeContents();
			for (int a = 0; a < this.certs.length; a++)
				safeContents.addValue(this.getSafeCertBag(this.getAttributes(digestAlgorithm, false), a));
			vector = cipher.doFinal(safeContents.encode(2));
			// The algorithm id is stored with the salt and iteration count needed to repeat the
			// derivation.
			this.eCertInfo = new PKCS12EncryptedContentInfo(strength, getAlgID(digestAlgorithm, algorithm + "/CBC"), salt, iterations, vector);
		}
		catch (Exception e) {
			if (e instanceof IOException)
				throw (IOException)e;
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}
	public void encryptKey(String algorithm, char[] password, int strength) throws IOException {
		this.encryptKey(algorithm, password, strength, null, ITERATION_COUNT);
	}
	/**
	 * Mirrors encryptCerts but encrypts the encoded private key into eKeyInfo; keyInfo is kept,
	 * and isEncrypted then returns true.
	 */
	public void encryptKey(String algorithm, char[] password, int strength, String digestAlgorithm, int iterations) throws IOException {
		try {
			byte[] salt = new byte[8];
			new SecureRandom().nextBytes(salt);
			int subtype = algorithm.indexOf('/');
			if (subtype > 0)
				algorithm = algorithm.substring(0, subtype);
			if (digestAlgorithm == null)
				digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;
			Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), algorithm + "/CBC/PKCS5Padding");
			PKCS12RandomNumberGenerator prng = new PKCS12RandomNumberGenerator(digestAlgorithm, RANDOM_BLOCK_SIZE);
			PKCS12PasswordKey passwordKey = new PKCS12PasswordKey(password);
			byte[] key, vector;
			try {
				prng.setParameters(passwordKey.getEncoded(), salt, iterations);
				key = prng.random(1, strength / 8);
				vector = prng.random(2, cipher.getBlockSize());
			}
			finally {
				passwordKey.scrub();
			}
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(vector));
			// getPrivateKey throws Error when no key is available; that is not an Exception, so it
			// passes the catch below unchanged.
			this.eKeyInfo = new PKCS12EncryptedPrivateKeyInfo(strength, getAlgID(digestAlgorithm, algorithm + "/CBC"), salt, iterations, cipher.doFinal(this.getPrivateKey().getEncoded()));
		}
		catch (Exception e) {
			if (e instanceof IOException)
				throw (IOException)e;
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}
	/**
	 * getAlgID("SHA1", "AES/CBC") returns "PBE/SHA1/AES/CBC".
	 */
	private static final String getAlgID(String digestAlgorithm, String cipherAlgorithm) {
		return "PBE/" + digestAlgorithm + "/" + cipherAlgorithm;
	}
	/**
	 * Builds a local key identifier holding the digest of the encoded private key and, when asked
	 * and a certificate exists, a friendly name taken from the first certificate's subject as a
	 * BMP string. A missing digest algorithm is rethrown; any other failure, including a missing
	 * key, is logged and null is returned.
	 */
	private IgnorableAttributes getAttributes(String digestAlgorithm, boolean hasNameAttribute) throws NoSuchAlgorithmException {
		try {
			MessageDigest digest = (MessageDigest)SecurityUtils.getPreferredInstance(messageDigestClass != null ? messageDigestClass : (messageDigestClass = loadClass("java.security.MessageDigest")), digestAlgorithm);
			AsnSetOf setOf = new AsnSetOfAny();
			setOf.setValue(0, new AsnOctetString(digest.digest(this.getPrivateKey().getEncoded())));
			Attribute attr1 = new Attribute();
			attr1.setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Attributes", "Local Key Identifier"));
			attr1.setValue(1, setOf);
			IgnorableAttributes attributes = new IgnorableAttributes();
			attributes.setValue(0, attr1);
			if (hasNameAttribute) {
				if (this.certs != null && this.certs.length > 0) {
					setOf = new AsnSetOfAny();
					setOf.setValue(0, new AsnBMPString((new X509Name(this.certs[0].getSubjectName())).getDisplayString()));
					Attribute attr2 = new Attribute();
					attr2.setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Attributes", "Friendly Name"));
					attr2.setValue(1, setOf);
					attributes.setValue(1, attr2);
				}
			}
			return attributes;
		}
		catch (NoSuchAlgorithmException e) {
			// rethrow this exception since we need to signal it as such
			throw e;
		}
		catch (Throwable e) {
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
		}
		return null;
	}
	/**
	 * Wraps certificate index in a cert bag tagged with a fixed certificate type identifier; an
	 * index out of range throws.
	 */
	private CertBag getCertBag(int index) throws IOException {
		CertBag certBag = new CertBag();
		certBag.setValue(0, new AsnObjectId("1.2.840.113549.1.9.22.1"));
		certBag.setValue(1, new AsnOctetString(this.certs[index].encode(2)));
		return certBag;
	}
	public Certificate getCertificate(int index) {
		return this.certs[index];
	}
	public IgnorableAttributes getCertificateAttributes(int index) {
		return this.certAttrs[index];
	}
	public Certificate[] getCertificates() {
		// The clone is a new array holding the same Certificate objects.
		return (Certificate[])this.certs.clone();
	}
	public int getCountCertificates() {
		return this.certs.length;
	}
	public IgnorableAttributes getKeyAttributes() {
		return this.keyAttrs;
	}
	/**
	 * Prefers the encrypted key when one exists, so after encryptKey the plain key never reaches
	 * the output.
	 */
	private SafeBag getKeyBag(IgnorableAttributes attributes) throws IOException {
		SafeBag safeBag = new SafeBag();
		if (this.eKeyInfo != null) {
			safeBag.setValue(0, new AsnObjectId("1.2.840.113549.1.12.10.1.2"));
			safeBag.setValue(1, this.eKeyInfo);
		}
		else {
			safeBag.setValue(0, new AsnObjectId("1.2.840.113549.1.12.10.1.1"));
			safeBag.setValue(1, this.keyInfo);
		}
		safeBag.setValue(2, attributes);
		return safeBag;
	}
	/**
	 * Logs the cause and throws Error when keyInfo is null or cannot produce a key, for instance
	 * after an encrypted key was decoded and decryptKey has not run.
	 */
	public PrivateKey getPrivateKey() {
		try {
			return this.keyInfo.getKey();
		}
		catch (Exception e) {
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
	}
	private SafeBag getSafeCertBag(IgnorableAttributes attributes, int index) throws IOException {
		CertBag certBag = this.getCertBag(index);
		SafeBag safeBag = new SafeBag();
		safeBag.setValue(0, new AsnObjectId("1.2.840.113549.1.12.10.1.3"));
		safeBag.setValue(1, certBag);
		// Only bag 0 gets attributes, so the first certificate is the one paired with the key.
		if (index == 0) {
			safeBag.setValue(2, attributes);
		}
		return safeBag;
	}
	/**
	 * Reports only whether the key is encrypted; encrypted certificates do not count.
	 */
	public boolean isEncrypted() {
		return this.eKeyInfo != null;
	}
	public PFX mac(Key passwordKey) throws IOException, InvalidKeyException {
		return this.mac(passwordKey, null, ITERATION_COUNT);
	}
	/**
	 * Assembles a new PFX and stores it in pfx. A null passwordKey yields one without MacData; any
	 * other key must be a PKCS12PasswordKey.
	 */
	public PFX mac(Key passwordKey, String digestAlgorithm, int iterations) throws IOException, InvalidKeyException {
		if (digestAlgorithm == null)
			digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;
		if (passwordKey != null) {
			if (!(passwordKey instanceof PKCS12PasswordKey)) {
				throw new InvalidKeyException(PKCS12LogFacility.getString("PKCS12_InvalidKey"));
			}
		}
		try {
			SafeContents safeContents = new SafeContents();
			// The same attributes go to the key bag and the first certificate bag, so both carry
			// identical identifiers.
			IgnorableAttributes attributes = this.getAttributes(digestAlgorithm, true);
			safeContents.addValue(this.getKeyBag(attributes));
			ContentInfo eContentInfo = null;
			// Without encrypted certificates, every bag sits in one plain Data content; otherwise
			// the certificates travel only inside an EncryptedData entry with version 0, placed
			// after the plain one.
			if (this.eCertInfo == null) {
				for (int a = 0; a < this.certs.length; a++)
					safeContents.addValue(this.getSafeCertBag(attributes, a));
			}
			else {
				EncryptedData encryptedData = new EncryptedData();
				encryptedData.setValue(0, new AsnInteger(0));
				encryptedData.setValue(1, this.eCertInfo);
				eContentInfo = new ContentInfo(CT_ENC_DATA, encryptedData);
			}
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setValue(0, CT_DATA);
			contentInfo.setValue(1, new AsnOctetString(safeContents.encode(2)));
			AuthenticatedSafes safes = new AuthenticatedSafes();
			safes.setValue(0, contentInfo);
			if (this.eCertInfo != null) {
				safes.setValue(1, eContentInfo);
			}
			// The MAC covers these encoded authenticated safes, the same bytes verifyMac later
			// reads back from the outer content.
			byte[] data = safes.encode(2);
			contentInfo = new ContentInfo();
			contentInfo.setValue(0, CT_DATA);
			contentInfo.setValue(1, new AsnOctetString(data));
			MacData macData = null;
			if (passwordKey != null) {
				// The salt is 16 random bytes here, unlike the 8 used for encryption.
				byte[] salt = new byte[16];
				new SecureRandom().nextBytes(salt);
				PKCS12RandomNumberGenerator prng = new PKCS12RandomNumberGenerator(digestAlgorithm, RANDOM_BLOCK_SIZE);
				prng.setParameters(passwordKey.getEncoded(), salt, iterations);
				// The MAC algorithm name is looked up from the digest name, and id 3 derives a key
				// as long as the MAC output, for example 20 bytes for HmacSHA1.
				Mac mac = (Mac)SecurityUtils.getPreferredInstance(macClass != null ? macClass : (macClass = loadClass("javax.crypto.Mac")), AsnAlgorithmMap.getName("DigestAlgorithms", "MACAlgorithms", digestAlgorithm));
				mac.init(new SecretKeySpec(prng.random(3, mac.getMacLength()), mac.getAlgorithm()), null);
				mac.update(data);
				DigestInfo digestInfo = new DigestInfo();
				digestInfo.setValue(0, new DigestAlgorithmIdentifier(digestAlgorithm, null));
				digestInfo.setValue(1, new AsnOctetString(mac.doFinal()));
				macData = new MacData();
				macData.setValue(0, digestInfo);
				macData.setValue(1, new AsnOctetString(salt));
				macData.setValue(2, new AsnInteger(iterations));
			}
			this.pfx = new PFX();
			// The version field is set to 3; the MacData slot is filled only when a key was given.
			this.pfx.setValue(0, new AsnInteger(3));
			this.pfx.setValue(1, contentInfo);
			if (macData != null) {
				this.pfx.setValue(2, macData);
			}
			return this.pfx;
		}
		catch (Exception e) {
			if (e instanceof IOException)
				throw (IOException)e;
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}
	/**
	 * A null password produces a PFX without a MAC; the derived key is scrubbed after mac returns
	 * or fails.
	 */
	public PFX mac(char[] password) throws IOException {
		PKCS12PasswordKey passwordKey = password != null ? new PKCS12PasswordKey(password) : null;
		try {
			return this.mac(passwordKey, null, ITERATION_COUNT);
		}
		catch (InvalidKeyException e) {
			// we won't get here since this is always a password-based key
			// but let's play it safe
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
		finally {
			if (passwordKey != null)
				passwordKey.scrub();
		}
	}
	/**
	 * Recomputes the MAC from the digest, salt and count stored in the current PFX and compares it
	 * with the stored value. Returns false when the PFX has no MacData.
	 */
	public boolean verifyMac(Key passwordKey) throws IOException, InvalidKeyException {
		try {
			if (!(passwordKey instanceof PKCS12PasswordKey)) {
				throw new InvalidKeyException(PKCS12LogFacility.getString("PKCS12_InvalidKey"));
			}
			MacData macData = (MacData)this.pfx.getValue(2);
			if (macData != null) {
				DigestInfo digestInfo = (DigestInfo)macData.getValue(0);
				String digestAlgorithm = digestInfo.getAlgorithm();
				byte[] salt = ((AsnOctetString)macData.getValue(1)).getValue();
				int iteration = ((AsnInteger)macData.getValue(2)).getInt();
				PKCS12RandomNumberGenerator prng = new PKCS12RandomNumberGenerator(digestAlgorithm, RANDOM_BLOCK_SIZE);
				prng.setParameters(passwordKey.getEncoded(), salt, iteration);
				Mac mac = (Mac)SecurityUtils.getPreferredInstance(macClass != null ? macClass : (macClass = loadClass("javax.crypto.Mac")), AsnAlgorithmMap.getName("DigestAlgorithms", "MACAlgorithms", digestAlgorithm));
				mac.init(new SecretKeySpec(prng.random(3, mac.getMacLength()), mac.getAlgorithm()), null);
				ContentInfo contentInfo = (ContentInfo)this.pfx.getValue(1);
				if (!contentInfo.getValue(0).equals(CT_DATA))
					throw new IOException(PKCS12LogFacility.getString("PKCS12_ContentInfoMissing"));
				// Compares the stored digest byte for byte with the MAC over the outer content's
				// octets.
				return ArrayUtils.areEqual(digestInfo.getDigest(), mac.doFinal(((AsnOctetString)contentInfo.getValue(1)).getValue()));
			}
			return false;
		}
		catch (Exception e) {
			if (e instanceof IOException)
				throw (IOException)e;
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new IOException(e.toString());
		}
	}
	/**
	 * The password key is scrubbed whatever the outcome.
	 */
	public boolean verifyMac(char[] password) throws IOException {
		PKCS12PasswordKey passwordKey = new PKCS12PasswordKey(password);
		try {
			return this.verifyMac(passwordKey);
		}
		catch (InvalidKeyException e) {
			// we shouldn't get here since the key is always suitable
			// but let's play it safe
			StaticLog.write(PKCS12LogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
		finally  {
			passwordKey.scrub();
		}
	}
}
