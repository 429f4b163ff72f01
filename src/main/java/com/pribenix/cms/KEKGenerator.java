package com.pribenix.cms;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/** This interface identifies a class that can be used to generate a key
 * encryption key for use in a <code>KeyAgreeRecipientInfo</code> field.
 * @see KeyAgreeRecipientInfo
 */
public interface KEKGenerator {
	/** This method generates a key encryption key
	 * @param keyAgreeRI The recipient information field that is requesting a key agreement
	 * @param encoding Determines if the key agreement is for encoding (true) or decoding (false) the <code>keyAgreeRI</code>
	 * @param privateKey A private key
	 * @param senderPublic The sender's public key
	 * @param receiverPublic The receiver's public key
	 * @param keyAgreeAlg The key agreement algorithm
	 * @param keyEncAlg The key wrapping (encryption) algorithm
	 * @param kdfParam The parameters to the key derivation function, if any
	 * @param ukm The user keying material
	 * @param keySize The size, in bytes, of the KEK key to be generated
	 * @param provider The provider to use for the cryptographic algorithms
	 * @return A secret key that can be used to unwrap (decrypt) the wrapped key for all
	 *   receivers of the data being encrypted.
	 * @exception NoSuchAlgorithmException If one of the indicated algorithms cannot be found
	 * @exception NoSuchProviderException If the specified provider cannot be found
	 * @exception InvalidKeyException If the private or public keys are wrong for the indicated algorithms
	 * @exception InvalidAlgorithmParameterException If the parameter specification is incorrect
	 * @see KeyAgreeRecipientInfo
	 */
   public SecretKey generateKEK(KeyAgreeRecipientInfo keyAgreeRI,
                                boolean       encoding,
                                PrivateKey    privateKey,
								PublicKey     senderPublic,
								PublicKey     receiverPublic,
								String        keyAgreeAlg,
								String        keyEncAlg,
								AlgorithmParameterSpec kdfParam,
								byte[]        ukm,
								int           keySize,
								String        provider)
		throws NoSuchAlgorithmException,
		NoSuchProviderException,
		InvalidKeyException,
		InvalidAlgorithmParameterException;
}
