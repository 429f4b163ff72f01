package com.pribenix.security.provider;

import com.pribenix.utils.ArrayUtils;

import java.security.MessageDigest;

/**
 * Computes the SHA-0 hash: the same padding and 80-step compression as SHAMessageDigest, except
 * that the message schedule has no rotation. An instance holds running state and has no locking.
 */
public class SHA0MessageDigest extends MessageDigest implements Cloneable {
	public final static String ALGORITHM_NAME = "SHA-0";

	/**
	 * The size of a single SHA message block in bytes.
	 */
	public final static int SHA_BLOCKSIZE = 64;

	/**
	 * The output size of the SHA digest in bytes.
	 */
	public final static int SHA_DIGESTSIZE = 20;

	/**
	 * SHA message compression initialization vector.
	 */
	public final static int H0 = 0x67452301;
	public final static int H1 = 0xEFCDAB89;
	public final static int H2 = 0x98BADCFE;
	public final static int H3 = 0x10325476;
	public final static int H4 = 0xC3D2E1F0;

        /**
         * Round constants, one per group of 20 steps: K1 for steps 0-19, up to K4 for steps 60-79.
         */
        private final static int K1 = 0x5A827999;
        private final static int K2 = 0x6ED9EBA1;
        private final static int K3 = 0x8F1BBCDC;
        private final static int K4 = 0xCA62C1D6;

	// Private state
	//
	private byte[] buffer = new byte[SHA_BLOCKSIZE];
	/**
	 * Count of bytes in buffer not yet compressed; always below 64 between calls.
	 */
	private int bufferLength = 0;
	/**
	 * Scratch space for the current 16-word block; it carries nothing from one block to the next.
	 */
	private int[] words = new int[SHA_BLOCKSIZE / 4];
	private int[] state = new int[5];
	/**
	 * Total input length in bits. engineDigest derives the buffer fill from it: 3 bytes give 24
	 * bits, and (24 >>> 3) & 0x3F = 3, the same as bufferLength.
	 */
	private long bitCount;

	/**
	 * Used by clone. The arrays are copied element by element, so the clone and the original can
	 * be updated independently.
	 */
	private SHA0MessageDigest(SHA0MessageDigest d) {
		super(ALGORITHM_NAME);
		
		// Copy the state
		//
		System.arraycopy(d.buffer, 0, buffer, 0, d.buffer.length);
		bufferLength = d.bufferLength;
		System.arraycopy(d.words, 0, words, 0, d.words.length);
		System.arraycopy(d.state, 0, state, 0, d.state.length);
	
		bitCount = d.bitCount;
	}

	/**
	 * Create a clone of this SHA object.
	 *
	 * @return	A clone of this SHA object
	 */
	public Object clone() {
		return new SHA0MessageDigest(this);
	}

	public SHA0MessageDigest() {
		super(ALGORITHM_NAME);
		engineReset();
	}

	/**
	 * Complete the hash computation and return a 160-bit digest for the input.
	 *
	 * @return the computed digest value
	 */
	protected byte[] engineDigest() {
		// Get the index in the buffer where the padding starts
		//
		int index = (int)(bitCount >>> 3) & 0x3F;

		// Now, write the padding
		//
		buffer[index++] = (byte)0x80;

		// If there is no room left for the length in this block, pad this
		// block and compress
		//
		if(index > 56) {
			// After the 0x80 byte, index is past 56, so the 64-bit length no longer fits in this
			// block. Zero the rest, compress it, and start a block of zeros. Example: 56 buffered
			// bytes put 0x80 at 56, so index is 57. With 55 bytes, index is exactly 56 and the
			// else branch fills nothing.
			ArrayUtils.fill(buffer, index, (byte)0x00, 64 - index);
			ArrayUtils.bytesToInts(buffer, 0, words, 0, 16);
			state = compress(words, state);
			ArrayUtils.fill(buffer, 0, (byte)0x00, 56);
		} else {
			ArrayUtils.fill(buffer, index, (byte)0x00, 56 - index);
		}

		// Words 14 and 15 are overwritten next, so only bytes 0-55 of the buffer count here.
		ArrayUtils.bytesToInts(buffer, 0, words, 0, 16);

		// The bit length fills the last two words, high half first.
		words[14] = (int)(bitCount >>> 32);
		words[15] = (int)(bitCount & 0xFFFFFFFF);

		state = compress(words, state);

		byte[] rv = new byte[SHA_DIGESTSIZE];

		// The five state words become the 20-byte digest, with state[0] first.
		ArrayUtils.intsToBytes(state, 0, rv, 0, 5);

		// Reset the object internals
		//
		engineReset();

		// The state was reset above, so the next update starts a new message. The second test in
		// main depends on this.
		return rv;
	}

