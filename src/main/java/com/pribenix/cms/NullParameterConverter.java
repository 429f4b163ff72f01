/*
 * Converts key-encryption algorithm parameters for algorithms whose identifier carries no
 * parameters. genKEAlgId builds an identifier with null parameters, and getKEParams returns null.
 * getKEKeyLen takes the KEK length from AlgInfoMap by the identifier's algorithm name. addIV
 * copies only the algorithm and provider of the given parameters into a new object, then
 * initializes that object with the IV, so the original parameters are not modified.
 */
package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

class NullParameterConverter implements AlgParameterConverter {

	public AlgorithmParameters addIV(AlgorithmParameters params, IvParameterSpec iv)
		throws InvalidAlgorithmParameterException {
		AlgorithmParameters retval = cloneAlgParams(params);
		try {
			retval.init(iv);
		}
		catch(InvalidParameterSpecException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new InvalidAlgorithmParameterException(e.toString());
		}
		return retval;
	}

	static AlgorithmParameters cloneAlgParams(AlgorithmParameters x) {
		try {
			// The new instance is uninitialized, so the caller must init it before use, as addIV
			// does.
			return AlgorithmParameters.getInstance(x.getAlgorithm(), x.getProvider().getName());
		}
		catch(NoSuchAlgorithmException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
		catch(NoSuchProviderException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
	}

	public KeyEncryptionAlgorithmIdentifier genKEAlgId(
		String alg,
		int keyLen,
		AlgorithmParameters params)
		throws InvalidAlgorithmParameterException {
		return new KeyEncryptionAlgorithmIdentifier(alg, (AlgorithmParameters) null);
	}

	public int getKEKeyLen(KeyEncryptionAlgorithmIdentifier alg) {
		return AlgInfoMap.getKeyLength(alg.getAlgorithm());
	}

	public AlgorithmParameters getKEParams(KeyEncryptionAlgorithmIdentifier alg) {
		return null;
	}
}
