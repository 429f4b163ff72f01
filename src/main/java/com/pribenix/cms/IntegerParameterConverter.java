package com.pribenix.cms;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;

/**
 * This class is for converters dealing with algorithms that have integer parameters.
 * It is mainly used for algorithms requiring a keylength parameter.
 */
class IntegerParameterConverter extends NullParameterConverter
{
	/**
	 * The key length is carried as the algorithm identifier's INTEGER parameter, so kekLen 128 is
	 * stored as INTEGER 128.
	 */
	public KeyEncryptionAlgorithmIdentifier genKEAlgId(String algorithm, int kekLen, AlgorithmParameters kekSpec)
		throws InvalidAlgorithmParameterException
	{
		return new KeyEncryptionAlgorithmIdentifier(algorithm, new AsnInteger(kekLen));
	}

	public int getKEKeyLen(KeyEncryptionAlgorithmIdentifier kekId)
	{
		// Reads that parameter back from member 1, so an identifier built with kekLen 128 returns
		// 128.
		return ((AsnInteger)kekId.getValue(1)).getInt();
	}
}
