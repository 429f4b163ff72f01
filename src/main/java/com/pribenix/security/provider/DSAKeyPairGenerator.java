package com.pribenix.security.provider;

import com.pribenix.security.DSADefaultDiscreteParameters;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DSA key-pair generation implementation
 *
 */
public class DSAKeyPairGenerator extends KeyPairGenerator implements java.security.interfaces.DSAKeyPairGenerator { 
    /**
     * ZERO is the bound that x must exceed. ONE builds the bit mask in generateCandidate.
     */
    private static final BigInteger ZERO = BigInteger.valueOf(0L);
    private static final BigInteger ONE = BigInteger.valueOf(1L);
    private static final int DEFAULT_KEY_SIZE = 1024;

    /**
     * A null params means fresh p, q and g are generated on the next generateKeyPair. A null
     * random is replaced there with a new SecureRandom.
     */
    private int keySize;
    private DSAParams params;
    private java.security.SecureRandom random;

    /**
     * Resolved on first parameter generation and reused afterwards.
     */
    static Class dsaParameterSpecClass;

  /**
   * The default constructor for the key-pair generator
   *
   */
  public DSAKeyPairGenerator() { this("DSA"); }

  /**
   * A constructor for a key-pair generator with the provided name
   *
   * @param keyGeneratorName The name of the key-pair generation algorithm
   *                         that will be used
   */
  protected DSAKeyPairGenerator(String keyGeneratorName) { 
    // Starts with the default 1024-bit parameters so generateKeyPair works without any initialize
    // call.
    super(keyGeneratorName);
    keySize = 1024;
    params = DSADefaultDiscreteParameters.getDefaultParameters(keySize);
  }

  /**
   * Hash a value of at most 64 bytes with a single SHA compression, starting
   * from the given state, into a large integer value
   *
   * @param digestInts The initial SHA state words
   * @param original   The original value being digested
   * @return A large integer value created from the message digest 
   */
  protected static BigInteger digestToBigInteger(int[] digestInts, byte[] original) { 
    // original must be at most 64 bytes, or arraycopy throws IndexOutOfBoundsException. Shorter
    // input is zero-filled on the right to one 64-byte block, with no SHA length padding. With
    // five state words the result is 20 bytes, read as an unsigned value of at most 160 bits.
    byte[] input = new byte[64];
    System.arraycopy(original, 0, input, 0, original.length);
    int[] ints = new int[16];
    ArrayUtils.bytesToInts(input, 0, ints, 0, ints.length);
    int[] digestToInts = SHAMessageDigest.compress(ints, digestInts);
    byte[] digestToBytes = new byte[4 * digestToInts.length];
    ArrayUtils.intsToBytes(digestToInts, 0, digestToBytes, 0, digestToInts.length);
    BigInteger digest = new BigInteger(1, digestToBytes);
    return digest;
  }
  
    static Class classForName(String className) {
        try { 
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) { 
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        } 
    }

  /**
   * Create a key-pair object from the provided DSA components
   *
   * @param params The DSA parameters of the key material
   * @param x      The private value of the DSA key material
   * @param y      The public value of the DSA key material
   * @return The new key-pair object
   */
  protected KeyPair createKeyPair(DSAParams params, BigInteger x, BigInteger y) { 
    PrivateKey privateKey = new DSAPrivateKeyImpl(params, x);
    PublicKey publicKey = new DSAPublicKeyImpl(params, y);
    KeyPair keyPair = new KeyPair(publicKey, privateKey);
    return keyPair;
  }

