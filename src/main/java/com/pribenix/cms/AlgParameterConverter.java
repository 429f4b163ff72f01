package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.spec.IvParameterSpec;

/**
 * This interface provides all of the functionality needed to generate, extract,
 * or otherwise use the information for the key establishment layer needed for a
 * given algorithm.
 * <p>
 * The term <i>key establishment tuple</i> is used to indicate the triple:
 * encryption algorithm, key length, and algorithm parameters. This tuple
 * contains all of the information required by a user to explicitly agree
 * upon a specific key.
 * <p>
 * The purpose of this interface is to abstract the handling of this tuple from
 * the rest of the key establishment code.
 *
 * @see AlgInfoMap
 */
public interface AlgParameterConverter
{

    /**
     * Places the provided initial vector into the specified
     * AlgorithmParameters object. The object returned by this method
     * does not necessarily need to be the same object as provided.
     *
     * @param params
     *            The parameters that possibly contain an IV.
     * @param iv
     *            An initial vector for the encryption algorithm.
     * @return A modified version of the params with the IV added to it.
     * @exception InvalidAlgorithmParameterException
     *                Thrown when anything is wrong with the method
     *                encoding/decoding structures.
     */
    public AlgorithmParameters addIV(AlgorithmParameters params, IvParameterSpec iv)
            throws InvalidAlgorithmParameterException;

    /**
     * Returns the KeyEncryptionAlgorithmIdentifier for the given information.
     * This method must be able to process null parameters (whose key length is
     * fixed) as well as parameter information for the given encryption
     * algorithm.
     *
     * @param mac
     *            The algorithm identifier
     * @param keyLen
     *            The length of the key.
     * @param params
     *            The encryption algorithm parameters.
     * @return The KeyEncryptionAlgorithmIdentifier for the given information.
     * @exception InvalidAlgorithmParameterException
     *                Thrown when anything is wrong with the provided data.
     */
    public KeyEncryptionAlgorithmIdentifier genKEAlgId(String mac, int keyLen,
            AlgorithmParameters params) throws InvalidAlgorithmParameterException;

    /**
     * Retrieves the encryption key length from the given
     * KeyEncryptionAlgorithmIdentifier.
     *
     * @param algId
     *            The algorithm identifier to extract the information from.
     * @return The size of the encryption key.
     * @exception InvalidAlgorithmParameterException
     *                Thrown when an error is encountered during processing.
     */
    public int getKEKeyLen(KeyEncryptionAlgorithmIdentifier algId)
            throws InvalidAlgorithmParameterException;

    /**
     * Returns the encryption parameters from the given identifier for use with
     * the given algorithm. If the algorithm does not need the parameters, this
     * method should simply return null.
     *
     * @param algId
     *            The algorithm identifier to extract the information from.
     * @return The encryption algorithm parameters for the given information.
     * @exception InvalidAlgorithmParameterException
     *                Thrown when the provided parameters are invalid for this
     *                encryption algorithm.
     */
    public AlgorithmParameters getKEParams(KeyEncryptionAlgorithmIdentifier algId)
            throws InvalidAlgorithmParameterException;
}
