/*
 * Generates DSA domain parameters for the key size set by engineInit, which is 1024 bits by
 * default. engineGenerateParameters draws 20-byte seeds until findParameters succeeds, then wraps
 * p, q0 and g in a DSA AlgorithmParameters object from SecurityUtils. findParameters builds an odd
 * prime candidate q0 from two hashes of the seed, searches up to 4096 counters for a probable
 * prime p of at least keySize-1 bits, and then picks the first g = h^((p-1)/q0) mod p other than
 * 1.
 */
package com.pribenix.security.provider;

import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DSADiscreteLogParameterGenerator extends AlgorithmParameterGeneratorSpi {
	private static final BigInteger ONE = BigInteger.valueOf(1);
	private static final BigInteger TWO = BigInteger.valueOf(2);
	/**
	 * Must be a multiple of 64; engineInit(int, SecureRandom) enforces this.
	 */
	private int keySize = 1024;
	private SecureRandom random;
	
	/* (non-Javadoc)
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineGenerateParameters()
	 */
	protected AlgorithmParameters engineGenerateParameters() {
		// Creates a SecureRandom when no init supplied one, or when init was given null.
		if (random == null) {
			random = new SecureRandom();
		}
		byte[] seed = new byte[20];
		random.nextBytes(seed);
		BigInteger[] parameters = null;
				
		// findParameters returns null when q0 is not prime or when no p is found within 4096
		// counters. Each null brings a fresh seed.
		while ((parameters = findParameters(new BigInteger(1, seed), seed.length)) == null) {
			random.nextBytes(seed);
		}

		try {
			AlgorithmParameters result = (AlgorithmParameters) SecurityUtils
					.getPreferredInstance(
							AlgorithmParameters.class,
							"DSA"
			);
			// Only the first three array entries are used; the seed and the counter are dropped.
			result.init(new DSAParameterSpec(parameters[0], parameters[1], parameters[2]));
			return result;
		} catch (Exception ex) {
			StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
			// Failures become an unchecked Error, because this SPI method declares no checked
			// exceptions.
			throw new Error(ex.toString());
		}
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineInit(int, java.security.SecureRandom)
	 */
	protected void engineInit(int keySize, SecureRandom random) {
		// The mask keeps the low six bits, so only multiples of 64 pass: 1024 passes, while 1000
		// fails because 1000 & 63 = 40.
		if ((keySize & 0x3f) != 0) {
			throw new IllegalArgumentException(SecurityLogFacility.getMessage("Security_InvalidDSAKeySize",new Object[] {new Integer(keySize)}));
		}

		this.keySize = keySize;
		this.random = random;
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineInit(java.security.spec.AlgorithmParameterSpec, java.security.SecureRandom)
	 */
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
		// The spec itself is never read; only the random source is kept, and keySize stays
		// unchanged.
		this.random = random;
	}

	// The following algorithm is from the FIPS DSA spec.
	
	private BigInteger[] findParameters(BigInteger seed, int seedLength) {
		BigInteger p = null, q = null, g = null;
		// For keySize 1024: i = 1023 / 160 = 6 and r = 1023 % 160 = 63. W[0] to W[5] are then
		// added at 160-bit steps, plus the low 63 bits of W[6].
		int seedMod = seedLength * 8,
			i = (keySize - 1) / 160,
			r = (keySize - 1) % 160;
		BigInteger qPart1 = BigIntegerDigest.shaNumber(seed);
		// Adding one and wrapping mod 2^(seed bits) keeps the second hash input the same width as
		// the seed.
		BigInteger qPart2 = BigIntegerDigest.shaNumber(seed.add(ONE).mod(TWO.pow(seedMod)));
		// Setting bit 159 and bit 0 forces a large odd candidate before the primality test.
		BigInteger q0 = qPart1.xor(qPart2).or(TWO.pow(159)).or(ONE);
		
		if (q0.isProbablePrime(80) == false) {
			return null;
		}
		
		BigInteger W[] = new BigInteger[i + 1];
		BigInteger n = TWO;
		int counter = 0;
		
		while (counter < 4096) {
			for (int j = 0; j <= i; j++) {
				BigInteger bnj = BigInteger.valueOf(j);
				// Each counter hashes offsets n to n+i, and n then moves up by i+1, so no offset
				// is hashed twice.
				BigInteger n_j = n.add(bnj).mod(TWO.pow(seedMod));
				W[j] = BigIntegerDigest.shaNumber(seed.add(n_j).mod(TWO.pow(seedMod)));
			}
			
			// Sum the hash blocks into X
			BigInteger x = W[0];
			
			for (int j = 1; j < i; j++) {
				x = x.add(W[j].multiply(TWO.pow((j*160))));
			}
			
			x = x.add((W[i].mod(TWO.pow(r))).multiply(TWO.pow((i*160))));
			x = x.add(TWO.pow((keySize-1)));
			// Subtracting c-1 makes p = 1 mod 2*q0, so q0 divides p-1.
			BigInteger c = x.mod(q0.multiply(TWO));
			p = x.subtract(c.subtract(ONE));
			
			// The subtraction can push p below 2^(keySize-1); such candidates are skipped.
			if (p.compareTo(TWO.pow(keySize-1)) > -1 && p.isProbablePrime(80)) {
					break;
			}
			
			counter++;
			n = n.add(BigInteger.valueOf(i)).add(ONE);
		}
		
		if (counter >= 4096) return null;
		else {
			// This q is the cofactor (p-1)/q0 and serves only as the exponent for g; q0 is what is
			// returned as q.
			q = p.subtract(ONE);
			q = q.divide(q0);
			BigInteger h = BigInteger.valueOf(1);

			while (h.compareTo(p.subtract(ONE)) < 0) {
				// h = 1 always gives 1, so the first real candidate is h = 2.
				g = h.modPow(q, p);

				if (g.compareTo(ONE) != 0) {
					break;
				}

				h = h.add(ONE);
			}
		}
		
		return new BigInteger[] {p,q0,g,seed,BigInteger.valueOf(counter)};
	}
}
