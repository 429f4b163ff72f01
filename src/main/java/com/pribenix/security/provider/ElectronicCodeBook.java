/*
 * Encrypts or decrypts a buffer one block at a time through a wrapped cipher, with no chaining
 * between blocks. The encrypt and decrypt loops step by block sizes that init caches from the
 * wrapped cipher, so init runs before them; the size getters ask the wrapped cipher directly.
 */
package com.pribenix.security.provider;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class ElectronicCodeBook extends SymmetricCipher 
{
    private SymmetricCipher cipher;
    private int inputBlockSize;
    private int outputBlockSize;

  public ElectronicCodeBook(SymmetricCipher cipher) {
    this.cipher = cipher;
  }
  
    public void decrypt(byte[] input, int inOffset, int inLen, byte[] output, int outOffset) throws IllegalBlockSizeException, ShortBufferException { 
        // Input advances by inputBlockSize and output by outputBlockSize; for example, inOffset 0,
        // inLen 16 and block size 8 make two calls, at offsets 0 and 8.
        for (int i = inOffset + inLen; inOffset < i; inOffset += inputBlockSize, outOffset += outputBlockSize) 
            cipher.decrypt(input, inOffset, inputBlockSize, output, outOffset);
    }

    public void encrypt(byte[] input, int inOffset, int inLen, byte[] output, int outOffset) throws IllegalBlockSizeException, ShortBufferException { 
        for (int i = inOffset + inLen; inOffset < i; inOffset += inputBlockSize, outOffset += outputBlockSize) 
            cipher.encrypt(input, inOffset, inputBlockSize, output, outOffset);
    }

    public int getInputBlockSize() { 
        return cipher.getInputBlockSize();
    }

    public int getKeySize() { 
        return cipher.getKeySize();
    }

  public int getOutputBlockSize() {
    return cipher.getOutputBlockSize();
  }
  
    /**
     * Only caches the wrapped cipher's block sizes; mode, key and params are not used here.
     */
    public void init(int mode, Key key, AlgorithmParameterSpec params) { 
        inputBlockSize = cipher.getInputBlockSize();
        outputBlockSize = cipher.getOutputBlockSize();
    }
}
