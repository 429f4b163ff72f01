package com.pribenix.security.provider;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * PKCS#1 padding of block type 02: the padding bytes are non-zero random bytes.
 */
public class PKCS1_02Padding extends PKCS1Padding {
	/**
	 * Name of this padding scheme.
	 */
	public static final String ALGORITHM_NAME = "PKCS1_02Padding";

	/**
	 * Source of the fill bytes, used on every call to pad.
	 */
	private java.security.SecureRandom random;

	/**
	 * Construct a new PKCS1_02Padding.
	 * 
	 * @exception NoSuchPaddingException
	 *            if blocksize is not supported
	 */
	public PKCS1_02Padding(int blocksize, java.security.SecureRandom rand) throws NoSuchPaddingException {
		super("PKCS1_02Padding", blocksize);
		random = rand;
	}

	/**
	 * Pad the data in place with block type 02 and return the pad length.
	 */
	public int pad(byte[] data, int offset, int inputLen) throws ShortBufferException, IllegalBlockSizeException {
		int padLen = blocksize - inputLen % blocksize;
		// As for the other PKCS#1 types, at least 10 pad bytes are required, so at least 8 of them
		// are random.
		if (padLen < 10) {
			throw new IllegalBlockSizeException(SecurityLogFacility.getMessage("Security_PKCS1_00PaddingBlockSize", new Object[] { new Integer(padLen) }));
		}
		if ((data.length - offset) < (inputLen + padLen)) {
			throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
		}
		System.arraycopy(data, offset, data, offset + padLen, inputLen);

		// This corresponds to the Block Type 02
		data[offset++] = 2;
		// The fill excludes the type byte and the zero separator, so padLen 11 gives 9 random
		// bytes.
		byte[] randData = new byte[padLen - 2];
		random.nextBytes(randData);
		// Ensure there are no 00 bytes in between
		byte[] trial = new byte[1];
		for (int i = 0; i < randData.length; i++) {
			// unpad would read a zero fill byte as the separator, so each zero is redrawn until it
			// is non-zero.
			while (randData[i] == 0) {
				random.nextBytes(trial);
				randData[i] = trial[0];
			}
		}
		System.arraycopy(randData, 0, data, offset, randData.length);
		offset += randData.length;
		// The Data must be separated from Padding data with a byte set to 0
		data[offset] = 0;
		return padLen;
	}
}
