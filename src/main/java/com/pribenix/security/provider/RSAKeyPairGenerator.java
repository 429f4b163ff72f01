package com.pribenix.security.provider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * An implementation of the <code>KeyPairGenerator</code> interface for
 * RSA key.<P>
 * 
 * See JDK documentation for details and specs. <p>
 * 
 *
 */
public class RSAKeyPairGenerator extends KeyPairGenerator {

    private BigInteger publicExponent;
    protected int keySize;
    protected java.security.SecureRandom random;
    /**
     * Certainty for BigInteger's prime constructor: each candidate is composite with probability
     * at most 2^-80.
     */
    private static final int CERTAINTY = 80;
    
    private static final BigInteger DEFAULT_PUBLIC_EXPONENT = BigInteger.valueOf(65537);
    
    private static final BigInteger ONE = BigInteger.valueOf(1);

    /**
     * Default key size. (2048 bits)
     */
    private static final int DEFAULT_KEY_SIZE = 2048;

    /**
     * Constructs an RSAKeyPairGenerator object with default key size 2048
     * bits and default public exponent 65537.
     */
    public RSAKeyPairGenerator() {

        super("RSA");
        // A key size of 0 and null arguments make initialize fall back to 2048 bits, exponent
        // 65537 and a new SecureRandom.
        initialize(0, null, null);
    }

    /**
     * Generates a RSA key pair. This function may be expensive to
     * execute because the method tries to generate appropriate
     * prime numbers.
     * @return a newly generated <code>KeyPair</code> object.
     */
    public KeyPair generateKeyPair() {

        BigInteger p;
        BigInteger q;
        BigInteger n;

        BigInteger phin;
        BigInteger d;
        BigInteger dP;
        BigInteger dQ;
        BigInteger qInv;

        // For odd sizes q gets the extra bit; for example, 2049 gives pLen 1024 and qLen 1025.
        int pLen = (keySize / 2);
        int qLen = (keySize - pLen);

        while (true) {
            try {
                // this loop will throw an ArithmeticException when a
                // non-invertible number has been found
                while (true) {
                    do {
                        p = new BigInteger(pLen, CERTAINTY, random);
                        q = new BigInteger(qLen, CERTAINTY, random);
                        n = p.multiply(q);
                    } while (p.compareTo(q) == 0 || n.bitLength() != keySize);
                    
                    phin = p.subtract(ONE).multiply(q.subtract(ONE));
                    // modInverse throws ArithmeticException when e shares a factor with
                    // (p-1)(q-1). The catch below then starts over with fresh primes.
                    d = publicExponent.modInverse(phin);
                    break;
                }
                break;
            } catch (ArithmeticException ai) {
            	// We get here if our numbers were not relatively prime (invertible) so just
            	// start all over.
            }
        }
        
        // These are the CRT values q^-1 mod p, d mod (p-1) and d mod (q-1). They are passed to the
        // private key together with p and q.
        qInv = q.modInverse(p);
        dP = d.mod(p.subtract(ONE));
        dQ = d.mod(q.subtract(ONE));
            
        RSAPublicKeyImpl pub = new RSAPublicKeyImpl(n, publicExponent);
        RSAPrivateCrtKeyImpl priv = new RSAPrivateCrtKeyImpl(n, d, publicExponent, p, q, dP, dQ, qInv);
        return new KeyPair(pub, priv);
    }

    public void initialize() {

        initialize(DEFAULT_KEY_SIZE, DEFAULT_PUBLIC_EXPONENT, new java.security.SecureRandom());
    }

    /**
     * Initializes with the given key size, public exponent and random
     * source; null or too small values are replaced by the defaults.
     */
    public void initialize(int keySize, BigInteger publicExponent,
                            java.security.SecureRandom random) {

        if (publicExponent == null) {
            publicExponent = DEFAULT_PUBLIC_EXPONENT;
            }
    
        this.publicExponent = publicExponent;
        // Sizes below 2 mean the default; larger values are used as given, with no minimum.
        this.keySize = keySize < 2 ? DEFAULT_KEY_SIZE : keySize;
        this.random = random == null ? new java.security.SecureRandom() : random;
    }

    /**
     * Initializes the key pair generator with a given key
     * size and the default public exponent.
     */
    public void initialize(int keySize, java.security.SecureRandom random) {

            initialize(keySize, DEFAULT_PUBLIC_EXPONENT, random);
    }

    /**
     * Initializes the key pair generator with the given parameter
     */
    public void initialize(AlgorithmParameterSpec specParams,
                            java.security.SecureRandom random)
        throws InvalidAlgorithmParameterException {
        
        // Only RSAKeyGenParameterSpec is accepted. Its key size and exponent go through the same
        // defaulting as above.
        if (specParams != null && !(specParams instanceof RSAKeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException();
        }
        
        RSAKeyGenParameterSpec rsaparams = (RSAKeyGenParameterSpec)specParams;
        initialize(rsaparams.getKeysize(), rsaparams.getPublicExponent(), random);
    }
}
