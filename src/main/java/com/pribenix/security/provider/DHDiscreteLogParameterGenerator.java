/*
 * Generates X9.42 Diffie-Hellman domain parameters from a seed. It first derives a prime q from
 * SHA outputs of the seed, then a prime p of keySize bits with p - 1 a multiple of 2q, then a
 * generator g. The engineInit methods store the sizes, seed and random source in fields that
 * engineGenerateParameters reads. These fields persist, so values from an earlier init stay unless
 * they are overwritten. The result is wrapped in this provider's DiffieHellman
 * AlgorithmParameters.
 */
package com.pribenix.security.provider;

import com.pribenix.security.X942GenParameterSpec;
import com.pribenix.security.X942ParameterSpec;
import com.pribenix.security.X942ValidationParameterSpec;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;

/**
 * Generates X9.42 Diffie-Hellman parameters (p, g, q, j, seed, counter) in the
 * manner of RFC 2631 section 2.2.1.1.
 */
public class DHDiscreteLogParameterGenerator extends AlgorithmParameterGeneratorSpi {
    private static final BigInteger ONE = BigInteger.ONE;
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private int keySize = 1024;     // bits of p
    private int qSize = 160;        // bits of q
    private int l;                  // private value length, 0 if none
    private BigInteger seed;        // given seed, or null
    private java.security.SecureRandom random;

    public DHDiscreteLogParameterGenerator() {
    }

    /**
     * Only the size of p changes here. qSize keeps 160 or whatever an earlier spec set, and a seed
     * from an earlier spec is kept.
     */
    protected void engineInit(int keySize, java.security.SecureRandom random) {
        this.keySize = keySize;
        this.random = random;
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, java.security.SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (!(genParamSpec instanceof DHGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage(
                    "Security_InvalidAlgorithmParameter", new Object[] { "DH", "DHGenParameterSpec, X942GenParameterSpec" }));
        }
        keySize = ((DHGenParameterSpec) genParamSpec).getPrimeSize();
        l = ((DHGenParameterSpec) genParamSpec).getExponentSize();
        // An M of zero or below keeps the previous qSize. These subtype checks are reached only
        // after the DHGenParameterSpec check has passed.
        if (genParamSpec instanceof X942GenParameterSpec && ((X942GenParameterSpec) genParamSpec).getM() > 0) {
            qSize = ((X942GenParameterSpec) genParamSpec).getM();
        }
        if (genParamSpec instanceof X942ValidationParameterSpec) {
            seed = ((X942ValidationParameterSpec) genParamSpec).getSeed();
        }
        this.random = random;
    }

    protected AlgorithmParameters engineGenerateParameters() {
        if (random == null) {
            random = new java.security.SecureRandom();
        }
        // This is the number of bytes in a seed of qSize bits; 160 bits gives 20.
        int seedLength = (qSize + 7) / 8;
        X942ParameterSpec spec = null;
        while (spec == null) {
            BigInteger s = seed;
            if (s == null) {
                byte[] bytes = new byte[seedLength];
                random.nextBytes(bytes);
                s = new BigInteger(1, bytes);
            }
            // A given seed longer than seedLength widens the modulus used in sha, so its high
            // bytes are not cut off.
            spec = findParameters(s, Math.max(seedLength, (s.bitLength() + 7) / 8));
            // A fixed seed gives the same outcome on every pass, so failure with it ends in an
            // exception instead of looping. Random seeds simply retry.
            if (spec == null && seed != null) {
                throw new IllegalArgumentException(SecurityLogFacility.getMessage(
                        "Security_InvalidAlgorithmParameter", new Object[] { "DH", "X942ValidationParameterSpec" }));
            }
        }
        try {
            AlgorithmParameters result = AlgorithmParameters.getInstance("DiffieHellman", Pribenix.NAME);
            result.init(spec);
            return result;
        } catch (Exception ex) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
            throw new Error(ex.toString());
        }
    }

    // SHA(seed + i) of the seed taken as a seedLength-byte number
    private static BigInteger sha(BigInteger seed, int i, BigInteger modulus, int seedLength) {
        return BigIntegerDigest.shaNumber(seed.add(BigInteger.valueOf(i)).mod(modulus), seedLength);
    }

    private X942ParameterSpec findParameters(BigInteger seed, int seedLength) {
        // Each SHA output adds 160 bits. For keySize 1024, l1 = 7 blocks (1120 bits) cover p, m1 =
        // 1 covers a 160-bit q, and n1 = 1 allows 4096 tries for p.
        int m1 = (qSize + 159) / 160;
        int l1 = (keySize + 159) / 160;
        int n1 = (keySize + 1023) / 1024;
        BigInteger seedModulus = ONE.shiftLeft(seedLength * 8);

        BigInteger u = BigInteger.ZERO;
        for (int i = 0; i < m1; i++) {
            u = u.add(sha(seed, i, seedModulus, seedLength).xor(sha(seed, m1 + i, seedModulus, seedLength))
                    .shiftLeft(160 * i));
        }
        // Setting bit qSize - 1 fixes the length of q exactly, and setting bit 0 makes it odd.
        BigInteger q = u.mod(ONE.shiftLeft(qSize)).setBit(qSize - 1).setBit(0);
        if (!q.isProbablePrime(80)) {
            return null;
        }

        for (int counter = 0; counter < 4096 * n1; counter++) {
            // Each counter value uses fresh seed offsets: past the 2 * m1 values spent on q, and
            // l1 further values per earlier counter.
            BigInteger r = seed.add(BigInteger.valueOf(2 * m1 + l1 * counter));
            BigInteger v = BigInteger.ZERO;
            for (int i = 0; i < l1; i++) {
                v = v.add(sha(r, i, seedModulus, seedLength).shiftLeft(160 * i));
            }
            BigInteger x = v.mod(ONE.shiftLeft(keySize)).setBit(keySize - 1);
            // Subtracting x mod 2q and adding 1 makes p congruent to 1 mod 2q, so q divides p - 1.
            // The subtraction can drop p below keySize bits, which the length check catches.
            BigInteger p = x.subtract(x.mod(q.shiftLeft(1))).add(ONE);
            if (p.bitLength() == keySize && p.isProbablePrime(80)) {
                BigInteger j = p.subtract(ONE).divide(q);
                BigInteger g = ONE;
                // Tries h = 2, 3, ... until h^j mod p is not 1. Then g^q = h^(p-1) = 1 mod p with
                // g not 1, so g has order exactly q, since q is prime.
                for (BigInteger h = TWO; g.equals(ONE); h = h.add(ONE)) {
                    g = h.modPow(j, p);
                }
                return new X942ParameterSpec(p, g, q, j, seed, counter, l);
            }
        }
        // Returns null after 4096 * n1 counters without a prime p; the caller then picks a new
        // seed.
        return null;
    }
}
