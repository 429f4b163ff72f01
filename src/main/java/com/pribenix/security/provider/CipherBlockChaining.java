/*
 * Runs a block cipher in CBC mode. Each plaintext block is XORed with the previous ciphertext
 * block, starting from the IV, before the wrapped cipher encrypts it. init only takes the IV from
 * the parameters; the wrapped cipher is not keyed here. encrypt and decrypt share the chain, so
 * each call continues from the last block processed.
 */
package com.pribenix.security.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher block chaining mode over a block cipher engine; init takes the IV
 * as an IvParameterSpec.
 */
public class CipherBlockChaining extends SymmetricCipher {
    private SymmetricCipher cipher;
    private byte[] chain;

    public CipherBlockChaining(SymmetricCipher cipher) {
        this.cipher = cipher;
    }

    public void init(int mode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
        chain = ((IvParameterSpec) params).getIV();
    }

    public void encrypt(byte[] input, int inOffset, int inLen, byte[] output, int outOffset)
            throws IllegalBlockSizeException, ShortBufferException {
        // The block size is the IV length, and inLen is taken as a whole number of blocks.
        int bs = chain.length;
        byte[] block = new byte[bs];
        for (int i = 0; i < inLen; i += bs) {
            for (int k = 0; k < bs; k++) {
                block[k] = (byte) (input[inOffset + i + k] ^ chain[k]);
            }
            cipher.encrypt(block, 0, bs, output, outOffset + i);
            System.arraycopy(output, outOffset + i, chain, 0, bs);
        }
    }

    public void decrypt(byte[] input, int inOffset, int inLen, byte[] output, int outOffset)
            throws IllegalBlockSizeException, ShortBufferException {
        int bs = chain.length;
        byte[] block = new byte[bs];
        for (int i = 0; i < inLen; i += bs) {
            // The ciphertext is copied out before decryption writes output, so decrypting in place
            // still chains on the original ciphertext.
            System.arraycopy(input, inOffset + i, block, 0, bs);
            cipher.decrypt(block, 0, bs, output, outOffset + i);
            for (int k = 0; k < bs; k++) {
                output[outOffset + i + k] ^= chain[k];
            }
            chain = block;
            // A fresh array is needed because chain now refers to the old one; reusing it would
            // overwrite the chain before the next XOR.
            block = new byte[bs];
        }
    }

    public int getInputBlockSize() {
        return cipher.getInputBlockSize();
    }

    public int getOutputBlockSize() {
        return cipher.getOutputBlockSize();
    }

    public int getKeySize() {
        return cipher.getKeySize();
    }
}
