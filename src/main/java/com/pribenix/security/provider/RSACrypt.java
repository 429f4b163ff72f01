package com.pribenix.security.provider;

import com.pribenix.utils.BigIntegerUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * This is the pure-Java implementation of raw RSA ciphering. <P>
 * 
 * The RSA algorithm uses two keys, a public key (e,N) and a 
 * private key (d,N). <P>
 * 
 * A single block of input is taken as an unsigned number T,
 * which has to be smaller than N, and is transformed as:
 * <pre>
 *    E = T**e mod N  <br>
 * </pre>
 *
 * No padding is applied. The input length must match the block
 * size exactly.
 * 
 * To decrypt, we apply the inverse operation with
 * the private key.
 **/
public class RSACrypt extends SymmetricCipher {
    
    /**
     * Any mode other than 1, the value of Cipher.ENCRYPT_MODE, is treated as decryption for
     * sizing. This includes the wrap and unwrap values.
     */
    public static final String ALGORITHM_NAME = "RSA";
    
    /**
     * These key fields are filled only by init. Until then modulus is null and blockSize is 0,
     * which the block size getters check.
     */
    private BigInteger modulus;
    private BigInteger exponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger exponentP;
    private BigInteger exponentQ;
    private BigInteger crtCoefficient;
    private int blockSize;
    /**
     * Scratch block reused by every crypt call, so one instance must not run two operations at
     * once.
     */
    private byte buffer[];
    private int mode;
    private static final int MODE_ENCRYPT = 1;

    private int cipherBlockSize() {
        return blockSize;
    }
    
     /**
      * Decrypt takes a full block and returns one byte less, while encrypt does the reverse. With
      * a blockSize of 256, encrypt takes 255 bytes and gives 256, and decrypt takes 256 and gives
      * 255.
      */
     public void decrypt(byte inBytes[], int inOffset, int inLength,
                        byte outBytes[], int outOffset)
            throws IllegalBlockSizeException, ShortBufferException {
        crypt(inBytes, inOffset, inLength, outBytes, outOffset,
              cipherBlockSize(), plainBlockSize());
    }
    
     public void encrypt(byte inBytes[], int inOffset, int inLength,
                       byte outBytes[], int outOffset)
            throws IllegalBlockSizeException, ShortBufferException {
        crypt(inBytes, inOffset, inLength, outBytes, outOffset,
              plainBlockSize(), cipherBlockSize());
    }
    
    public int getInputBlockSize() {
        if (blockSize == 0) {
            throw new IllegalStateException("RSA: Block size is not valid until key is set");
        }
        if (mode == MODE_ENCRYPT) {
            return plainBlockSize();
        }
        return cipherBlockSize();
    }
    
    /**
     * Needs a key: before init, modulus is null.
     */
    public int getKeySize() {
        return modulus.bitLength();
    }
    
    public int getOutputBlockSize() {
        if (blockSize == 0) {
            throw new IllegalStateException("RSA: Block size is not valid until key is set");
        }
        if (mode == MODE_ENCRYPT) {
            return cipherBlockSize();
        }
        return plainBlockSize();
    }
    
    /**
     * parameterSpec is not used; raw RSA takes no parameters.
     */
    public void init(int mode, Key key, AlgorithmParameterSpec parameterSpec)
            throws InvalidKeyException {
        this.mode = mode;
        if (mode == MODE_ENCRYPT) {
            setKey(key);
        } else {
            setKeyParams(key);
        }
    }
    
