package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;

/**
 * Encapsulates a PKCS#11 session.
 *
 */
public abstract class PKCS11Session
{

/**
 * Closes the session.
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void close()
	throws PKCS11Exception;

/**
 * Logs into the token.
 *
 * @param type   a flag indicating whether to login as the Security
 *               Officer or a normal user
 * @param pin    the PIN
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void login(boolean type, char[] pin)
	throws PKCS11Exception;

/**
 * Logs out of the token.
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void logout()
	throws PKCS11Exception;

/**
 * Changes token's PIN.
 *
 * @param oldPIN the old PIN
 * @param newPIN the new PIN
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void setPIN(char[] oldPIN, char[] newPIN)
	throws PKCS11Exception;

/**
 * Initializes the PIN for an uninitialized (new) token.
 *
 * @param pin the PIN
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void initPIN(char[] pin)
	throws PKCS11Exception;

/**
 * Returns the session information.
 *
 * @return the session information
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11SessionInfo getInfo()
	throws PKCS11Exception;

/**
 * Returns the PKCS#11 state of the session.
 * <P>
 * It is useful for restoring an operation at a later
 * time, as well as for cloning internal objects.
 *
 * @return the PKCS#11 state of the session
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract byte[] getOperationState()
	throws PKCS11Exception;

/**
 * Restores an operation at a certain point.
 *
 * @param opState the PKCS#11 state of the session (previously
 *             returned by <TT>getOperationState()</TT>).
 * @param sessionKey the handle of the session's encryption
 *             key (0 if not used)
 * @param sessionAuthKey the handle of the session's authentication
 *             key (0 if not used)
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void setOperationState(byte[] opState, PKCS11Object sessionKey,
				       PKCS11Object sessionAuthKey)
	throws PKCS11Exception;

/**
 * Initializes a search.
 *
 * @param attTypes the attribute types of the template
 * @param attTemplate the attribute values of the template
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void findObjectsInit(int [] attTypes, Object [] attTemplate)
	throws PKCS11Exception;

/**
 * Finds the next matching object.
 *
 * @return an object
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Object findObject()
	throws PKCS11Exception;

/**
 * Finalizes the search.
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void findObjectsFinal()
	throws PKCS11Exception;

/**
 * Initializes an encryption operation.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the encryption key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void encryptInit(int mechID, Object param, PKCS11Object key)
	throws PKCS11Exception;

/**
 * Encrypts the data in a single step.
 *
 * @param data the data to be encrypted
 * @param dataOffset offset in data
 * @param dataLen length of data
 * @param encryptedData the encrypted data
 * @param encryptedOffset offset in encryptedData
 *
 * @return the size of the resulting encrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int encrypt(byte [] data, int dataOffset, int dataLen,
			    byte [] encryptedData, int encryptedOffset)
	throws PKCS11Exception;

/**
 * Starts a multiple-part encryption process.
 *
 * @param part the data to part to be encrypted
 * @param partOffset offset in part
 * @param partLen length of part
 * @param encryptedData the encrypted data
 * @param encryptedOffset offset in encryptedData
 *
 * @return the size of the resulting encrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int encryptUpdate(byte [] part, int partOffset, int partLen,
				  byte [] encryptedData, int encryptedOffset)
	throws PKCS11Exception;

/**
 * Finishes the multiple-part encryption process.
 *
 * @param lastEncryptedChunk a buffer to contain the last encrypted chunk, if any
 * @param lastEncryptedChunkOffset offset in lastEncryptedChunk
 *
 * @return the size of the resulting encrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int encryptFinal(byte [] lastEncryptedChunk,
				 int lastEncryptedChunkOffset)
	throws PKCS11Exception;

/**
 * Initializes a decryption process.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the decryption key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void decryptInit(int mechID, Object param, PKCS11Object key)
	throws PKCS11Exception;

/**
 * Decrypts the data in a single step.
 *
 * @param encryptedData the data to be decrypted
 * @param encryptedOffset offset in encryptedData
 * @param encryptedLen length of encryptedData
 * @param data the decrypted data
 * @param dataOffset offset in data
 *
 * @return the size of the resulting data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int decrypt(byte [] encryptedData, int encryptedOffset,
			    int encryptedLen, byte [] data, int dataOffset)
	throws PKCS11Exception;

/**
 * Starts a multiple-part decryption process.
 *
 * @param encryptedPart the data to be decrypted
 * @param encryptedPartOffset offset in encryptedPart
 * @param encryptedPartLen length of encryptedPart
 * @param part the decrypted data
 * @param partOffset offset in part
 *
 * @return the size of the resulting data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int decryptUpdate(byte [] encryptedPart,
				  int encryptedPartOffset,
				  int encryptedPartLen, byte [] part,
				  int partOffset)
	throws PKCS11Exception;

/**
 * Finishes the multiple-part decryption process.
 *
 * @param lastPart a buffer to contain the last decrypted chunk, if any
 * @param lastPartOffset offset in lastPart
 *
 * @return the size of the resulting decrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int decryptFinal(byte [] lastPart, int lastPartOffset)
	throws PKCS11Exception;

/**
 * Initializes a digest process.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void digestInit(int mechID, Object param)
	throws PKCS11Exception;

/**
 * Digests the data in a single step.
 *
 * @param data the data to be digested
 * @param dataOffset offset in data
 * @param dataLen length of data
 * @param digest stores the produced digest
 * @param digestOffset offset in digest
 *
 * @return the size of the resulting digest
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int digest(byte [] data, int dataOffset, int dataLen,
			   byte [] digest, int digestOffset)
	throws PKCS11Exception;

/**
 * Starts a multiple-part digest process.
 *
 * @param part the data to be digested
 * @param partOffset offset in part
 * @param partLen length of part
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void digestUpdate(byte [] part, int partOffset, int partLen)
	throws PKCS11Exception;

/**
 * Digests a key in a multiple-part digest process.
 *
 * @param key the key to be digested
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void digestKey(PKCS11Object key)
	throws PKCS11Exception;

/**
 * Finishes the multiple-part digest process.
 *
 * @param digest stores the produced digest
 * @param digestOffset offset in digest
 *
 * @return the size of the resulting digest
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int digestFinal(byte [] digest, int digestOffset)
	throws PKCS11Exception;

/**
 * In a multiple-part digest process, this method continues a
 * previously initialized multiple-part encryption operation,
 * by digesting and encrypting more data.
 *
 * @param part the data to be digested
 * @param partOffset offset in part
 * @param partLen length of part
 * @param encryptedPart stores the encrypted part, if any
 * @param encryptedPartOffset offset in encryptedPart
 *
 * @return the size of the resulting encrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int digestEncryptUpdate(byte [] part, int partOffset,
					int partLen, byte [] encryptedPart,
					int encryptedPartOffset)
	throws PKCS11Exception;

/**
 * In a multiple-part digest, this method continues a
 * previously initialized multiple-part decryption operation,
 * by decrypting more data, and continuing to digest the
 * decrypted data.
 *
 * @param encryptedPart the data to be decrypted and digested
 * @param encryptedPartOffset offset in encryptedPart
 * @param encryptedPartLen length of encryptedPart
 * @param part stores the decrypted part, if any
 * @param partOffset offset in part
 *
 * @return the size of the resulting decrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int decryptDigestUpdate(byte [] encryptedPart,
					int encryptedPartOffset,
					int encryptedPartLen,
					byte [] part, int partOffset)
	throws PKCS11Exception;

/**
 * Initializes a signature process.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the signature key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void signInit(int mechID, Object param, PKCS11Object key)
	throws PKCS11Exception;

/**
 * Signs the data in a single step.
 *
 * @param data the data to be signed
 * @param dataOffset offset in data
 * @param dataLen length of data
 * @param signature stores the produced signature
 * @param signatureOffset offset in signature
 *
 * @return the size of the resulting signature
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int sign(byte [] data, int dataOffset, int dataLen,
			 byte [] signature, int signatureOffset)
	throws PKCS11Exception;

/**
 * Starts a multiple-part signature process.
 *
 * @param part the data to part to be signed
 * @param partOffset offset in part
 * @param partLen length of part
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void signUpdate(byte [] part, int partOffset, int partLen)
	throws PKCS11Exception;

/**
 * Finishes the multiple-part signature process.
 *
 * @param signature stores the produced signature
 * @param signatureOffset offset in signature
 *
 * @return the size of the resulting signature
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int signFinal(byte [] signature, int signatureOffset)
	throws PKCS11Exception;

/**
 * In a multiple-part signature process, this method
 * continues a previously initialized multiple-part
 * encryption operation, by signing and encrypting
 * more data.
 *
 * @param part the data to be signed
 * @param partOffset offset in part
 * @param partLen length of part
 * @param encryptedPart stores the encrypted part, if any
 * @param encryptedPartOffset offset in encryptedPart
 *
 * @return the size of the resulting encrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int signEncryptUpdate(byte [] part, int partOffset,
				      int partLen, byte [] encryptedPart,
				      int encryptedPartOffset)
	throws PKCS11Exception;

/**
 * Initializes a sign-recover operation.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the key that will do the signing
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void signRecoverInit(int mechID, Object param,
				     PKCS11Object key)
	throws PKCS11Exception;

/**
 * Signs the data in a single step and returns a recoverable signature.
 *
 * @param data the data to be signed
 * @param dataOffset the offset in data
 * @param dataLen length of data
 * @param signature stores the produced signature
 * @param signatureOffset offset in signature
 *
 * @return the size of the resulting signature
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int signRecover(byte [] data, int dataOffset, int dataLen,
				byte [] signature, int signatureOffset)
	throws PKCS11Exception;

/**
 * Initializes a verification operation.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the key that will do the verifying
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void verifyInit(int mechID, Object param, PKCS11Object key)
	throws PKCS11Exception;

/**
 * Verifies the signature on the data in a single step.
 *
 * @param data the data whose signature is to be verified
 * @param dataOffset offset in data
 * @param dataLen length of data
 * @param signature the signature to be verified
 * @param signatureOffset offset in signature
 * @param signatureLen length of signature
 *
 * @return <TT>true</TT> iff the signature is valid
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract boolean verify(byte [] data, int dataOffset, int dataLen,
			       byte [] signature, int signatureOffset,
			       int signatureLen)
	throws PKCS11Exception;

/**
 * Starts a multiple-part verification process.
 *
 * @param part the data whose signature is to be verified
 * @param partOffset offset in part
 * @param partLen length of part
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void verifyUpdate(byte [] part, int partOffset, int partLen)
	throws PKCS11Exception;

/**
 * Finishes the multiple-part verification process.
 *
 * @param signature the signature to be verified
 * @param signatureOffset offset in signature
 * @param signatureLen length of signature
 *
 * @return <TT>true</TT> iff the signature is valid
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract boolean verifyFinal(byte [] signature, int signatureOffset,
				    int signatureLen)
	throws PKCS11Exception;

/**
 * Initializes a verify-recover operation.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the key that will do the verifying
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void verifyRecoverInit(int mechID, Object param,
				       PKCS11Object key)
	throws PKCS11Exception;

/**
 * Verifies the signature on the data in a single step,
 * and recovers the original data from the signature.
 *
 * @param signature the signature to be verified
 * @param signatureOffset offset in signature
 * @param signatureLen length of signature
 * @param data stores the produced data (i.e., raw data on which signature was applied)
 * @param dataOffset offset in data
 *
 * @return the size of the resulting decrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int verifyRecover(byte [] signature, int signatureOffset,
				  int signatureLen, byte [] data,
				  int dataOffset)
	throws PKCS11Exception;

/**
 * In a multiple-part decryption, this method continues
 * a previously initialized multiple-part decryption operation,
 * by decrypting more data and continuing to verify on the
 * decrypted data.
 *
 * @param encryptedPart the data to be verified
 * @param encryptedPartOffset offset in encryptedPart
 * @param encryptedPartLen length of encryptedPart
 * @param part produced data
 * @param partOffset offset in part
 *
 * @return the size of the resulting decrypted data
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int decryptVerifyUpdate(byte [] encryptedPart,
					int encryptedPartOffset,
					int encryptedPartLen,
					byte [] part, int partOffset)
	throws PKCS11Exception;

/**
 * Generates a key.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param attTypes the attribute types of the template
 * @param attTemplate the attribute values of the template
 *
 * @return a handle of the key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Object generateKey(int mechID, Object param,
					 int [] attTypes, Object [] attTemplate)
	throws PKCS11Exception;

/**
 * Generates a key pair.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param publicTypes the attribute types of the public key template
 * @param publicValues the attribute values of the public key template
 * @param privateTypes the attribute types of the private key template
 * @param privateValues the attribute values of the private key template
 *
 * @return a vector of handles of the keys, vector[0] refers
 * to the public key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Object [] generateKeyPair(int mechID, Object param,
						int [] publicTypes, Object [] publicValues,
						int [] privateTypes, Object [] privateValues)
	throws PKCS11Exception;

/**
 * Wraps (i.e., encrypts) a key.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param wrappingKey the key encrypting the key
 * @param key the key to get wrapped
 * @param wrapped an array containing the wrapped key's value
 * @param wrappedOffset offset in wrapped
 *
 * @return the size of the resulting wrapped key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int wrapKey(int mechID, Object param, PKCS11Object wrappingKey,
			    PKCS11Object key, byte [] wrapped, int wrappedOffset)
	throws PKCS11Exception;

/**
 * Unwraps (i.e., decrypts) a key.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param id the key decrypting the key
 * @param wrapped an array containing the wrapped key's value
 * @param wrappedOffset offset in wrapped
 * @param wrappedLen length of wrapped
 * @param attTypes the attribute types of the key template
 * @param attTemplate the attribute values of the key template
 *
 * @return a handle of the new key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Object unwrapKey(int mechID, Object param, PKCS11Object id,
				       byte [] wrapped, int wrappedOffset,
				       int wrappedLen,
				       int [] attTypes, Object [] attTemplate)
	throws PKCS11Exception;

/**
 * Derives a key.
 *
 * @param mechID a mechanism
 * @param param the parameter used by <TT>mechID</TT> (if need be)
 * @param key the key to be derived from
 * @param attTypes the attribute types of the key template
 * @param attTemplate the attribute values of the key template
 *
 * @return a handle of the new key
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Object deriveKey(int mechID, Object param, PKCS11Object key,
				       int [] attTypes, Object [] attTemplate)
	throws PKCS11Exception;

/**
 * Creates a new object given a template.
 *
 * @param attTypes the attribute types of the template
 * @param attTemplate the attribute values of the template
 *
 * @return a handle of the object
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Object createObject(int [] attTypes, Object [] attTemplate)
	throws PKCS11Exception;

/**
 * Stirs a random seed into the token's random number generator.
 *
 * @param seed the seed
 * @param seedOffset offset in seed
 * @param seedLen length of seed
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void seedRandom(byte [] seed, int seedOffset, int seedLen)
	throws PKCS11Exception;

/**
 * Generates random bytes.
 *
 * @param random stores the generated bytes
 * @param randomOffset offset in random
 * @param randomLen the number of bytes to generate
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void generateRandom(byte [] random, int randomOffset, int randomLen)
	throws PKCS11Exception;

/**
 * Obtains the session's corresponding slot.
 *
 * @return the slot
 */
public abstract PKCS11Slot getSlot();

/**
 * Returns the status of the function.
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract boolean getFunctionStatus()
	throws PKCS11Exception;

/**
 * Cancels the function.
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void cancelFunction()
	throws PKCS11Exception;


/**
 * Generates a human-readable representation of the session.
 */
public String toString()
{
// toString cannot throw the checked PKCS11Exception, so a failed getInfo is logged and rethrown
// unchecked. Every call queries the library again through getInfo, so the text shows the session
// as it is at call time, not when it was opened. Printing a session in a log statement or string
// concatenation makes a library call and can throw.
try {
	// The result is exactly PKCS11SessionInfo.toString: several lines, starting with a
	// "PKCS11SessionInfo:" heading.
	return getInfo().toString();
   } catch(PKCS11Exception e) {
	// Logging comes before the throw because the Error below keeps only e.toString(). The original
	// exception, with its stack trace, is recorded only in this log entry, written at level 2.
	StaticLog.write(PKCS11LogFacility.getFacility(),
			2, e);
	// This throws Error, unlike PKCS11Slot.toString, which throws RuntimeException for the same
	// kind of failure. Code that catches Exception around a print will not intercept it. The cause
	// is not chained, so only the message reaches the caller.
	throw new Error(e.toString());
   }
}

}
