package com.pribenix.security.provider;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PKCS1_00Padding extends PKCS1Padding {
  /**
   * Name of this padding scheme.
   */
  public static final String ALGORITHM_NAME = "PKCS1_00Padding";

  /**
   * Construct a new PKCS1_00Padding.
   * 
   * @exception NoSuchPaddingException
   *                if blocksize is not supported
   */
  public PKCS1_00Padding(int blocksize) throws NoSuchPaddingException {
    super("PKCS1_00Padding", blocksize);
  }

  /**
   * Pad the data in place with block type 00 and return the pad length.
   */
  public int pad(byte[] data, int offset, int inputLen) throws ShortBufferException, IllegalBlockSizeException {
    // With blocksize 16 and inputLen 5, padLen is 11: a type byte, 9 zero fill bytes and a zero
    // separator, followed by the 5 data bytes.
    int padLen = blocksize - inputLen % blocksize;
    // At least 10 pad bytes (8 fill bytes) are required. inputLen 7 in a 16-byte block gives 9 and
    // is rejected.
    if (padLen < 10) {
      throw new IllegalBlockSizeException(SecurityLogFacility.getMessage("Security_PKCS1_00PaddingBlockSize", new Object[] { new Integer(
          padLen) }));
    }
    if ((data.length - offset) < (inputLen + padLen)) {
      throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
    }
    // Data is shifted right by padLen first so the padding can be written in front of it;
    // arraycopy handles the overlap.
    System.arraycopy(data, offset, data, offset + padLen, inputLen);
    // This corresponds to the Block Type 00
    data[offset++] = 0;
    // the block type and the separator take two of the pad bytes
    int i = padLen - 2;
    while (i-- > 0) {
      data[offset++] = 0;
    }
    // The Data must be separated from Padding data with a byte set to 0
    data[offset] = 0;
    return padLen;
  }
}
