package com.pribenix.security.provider;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Service provider interface for symmetric cipher engines.
 * <P>
 * The interface provides methods for initializing the engine, and for
 * encrypting and decrypting data. The methods only deal with input and output
 * blocks.
 */
public abstract class SymmetricCipher implements Serializable {

    /**
     * Initialize the cipher engine with the key and other parameters.
     * 
     * @param opmode
     *            One of ENCRYPT or DECRYPT.
     * @param key
     *            Symmetric key.
     * @param params
     *            Symmetric cipher parameters.
     */
    abstract public void init(int opmode, Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException;

    /**
     * Initialize the cipher engine with the key only.
     * 
     * @param opmode
     *            One of ENCRYPT or DECRYPT.
     * @param key
     *            Symmetric key.
     */
    public void init(int opmode, Key key) throws InvalidKeyException {
        // Passes null parameters, so every subclass's three-argument init must accept a null spec
        // when called through this overload. opmode is passed on unchanged; this class defines no
        // ENCRYPT or DECRYPT values itself.
        init(opmode, key, null);
    }

    /**
     * Return the acceptable length in bytes for input data to this cipher.
     */
    abstract public int getInputBlockSize();

    /**
     * Return the acceptable length in bytes for output data from this cipher.
     */
    abstract public int getOutputBlockSize();

    /**
     * Return the acceptable length in bytes for the key of this cipher.
     */
    abstract public int getKeySize();

    /**
     * Perform encryption.
     * 
     * @param plain
     *            plaintext input byte array.
     * @param ofs
     *            offset in plain[] of plaintext input data.
     * @param len
     *            length of plaintext input data.
     * @param encrypted
     *            ciphertext output byte array.
     * @param encofs
     *            offset in encrypted[] of ciphertext output data.
     */
    abstract public void encrypt(byte[] plain, int ofs, int len,
            byte[] encrypted, int encofs) throws IllegalBlockSizeException,
            ShortBufferException;

    /**
     * Perform decryption.
     * 
     * @param encrypted
     *            ciphertext input byte array.
     * @param encofs
     *            offset in encrypted[] of ciphertext input data.
     * @param len
     *            length of ciphertext input data.
     * @param plain
     *            plaintext output byte array.
     * @param ofs
     *            offset in plain[] of plaintext output data.
     */
    abstract public void decrypt(byte[] encrypted, int encofs, int len,
            byte[] plain, int ofs) throws IllegalBlockSizeException,
            ShortBufferException;

}