	/**
	 * Return the number of bytes in the digest produced by SHA.
	 *
	 * @return the number of bytes in the SHA digest
	 */
	protected int engineGetDigestLength() {
		return SHA_DIGESTSIZE;
	}

	/**
	 * Reset the SHA state (clear the internal states)
	 */
	protected void engineReset() {
		resetState();
	}

	/**
	 * Update the SHA digest with a single byte.
	 *
	 * @param b	Byte to use to update the digest.
	 */
	protected void engineUpdate(byte b) {
		// Each single-byte update allocates a one-element array and goes through the general path.
		byte[] input = new byte[1];
		input[0] = b;

		engineUpdate(input, 0, 1);
	}

	/**
	 * Update the SHA digest with an array of bytes.
	 *
	 * @param input		Input array of bytes.
	 * @param offset	The offset from the start of input to use.
	 * @param len		The number of bytes to use from input.
	 */
	protected void engineUpdate(byte[] input, int offset, int len) {
		// Always count the number of bits
		//
		bitCount += (long)len << 3;

		// Check if we have leftovers from an incomplete block, and have enough
		// additional data to fill it.
		//
		if(bufferLength != 0) {
			// If we still do not have enough data to fill the block, then
			// store this data and return.
			//
			if(len + bufferLength < SHA_BLOCKSIZE) {
				// Still short of a full block, so append and return without compressing.
				System.arraycopy(input, offset, buffer, bufferLength, len);
				bufferLength += len;
				return;
			} else {
				// Top up the buffer to exactly 64 bytes, compress it, and skip past the bytes
				// used. Example: 10 buffered plus 100 new copies 54 and leaves 46 for the loop.
				System.arraycopy(input, offset, buffer, bufferLength, SHA_BLOCKSIZE - bufferLength);
				ArrayUtils.bytesToInts(buffer, 0, words, 0, 16);
				state = compress(words, state);
				offset += SHA_BLOCKSIZE - bufferLength;
				len -= SHA_BLOCKSIZE - bufferLength;
			}
		}

		// Now, we process as many complete blocks as possible
		//
		while(len >= SHA_BLOCKSIZE) {
			// Full blocks are read straight from input and never copied into buffer.
			ArrayUtils.bytesToInts(input, offset, words, 0, 16);

			state = compress(words, state);

			offset += SHA_BLOCKSIZE;
			len -= SHA_BLOCKSIZE;
		}

		// Copy the final leftovers to the buffer
		//
		bufferLength = len;

		// The remainder is below 64 and always starts at buffer[0], because any earlier partial
		// block was completed above.
		System.arraycopy(input, offset, buffer, 0, bufferLength);
	}

        /**
         * Used in steps 0-19: each bit comes from y where x is 1, and from z otherwise.
         */
        private final static int choose(int x, int y, int z) {
                return (x & y) | ((~x) & z);
        }

        private final static int parity(int x, int y, int z) {
                return x ^ y ^ z;
        }

        private final static int majority(int x, int y, int z) {
                return (x & y) | (x & z) | (y & z);
        }

        /**
         * Identical to parity; used in steps 60-79.
         */
        private final static int parityFinal(int x, int y, int z) {
                return x ^ y ^ z;
        }

