package com.pribenix.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;

/**
 * Shared unpadding for PKCS#1 block types 00, 01 and 02; each subclass supplies pad for one type.
 */
public abstract class PKCS1Padding extends Padding {

  /**
   * Construct a new PKCS1Padding.
   * 
   * @exception NoSuchPaddingException
   *                if blocksize is not supported
   */
  protected PKCS1Padding(String name, int blocksize) throws NoSuchPaddingException {
    super(name, blocksize);
    // Subclasses require at least 10 pad bytes per block, so even a 12-byte block carries at most
    // 2 data bytes.
    if (blocksize < 12) {
      throw new NoSuchPaddingException(SecurityLogFacility.getMessage("Security_PKCS1PaddingBlockSize", new Object[] { new Integer(
          blocksize) }));
    }
  }

  /**
   * Remove the padding of the last block; the data is moved to the start of that block
   * and the number of padding bytes is returned.
   */
  public int unpad(byte[] input, int inputEnd, int inputLen) throws BadPaddingException {

    // Empty input has no padding to strip.
    if (inputLen == 0) {
      return 0;
    }
    // Only the last block is inspected, starting blocksize bytes before the end. For inputEnd 0,
    // inputLen 32 and blocksize 16, it starts at 16.
    int blockStart = inputEnd + (inputLen - blocksize);
    int remain = blocksize; //available when scanning

    // The first byte of the block holds the PKCS#1 block type
    int type = input[blockStart] & 0xFF;
    // blockEnd is the scan position, and remain counts the bytes of the block not yet consumed.
    int blockEnd = blockStart + 1;
    remain-- ;
    switch (type) {
    case 0:
      // Type 00 has no separator: leading zero bytes are skipped, and the first non-zero byte
      // starts the data.
      while (remain > 0) {
        if (input[blockEnd] == (byte) 0) {
          blockEnd++ ;
          remain-- ;
        } else {
          break;
        }
      }
      break;
    case 1:
      // Type 01 skips the 0xFF fill, and the byte after it must be the 0x00 separator.
      while (remain-- > 0 && input[blockEnd] == (byte) 0xFF) {
        blockEnd++ ;
      }
      if (input[blockEnd++] != 0) {
        throw new BadPaddingException(SecurityLogFacility.getMessage("Security_InvalidPadCharacter", new Object[] { new Character(
            (char) input[blockEnd - 1]) }));
      }
      break;
    case 2:
      // Type 02 fill is random and non-zero; it ends at the first 0x00 byte, which is consumed as
      // the separator.
      while (remain-- > 0) {
        if (input[blockEnd++] != 0) {
          continue;
        }
        break;
      }
      break;
    default:
      throw new BadPaddingException(SecurityLogFacility.getMessage("Security_InvalidBlockType", new Object[] { new Integer(type) }));
    }

    // remain goes negative only when a scan ran past the block without finding where the padding
    // ends.
    if (remain < 0) {
      throw new BadPaddingException(SecurityLogFacility.getMessage("Security_EndPaddingMissing"));
    }
    // copy Data at padding position
    System.arraycopy(input, blockEnd, input, blockStart, remain);
    // return Data Position
    return blockEnd - blockStart;
  }
}
