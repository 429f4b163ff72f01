package com.pribenix.security.provider;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * This is the generic parent class for all padding algorithms.
 */
public abstract class Padding {
	private String name;
	
	/**
	 * Subclasses read blocksize to size and check their padding.
	 */
	protected int blocksize;

	/**
	 * Construct a new Padding.
	 */
	protected Padding(String name, int blocksize) {
		this.name = name;
		this.blocksize = blocksize;
	}

	/**
	 * Pad an arbitrary length of data to an integral number of blocks.
	 * 
	 * @exception IllegalBlockSizeException
	 *                if block size is not supported
	 */
	public byte[] pad(byte[] input) throws IllegalBlockSizeException {

		if (padLength(input.length) == 0) {
			return input;
		}
		// The array grows by padLength, which uses the same formula as every subclass's pad. A
		// ShortBufferException here therefore means a subclass mismatch and is raised as an Error.
		byte[] newData = ArrayUtils.expand(input, input.length + padLength(input.length));

		try {
			pad(newData, 0, input.length);
			return newData;
		} catch (ShortBufferException ex) {
			StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
			throw new Error(ex.toString());
		}
	}

	/**
	 * Pad the input.
	 * 
	 * @exception ShortBufferException
	 *                if the buffer is too short
	 * @exception IllegalBlockSizeException
	 *                if block size is not supported
	 */
	public abstract int pad(byte[] input, int inputEnd, int inputLen) throws ShortBufferException, IllegalBlockSizeException;

	/**
	 * Return the length of the pad.
	 */
	public int padLength(int length) {
		// For a positive blocksize the result lies between 1 and blocksize. With blocksize 8,
		// length 13 gives 3, and lengths 0 or 16 give a whole block of 8.
		return (blocksize - (length % blocksize));
	}

	/**
	 * Get the padding scheme.
	 */
	public String paddingScheme() {
		return name;
	}

	/**
	 * Unpad the input.
	 * 
	 * @exception BadPaddingException
	 *                if a problem occurs from the unpadding
	 * @exception ShortBufferException
	 *                if an invalid pad
	 */
	public abstract int unpad(byte[] input, int inputEnd, int inputLen) throws BadPaddingException, ShortBufferException;
}
