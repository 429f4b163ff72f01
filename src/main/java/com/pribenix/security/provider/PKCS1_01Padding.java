package com.pribenix.security.provider;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PKCS1_01Padding extends PKCS1Padding {
  /**
   * Name of this padding scheme.
   */
  public static final String ALGORITHM_NAME = "PKCS1_01Padding";

  /**
   * Construct a new PKCS1_01Padding.
   * 
   * @exception NoSuchPaddingException
   *               if blocksize is not supported
   */
  public PKCS1_01Padding(int blocksize) throws NoSuchPaddingException {
    super("PKCS1_01Padding", blocksize);
  }

  /**
   * Pad the data in place with block type 01 and return the pad length.
   */
  public int pad(byte[] data, int offset, int inputLen) throws ShortBufferException, IllegalBlockSizeException {
    // With inputLen 5 in a 16-byte block, padLen is 11: type 01, nine 0xFF bytes and separator 00,
    // followed by the data.
    int padLen = blocksize - inputLen % blocksize;
    if (padLen < 10) {
    // Fewer than 10 pad bytes is rejected; for example, inputLen 7 in a 16-byte block gives only
    // 9.
    throw new IllegalBlockSizeException(SecurityLogFacility.getMessage("Security_PKCS1_00PaddingBlockSize", new Object[] { new Integer(padLen) }));
    }
    if ((data.length - offset) < (inputLen + padLen)) {
      throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
    }
    // Data moves right by padLen before the header overwrites its old position.
    System.arraycopy(data, offset, data, offset + padLen, inputLen);
    // This corresponds to the Block Type 01
    data[offset++] = 1;
    int i = padLen - 2;
    while (i-- > 0) {
      data[offset++] = (byte) 0xFF;
    }
    // The Data must be separated from Padding data with a byte set to 0
    data[offset] = 0;
    return padLen;
  }
}