    /**
     * Takes the modulus, the exponent and, for CRT private keys,
     * the CRT parameters from the given RSA key.
     */
    private void setKeyParams(Key key) throws InvalidKeyException {
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey rsaKey = (RSAPrivateKey) key;
            modulus = rsaKey.getModulus();
            exponent = rsaKey.getPrivateExponent();
        } else if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            modulus = rsaKey.getModulus();
            exponent = rsaKey.getPublicExponent();
        } else {
            throw new InvalidKeyException("RSA: Neither an RSA private key or public key");
        }
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) key;
            primeP = crtKey.getPrimeP();
            primeQ = crtKey.getPrimeQ();
            exponentP = crtKey.getPrimeExponentP();
            exponentQ = crtKey.getPrimeExponentQ();
            crtCoefficient = crtKey.getCrtCoefficient();
        } else {
            primeP = null;
        }
        // Must come after modulus is set, since the block size and buffer are derived from it.
        updateBlockSize();
    }
    
    private void setKey(Key key) throws InvalidKeyException {
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey rsaKey = (RSAPrivateKey) key;
            modulus = rsaKey.getModulus();
            exponent = rsaKey.getPrivateExponent();
        } else if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            modulus = rsaKey.getModulus();
            exponent = rsaKey.getPublicExponent();
        } else {
            throw new InvalidKeyException("RSA: Neither an RSA private key or public key");
        }
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) key;
            primeP = crtKey.getPrimeP();
            primeQ = crtKey.getPrimeQ();
            exponentP = crtKey.getPrimeExponentP();
            exponentQ = crtKey.getPrimeExponentQ();
            crtCoefficient = crtKey.getCrtCoefficient();
        } else {
            primeP = null;
        }
        updateBlockSize();
    }

   /**
     * Computes the block size for this cipher.
     */
    private void updateBlockSize() {

        blockSize = BigIntegerUtils.byteArray(modulus).length;

        // The buffer is reallocated so that its length always equals the current blockSize. crypt
        // relies on this when it places input at buffer.length - expectedInLen.
        buffer = new byte[blockSize];
    }
    
   /**
     * Returns the size of the plain text block. Note that the
     * encrypted text is one byte longer than this.
     */
    private int plainBlockSize() {
        // The missing byte is the zero that crypt puts in front of plain input.
        return blockSize - 1;
    }
    
    /**
     * Common implementation for both encrypt and decrypt. The
     * method verifies its arguments and then performs
     * the encryption or decryption.
     */
    private void crypt(byte inBytes[], int inOffset, int inLength,
                       byte outBytes[], int outOffset, int expectedInLen, int expectedOutLen)
            throws IllegalBlockSizeException, ShortBufferException {
        
        // Lengths must match exactly; shorter input is not padded.
        if (inLength != expectedInLen) {
            throw new IllegalBlockSizeException("inLen != " + expectedInLen);
        }
        if (outBytes.length-outOffset < expectedOutLen) {
            throw new ShortBufferException(String.valueOf(outBytes.length-outOffset) + " < " + expectedOutLen);
        }
        
        // The first byte of the block has to be
        // 0. We extend the data to a full block length,
        // including the zero first byte
        buffer[0] = 0;
        // Input is right-aligned in the buffer. Encrypt input starts at byte 1, after the zero.
        // Decrypt input fills the whole buffer and overwrites byte 0, so no stale bytes remain
        // either way.
        System.arraycopy(inBytes, inOffset, buffer, buffer.length - expectedInLen, expectedInLen);


        // Encrypts or decrypts the block. This is the actual RSA algorithm,
        // the rest is pretty much extending/trimming.
        BigInteger signatureInt = new BigInteger(1, buffer);                
        // A value at or above the modulus would come back reduced mod N and not reproduce the
        // input, so it is rejected. Decrypt input has no zero prefix, so this test is its only
        // range check.
        if (signatureInt.compareTo(modulus) >= 0) {
            throw new IllegalBlockSizeException("RSA: Input block value is out of range (>= modulus)");
        }
        BigInteger resultInt = RSAAlgorithm.rsa(signatureInt, modulus, exponent, primeP, primeQ, exponentP, exponentQ, crtCoefficient);
        byte resultBytes[] = BigIntegerUtils.byteArray(resultInt, expectedOutLen);        

        // Copies the result, sized to the output block length,
        // into the output buffer
        System.arraycopy(resultBytes, 0, outBytes, outOffset, expectedOutLen);
    }
}