  /**
   * Generate a DSA key-pair
   *
   * @return A DSA key-pair
   */
    public KeyPair generateKeyPair() {
        if (random == null) { 
            random = new java.security.SecureRandom();
        }
        // params is null after initialize(keySize, true, random) or when null parameters were
        // passed in. The generated parameters are stored, so later pairs reuse them.
        if (params == null) { 
            DSADiscreteLogParameterGenerator dsadiscretelogparametergenerator = new DSADiscreteLogParameterGenerator();
            dsadiscretelogparametergenerator.engineInit(keySize, random);
            try { 
                params = (DSAParameterSpec) dsadiscretelogparametergenerator.engineGenerateParameters().getParameterSpec(DSAKeyPairGenerator.dsaParameterSpecClass != null ? DSAKeyPairGenerator.dsaParameterSpecClass : (DSAKeyPairGenerator.dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));
            } catch (InvalidParameterSpecException invalidparameterspecexception) { 
                StaticLog.write(SecurityLogFacility.getLogFacility(), 2, invalidparameterspecexception);
                throw new Error(invalidparameterspecexception.toString());
            } 
        } 
        BigInteger bigIntegerP = params.getP();
        BigInteger bigIntegerQ = params.getQ();
        BigInteger bigIntegerG = params.getG();
        BigInteger x;
        // Each try hashes a fresh 64-byte seed and reduces it mod q, giving 0 to q-1. The loop
        // retries on 0, so x always ends up in 1 to q-1.
        do { 
            byte[] seed = new byte[64];
            random.nextBytes(seed);
            x = generateCandidate(null, new BigInteger(1, seed), bigIntegerQ, (keySize - 1) % 160);
        } while (x.compareTo(ZERO) <= 0);
        // The public value is y = g^x mod p.
        BigInteger y = bigIntegerG.modPow(x, bigIntegerP);
        return createKeyPair(params, x, y);
    }

  private BigInteger generateCandidate(BigInteger addend, BigInteger addend2, BigInteger mod, int keySize) { 
    // With addend null the value to digest is addend2 unchanged. Otherwise it is (addend +
    // addend2) masked to keySize bits: for keySize 3, 5 + 6 = 11, and 11 & 7 = 3.
    BigInteger stuffToDigest = addend != null ? addend.add(addend2).and(ONE.shiftLeft(keySize).subtract(ONE)) : addend2;
    BigInteger x = digestToBigInteger(new int[] { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 }, BigIntegerUtils.byteArray(stuffToDigest)).mod(mod);
    return x;
  }

  /**
   * Initialize the key-pair generator using the provided key size and secure 
   * random generator 
   *
   * @param keySize The size of the key to generate in bits
   * @param random  The source of secure random data
   */
    public void initialize(int keySize, java.security.SecureRandom random) { 
        // Negative sizes fall back to 1024. Zero and positive sizes go to
        // DSADefaultDiscreteParameters as given, replacing any earlier params and random.
        if (keySize < 0) 
            keySize = DEFAULT_KEY_SIZE;
        this.keySize = keySize;
        params = DSADefaultDiscreteParameters.getDefaultParameters(this.keySize);
        this.random = random;
    }

  /**
   * Initialize the key-pair generator using the provided key size, parameter
   * generation option and source of secure random data
   *
   * @param keySize    The size of the key to generate in bits
   * @param randomSeed A flag indicating whether to generate new DSA parameters
   *                   instead of using the default ones
   * @param random     The source of secure random data
   */
    public void initialize(int keySize, boolean randomSeed, java.security.SecureRandom random) { 
        this.keySize = keySize;
        // true clears params so the next generateKeyPair generates new ones for keySize. This
        // overload does not check for negative sizes.
        if (randomSeed) { 
            params = null;
        } else { 
            params = DSADefaultDiscreteParameters.getDefaultParameters(this.keySize);
        } 
        this.random = random;
    }

  /**
   * Initialize the key-pair generator using the specific DSA parameters and
   * secure random generator 
   *
   * @param params The DSA parameters to initialize with
   * @param random The source of secure random data
   */
    public void initialize(DSAParams params, java.security.SecureRandom random) { 
        // The supplied params are stored as given, without validation, and keySize is reset to the
        // default.
        keySize = DEFAULT_KEY_SIZE;
        this.params = params;
        this.random = random;
    }

  /**
   * Initialize the key-pair generator using the specific DSA parameter 
   * specification and secure random generator 
   *
   * @param params The DSA parameter specification to initialize with
   * @param random The source of secure random data
   *
   * @exception InvalidAlgorithmParameterException If the parameter 
   * specification is not a DSAParameterSpec specification
   */
    public void initialize(AlgorithmParameterSpec params, java.security.SecureRandom random) throws InvalidAlgorithmParameterException { 
        // null and any non-DSAParameterSpec are rejected. DSAParameterSpec implements DSAParams,
        // so the spec is stored directly.
        if (!(params instanceof DSAParameterSpec)) { 
            throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec", new Object[] { "DSA", "DSAParamterSpec" }));
        } else { 
            keySize = DEFAULT_KEY_SIZE;
            this.params = (DSAParameterSpec) params;
            this.random = random;
            return;
        } 
    }
}
