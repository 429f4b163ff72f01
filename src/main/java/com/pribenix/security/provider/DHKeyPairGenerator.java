package com.pribenix.security.provider;

import com.pribenix.security.DHDefaultDiscreteParameters;
import com.pribenix.security.X942ParameterSpec;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 *
 * Generates Diffie-Hellman keys
 *
 */
public class DHKeyPairGenerator extends KeyPairGenerator {

    private int                        keySize = 2048;  // the bit length of the modulus
    private static final int[] bitMasks = new int[] {0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01};

    private X942ParameterSpec          params;  // optional parameters to use
    private java.security.SecureRandom random; // the random bit source

    private static final BigInteger    ONE = BigInteger.valueOf(1);
    private static final BigInteger    TWO = BigInteger.valueOf(2);
    private BigInteger                 minValue; // lower bound of the private value
    private BigInteger                 maxValue; // upper bound of the private value

    private int                        privateLength;

    /** Create a new Diffie-Hellman key pair generator */
    public DHKeyPairGenerator() {
        super("DiffieHellman");
        // The constructor already loads defaults for 2048 bits, so the null branch in
        // generateKeyPair runs only if that lookup returned null.
        params = DHDefaultDiscreteParameters.getDefaultParameters(keySize);
    }

static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

    /**
     * Generates and returns a new key pair.
     * @return  KeyPair  generated key pair with the bit length specified during creation.
     */
    @Override
	public KeyPair generateKeyPair() {
        if (params == null) {
            final DHDiscreteLogParameterGenerator gen = new DHDiscreteLogParameterGenerator();
            gen.engineInit(keySize, null);
            try {
				// The Class is cached in a static field without locking. Concurrent callers may
				// resolve it more than once but store the same value.
				params = (X942ParameterSpec) gen.engineGenerateParameters().getParameterSpec((x942ParameterSpecClass != null ? x942ParameterSpecClass : (x942ParameterSpecClass = classForName("com.pribenix.security.X942ParameterSpec"))));
            } catch (final InvalidParameterSpecException e) {
				StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
                // Wrapped in an Error because generateKeyPair cannot throw checked exceptions.
                throw new Error(e.toString());
            }
        }
        if (random == null) {
            random = new java.security.SecureRandom();
        }

        // A null maxValue marks the range as stale. Both initialize methods clear it so the range
        // is recomputed from the new parameters.
        if (maxValue == null) {
            initRange();
        }

        // privateLength rounded up to whole bytes, for example 255 bits needs 32 bytes.
        final byte []rndBytes = new byte[(privateLength+7)/8];
        BigInteger x = null;

        // Rejection sampling: draw again until x lies in [minValue, maxValue]. When l is set,
        // about half the draws fall below 2^(l-1) and are redrawn.
        for ( ;; ) {
            random.nextBytes(rndBytes);
            // This clears the excess high bits of the top byte so x has at most privateLength
            // bits. For 255 bits the mask index is (8-7)&7 = 1, giving 0x7F. For 256 bits it is
            // 8&7 = 0, giving 0xFF.
            rndBytes[0] &= bitMasks[(8 - (privateLength & 0x07)) & 0x07];
            x = new BigInteger(1, rndBytes);

            if ( x.compareTo(minValue) >= 0 && x.compareTo(maxValue) <= 0 )
                break;
        }

        final BigInteger p = ((DHParameterSpec)params).getP();
        final BigInteger y = ((DHParameterSpec)params).getG().modPow(x,p);

        final DHPrivateKeyImpl privateKey = new DHPrivateKeyImpl(params, x);
        final DHPublicKeyImpl publicKey = new DHPublicKeyImpl(params, y);

        return new KeyPair(publicKey, privateKey);
    }


    /**
     * Initializes the Diffie-Hellman key pair generator of the given modulus size.
     * <p> If <code>random</code> is <code>null</code> the default random number generator
     * is used.
     *
     * @param   keysize         the size (in bits) of the modulus
     * @param   random          the source of randomness for this key pair generator,
     *                          may be null
     */
    @Override
	public void initialize(
        int                 keysize,
        java.security.SecureRandom  random
    ) {
        keySize             = keysize;
        this.random   = random;

        // This replaces any parameters set through a spec with the defaults for the new size.
        params = DHDefaultDiscreteParameters.getDefaultParameters(keySize);
        maxValue = null;
    }

    /**
     * Initializes the key pair generator with a Diffie-Hellman public / private
     * key pair defined by the passed DHParameterSpec.
     *
     * @param params the parameters for key generation
     * @param random the random number source
     */
    @Override
	public void initialize(
        AlgorithmParameterSpec  params,
        java.security.SecureRandom      random
    )
    throws InvalidAlgorithmParameterException {
        if (params instanceof X942ParameterSpec) {
            this.params = (X942ParameterSpec)params;
        } else if (params instanceof DHParameterSpec) {
            final DHParameterSpec  dhParams = (DHParameterSpec)params;

            this.params = new X942ParameterSpec(
                    dhParams.getP(),
                    dhParams.getG(),
                    null,
                    null,
                    null,
                    -1,
					dhParams.getL());
        } else if (params instanceof DHGenParameterSpec) {
            final DHDiscreteLogParameterGenerator gen = new DHDiscreteLogParameterGenerator();
            gen.engineInit(params, random);
            try {
           		this.params = (X942ParameterSpec) gen.engineGenerateParameters().getParameterSpec((x942ParameterSpecClass != null ? x942ParameterSpecClass : (x942ParameterSpecClass = classForName("com.pribenix.security.X942ParameterSpec"))));
            } catch (final InvalidParameterSpecException e) {
				StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
                throw new Error(e.toString());
            }
        } else {
            throw new InvalidAlgorithmParameterException(
                    SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameter",
                        new Object[]{"DH", "DHParameterSpec, X942ParameterSpec, DHGenParameterSpec"}));
        }

		final int l = ((DHParameterSpec)this.params).getL();
		// l may not exceed p's bit length. For a 2048-bit p, l=2048 passes and l=2049 fails
		// because 2^2048 > p.
		if ((l > 0) && (ONE.shiftLeft(l - 1).compareTo(((DHParameterSpec)this.params).getP()) > 0)) {
			throw new InvalidAlgorithmParameterException(
					SecurityLogFacility.getMessage("Security_InvDHAlgParameter_L",
							new Object[] {new Integer(l), ((DHParameterSpec)this.params).getP()}));
		}

        this.random = random;
        maxValue = null;
    }

	private void initRange() {
		int l = ((DHParameterSpec)params).getL();
		if (l > 0) {
			// With l set, x has exactly l bits. For l=256 the range is [2^255, 2^256-1].
			maxValue = ONE.shiftLeft(l).subtract(ONE);
			minValue = ONE.shiftLeft(l - 1);
		}
		else {
			// Without l, the upper bound is q-2 when q is known, otherwise p-2. The lower bound is
			// 2^(m-1), where m is the smaller of 160 and p's bit length.
			maxValue = (params.getQ() != null ? params.getQ() : ((DHParameterSpec)params).getP()).subtract(TWO);
			int min  = Math.min(160, ((DHParameterSpec)params).getP().bitLength());
			minValue = ONE.shiftLeft(min - 1);
		}

		// Derived from the upper bound so the random draw covers the whole range.
		privateLength = maxValue.bitLength();
	}
static Class x942ParameterSpecClass;
}
