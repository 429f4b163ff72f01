/*
 * Adds padding in place after data so its length reaches a multiple of the block size, and checks
 * that padding when it is removed. Each pad byte holds the pad count minus one, so unpad reads the
 * count from the last byte; both methods return a byte count for the caller to apply.
 */
package com.pribenix.security.provider;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class SSL3Padding extends Padding {
	public final static String ALGORITHM_NAME = "SSL3Padding";

	public SSL3Padding(int blockSize) throws NoSuchPaddingException {
		super(ALGORITHM_NAME, blockSize);

		// The pad byte is the count minus one, so block sizes 1 to 255 keep it within one unsigned
		// byte.
		if(blockSize > 255 || blockSize < 1) {
			throw new NoSuchPaddingException(SecurityLogFacility.getMessage("Security_SSL3PaddingBlockSize", new Object[] { new Integer(blockSize) }));
		}
	}

	public int pad(byte[] outbuf, int offset, int bytesToPad) throws ShortBufferException {
		// Always 1 to blocksize bytes: with blocksize 8 and 13 bytes, 13 % 8 = 5 gives 3 bytes of
		// value 2, while 16 bytes get a full block of 8.
		int bytesAvailableInBlock = blocksize - (bytesToPad % blocksize);

		// Only allow generation of padding in-place
		//
		int pos = offset + bytesToPad;

		if(outbuf.length - pos < bytesAvailableInBlock) {
			throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
		}
	
		byte padValue = (byte)(bytesAvailableInBlock - 1);

		for(int i = 0; i < bytesAvailableInBlock; i++) {
			outbuf[pos + i] = padValue;
		}

		return bytesAvailableInBlock;
	}

	public int unpad(byte[] inbuf, int offset, int len) throws BadPaddingException, ShortBufferException {
		if(len == 0) {
			return 0;
		}

		// A last byte of 2 means 3 pad bytes, each of which must also be 2.
		int padSize = (int)(inbuf[offset + len - 1] & 0xff) + 1;


		if(padSize < 1 || padSize > blocksize) {
			throw new BadPaddingException(SecurityLogFacility.getMessage("Security_PKCS5PaddingPadSize", new Object[] { new Integer(padSize), new Integer(blocksize) }));
		}

		// We can "unpad" in-place
		//
		if(len < padSize) {
			throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
		}

		byte validPadValue = (byte)(padSize - 1);

		for(int i = offset + len - padSize; i < offset + len; i++) {
			if(inbuf[i] != validPadValue) {
				throw new BadPaddingException(SecurityLogFacility.getMessage("Security_InvalidPadData", new Object[] { new Integer(inbuf[i]), new Integer(i) }));
			}
		}

		return padSize;
	}
}
