package com.pribenix.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Appends padLen bytes, each holding the value padLen. There is always at least one such byte, so
 * unpad can read the length from the last byte.
 */
public class PKCS5Padding extends Padding {
    /**
     * Name of this padding scheme.
     */
    public static final String ALGORITHM_NAME = "PKCS5Padding";

    /**
     * Construct a new PKCS5Padding. the block size must be limited between 1 to 255
     * 
     * @exception NoSuchPaddingException
     *                if blocksize is not supported
     */
    public PKCS5Padding(int blocksize) throws NoSuchPaddingException {
        super("PKCS5Padding", blocksize);
        // The pad length is stored in one byte, which limits the block size to 1 through 255.
        if ((blocksize < 1) || (blocksize > 255)) {
            throw new NoSuchPaddingException(SecurityLogFacility.getMessage("Security_PKCS5PaddingBlockSize", new Object[] { new Integer(
                    blocksize) }));
        }
    }

    /**
     * Append the padding after the data and return the pad length.
     */
    public int pad(byte[] data, int offset, int inputLen) throws ShortBufferException {
        // With blocksize 8, inputLen 5 gives padLen 3 (03 03 03), and inputLen 8 gives a full
        // extra block of eight 08 bytes.
        int padLen = blocksize - (inputLen % blocksize);
        int off = offset + inputLen;

        // Padding is written after the data, so only the space from offset + inputLen onward
        // counts.
        if ((data.length - off) < padLen) {
            throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
        }
        byte padChar = (byte) padLen;
        // Build the padding BLock.
        for (int i = 0; i < padLen; i++) {
            data[off + i] = padChar;
        }
        return padLen;
    }

    /**
     * Check the padding at the end of the data and return the pad length.
     */
    public int unpad(byte[] data, int offset, int inputLen) throws BadPaddingException, ShortBufferException {
        if (inputLen == 0) {
            return 0;
        }
        // The mask makes byte values 128 to 255 read as positive lengths.
        int padLen = data[offset + inputLen - 1] & 0xFF;

        // A last byte of 0, or one above blocksize, cannot have been written by pad.
        if ((padLen < 1) || (padLen > blocksize)) {
            throw new BadPaddingException(SecurityLogFacility.getMessage("Security_PKCS5PaddingPadSize", new Object[] { new Integer(padLen),
                    new Integer(blocksize) }));
        }
        // The claimed pad length may not exceed the data length.
        if (inputLen < padLen) {
            throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
        }
        byte padChar = (byte) padLen;

        // Every pad byte, not only the last one, must equal the pad length.
        for (int i = offset + inputLen - padLen; i < (offset + inputLen); i++) {
            if (data[i] != padChar) {
                throw new BadPaddingException(SecurityLogFacility.getMessage("Security_InvalidPadData", new Object[] { new Integer(data[i]),
                        new Integer(i) }));
            }
        }
        return padLen;
    }
}