	/**
	 * Self-test against fixed digests. The second check relies on engineDigest having reset the
	 * state after the first.
	 */
	public static void main(String[] args) {
		byte[] expectedDigest1 = { 0x01, 0x64, (byte)0xB8, (byte)0xA9, 0x14, (byte)0xCD, 0x2A, 0x5E, 0x74, (byte)0xC4, (byte)0xF7, (byte)0xFF, 0x08, 0x2C, 0x4D, (byte)0x97, (byte)0xF1, (byte)0xED, (byte)0xF8, (byte)0x80 };

		byte[] expectedDigest2 = { (byte)0xC1, (byte)0xB0, (byte)0xF2, (byte)0x22, (byte)0xD1, 0x50, (byte)0xEB, (byte)0xB9, (byte)0xAA, 0x36, (byte)0xA4, 0x0C, (byte)0xAF, (byte)0xDC, (byte)0x8B, (byte)0xCB, (byte)0xED, (byte)0x83, 0x0B, 0x14 };

		byte[] message1 = "abc".getBytes();
		byte[] message2 = "message digest".getBytes();
		byte[] message3 = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();


		SHA0MessageDigest testDigest = new SHA0MessageDigest();

		testDigest.engineUpdate(message1, 0, message1.length);
		if(ArrayUtils.areEqual(testDigest.engineDigest(), expectedDigest1)) {
			System.out.println("SHA-0 test1 successfull.");
		} else {
			System.err.println("Error in SHA0MessageDigest implementation for test1.");
                }

		testDigest.engineUpdate(message2, 0, message2.length);
		if(ArrayUtils.areEqual(testDigest.engineDigest(), expectedDigest2)) {
			System.out.println("SHA-0 test2 successfull.");
		} else {
			System.err.println("Error in SHA-0 implementation for test2.");
		}
	}

	/**
	 * Valid for n in 1..31; called only with 5 and 30.
	 */
	private final static int rotateLeft(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * Loads the initial vector and clears the counters. The buffer bytes are left as they are,
	 * because no byte at or above bufferLength is read before it is written.
	 */
	private void resetState() {
		// Reset the SHA initialization vector
		//
		state[0] = H0;
		state[1] = H1;
		state[2] = H2;
		state[3] = H3;
		state[4] = H4;
		bitCount = 0L;
		bufferLength = 0;
	}

	// Compresses one 16-word block into the given state and returns the
	// new state.
	//
	protected static int[] compress(int[] block, int[] state) {
		// Register information
		//
		int a, b, c, d, e, temp;
		// The 80-word schedule is rebuilt for every block.
		int[] w = new int[80];
		int t;

                a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		e = state[4];

		for(t = 0; t < 16; t++) {
			w[t] = block[t];
                }
		
		// SHA-0 expansion is a plain XOR of earlier words. Adding a 1-bit left rotation here gives
		// SHA-1.
		for(; t < 80; t++) {
			w[t] = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
		}

                t = 0;

		// Each step shifts the registers down one place and puts b rotated by 30 into c. Only the
		// mixing function and constant differ between the four loops. Int addition wraps modulo
		// 2^32, as the algorithm requires.
		for(; t < 20; t++) {
			temp = rotateLeft(a, 5) + choose(b, c, d) + e + w[t] + K1;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}

		for(; t < 40; t++) {
			temp = rotateLeft(a, 5) + parity(b, c, d) + e + w[t] + K2;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}

		for(; t < 60; t++) {
			temp = rotateLeft(a, 5) + majority(b, c, d) + e + w[t] + K3;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}
		
		for(; t < 80; t++) {
			temp = rotateLeft(a, 5) + parityFinal(b, c, d) + e + w[t] + K4;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = temp;
		}

		// A new array is returned and the caller's state is not modified, so callers must assign
		// the result.
		int[] newState = new int[5];

		newState[0] = state[0] + a;
		newState[1] = state[1] + b;
		newState[2] = state[2] + c;
		newState[3] = state[3] + d;
		newState[4] = state[4] + e; 

		return newState;
	}
}
