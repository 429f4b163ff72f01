package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA signature implementation
 *
 */
public class DSASignature extends Signature { 
    public static final String ALGORITHM_NAME = "DSA";

    /**
     * Collects all data passed to update between init and sign or verify. Calling digest() in
     * computeS or computeV consumes it.
     */
    private SHAMessageDigest digest;
    private java.security.SecureRandom random;
    /**
     * Copied from the key at init. Before any init they are null, and sign or verify throws
     * NullPointerException.
     */
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private DSAPublicKey publicKey;
    private DSAPrivateKey privateKey;

  /**
   * The default constructor for a DSA signature object
   *
   */
  public DSASignature() {
    this("DSA");
  }
  
  /**
   * The constructor for a DSA signature object which uses the provided
   * algorithm name
   */
  public DSASignature(String algorithmName) {
    super(algorithmName);
    digest = new SHAMessageDigest();
    random = new java.security.SecureRandom();
  }
  
  /**
   * Engine method to retrieve a signature parameter value for 
   * the given key; no parameters are supported
   *
   * @param key The key to retrieve the parameter for
   */
  protected Object engineGetParameter(String key) {
    return null;
  }
  
  /**
   * Engine method to initialize the signature object with a private key 
   * for signing 
   *
   * @param key The private key to initialize the signing process with
   * @exception InvalidKeyException If the key type is not valid
   */
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException { 
        if (!(key instanceof DSAPrivateKey)) { 
            throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] { "DSA", "DSAPrivateKey", (key != null) ? key.getClass().getName() : "null" }));
        } 
        // The reset discards any data fed before this init.
        digest.engineReset();
        privateKey = (DSAPrivateKey) (key);
        setParams(privateKey.getParams());
    }

  /**
   * Engine method to intialize the signature object with a public key 
   * for verifying 
   *
   * @param key The public key to initialize the verification process with
   * @exception InvalidKeyException if the key type is not valid
   */
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException { 
        if (!(key instanceof DSAPublicKey)) { 
            throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] { "DSA", "DSAPublicKey", (key != null) ? key.getClass().getName() : "null" }));
        } 
        digest.engineReset();
        publicKey = (DSAPublicKey) (key);
        setParams(publicKey.getParams());
    }

  /**
   * Engine method to set the signature object's application specific 
   * parameter for a specific key; parameters are ignored
   *
   * @param key The key to set the parameter for
   * @param data The parameter value
   */
  protected void engineSetParameter(String key, Object data) {
  }
  
  /**
   * Engine method to sign the contents of the signature with 
   * the previously provided private key in the initialization of the 
   * object
   *
   * @return The signature 
   * @exception SignatureException if a valid signature cannot be produced
   */
    protected byte[] engineSign() throws SignatureException { 
        try { 
            // The order matters: k is chosen first, r = (g^k mod p) mod q, then s is computed from
            // x, k, r and the digest of all updated data.
            BigInteger k = generateK();
            BigInteger r = computeR(k);
            BigInteger s = computeS(privateKey.getX(), k, r);
            DSAAsnSignature dsaasnsignature = new DSAAsnSignature(r, s);
            byte[] encoded = ((AsnObject) dsaasnsignature).encode(2);
            return encoded;
        } catch (AsnException asnexception) { 
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, asnexception);
            throw new SignatureException(asnexception.toString());
        } 
    }

  /**
   * Engine method to update the signature object with 
   * the provided byte to be signed 
   *
   * @param b The byte to include in the signature
   */
  protected void engineUpdate(byte b) {
    digest.engineUpdate(b);
  }
  
  /**
   * Engine method to update the signature object with 
   * the provided data
   *
   * @param b    The data to include in the signature
   * @param off  The offset that the data begins at
   * @param len  The length of the data
   */
  protected void engineUpdate(byte b[], int off, int len) {
    digest.engineUpdate(b, off, len);
  }
  
  /**
   * Engine method to verify a signature with the public key 
   * previously provided during the initialization of the 
   * object
   *
   * @param sig The signature to verify
   * @return True if the signature can be verified, false if it cannot
   *
   * @exception SignatureException if the signature is an invalid ASN type
   */
    protected boolean engineVerify(byte[] sig) throws SignatureException { 
        try { 
            BigInteger y = publicKey.getY();
            DSAAsnSignature dsaasnsignature = new DSAAsnSignature();
            ((AsnObject) dsaasnsignature).decode(sig, 2);
            BigInteger r = dsaasnsignature.getR();
            BigInteger s = dsaasnsignature.getS();
            // Requires 0 < r < q and 0 < s < q before s.modInverse runs, which would throw
            // ArithmeticException for s = 0. The reset keeps this message's data out of the next
            // verification.
            if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0) {
                digest.engineReset();
                return false;
            }
            BigInteger v = computeV(y, r, s);
            return v.equals(r);
        } catch (AsnException asnexception) { 
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, asnexception);
            throw new SignatureException(asnexception.toString());
        } 
    }

  /**
   * Each try hashes 20 fresh random bytes and reduces the result mod q; a zero k is retried.
   */
  private BigInteger generateK() { 
    byte[] data = new byte[20];
    BigInteger k;
    do { 
      random.nextBytes(data);
      k = hashModQ(new BigInteger(1, data));
    } while (k.signum() <= 0 || k.compareTo(q) >= 0);
    return k;
  }

  private BigInteger hashModQ(BigInteger k) { 
    // These are the generateCandidate state words rotated left by one word, so k is derived from a
    // different starting state than x.
    BigInteger hash = DSAKeyPairGenerator.digestToBigInteger(new int[] { 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0, 0x67452301 }, BigIntegerUtils.byteArray(k));
    return hash.mod(q);
  }

  private BigInteger computeR(BigInteger k) { 
    BigInteger r1 = g;
    BigInteger r2 = r1.modPow(k, p);
    BigInteger r = r2.remainder(q);
    return r;
  }

  private BigInteger computeS(BigInteger x, BigInteger k, BigInteger r) { 
    // Computes s = k^-1 (H + x r) mod q. For example, with q 11, x 3, r 5, H 8 and k 4: k^-1 is 3,
    // (15 + 8) * 3 = 69, and 69 mod 11 = 3.
    BigInteger sdigest = new BigInteger(1, digest.digest());
    BigInteger kInverse = k.modInverse(q);
    BigInteger xr = x.multiply(r);
    BigInteger xrd = xr.add(sdigest);
    BigInteger xrdk = xrd.multiply(kInverse);
    BigInteger s = xrdk.remainder(q);
    return s;
  }

    private BigInteger computeV(BigInteger y, BigInteger r, BigInteger s) { 
        // w = s^-1, u1 = H w mod q, u2 = r w mod q, and v = (g^u1 y^u2 mod p) mod q. The signature
        // holds when v equals r.
        BigInteger w = s.modInverse(q);
        BigInteger digestToBigInteger = new BigInteger(1, digest.digest()).multiply(w).remainder(q);
        BigInteger remainder = w.multiply(r).remainder(q);
        BigInteger remainder1 = g.modPow(digestToBigInteger, p).multiply(y.modPow(remainder, p)).remainder(p).remainder(q);
        return remainder1;
    }

    private final void setParams(DSAParams dsaparams) { 
        p = dsaparams.getP();
        q = dsaparams.getQ();
        g = dsaparams.getG();
    }

    /**
     * Signs and then verifies the bytes of "abc" with fixed p, q, g, x and y, and prints whether
     * verification succeeded.
     */
    public static void main(String[] args)  {
        BigInteger p = new BigInteger("8df2a494492276aa3d25759bb06869cbeac0d83afb8d0cf7cbb8324f0d7882e5d0762fc5b7210eafc2e9adac32ab7aac49693dfbf83724c2ec0736ee31c80291", 16);
        BigInteger q = new BigInteger("c773218c737ec8ee993b4f2ded30f48edace915f", 16);
        BigInteger g = new BigInteger("626d027839ea0a13413163a55b4cb500299d5522956cefcb3bff10f399ce2c2e71cb9de5fa24babf58e5b79521925c9cc42e9f6f464b088cc572af53e6d78802", 16);
        BigInteger x = new BigInteger("2070b3223dba372fde1c0ffc7b2e3b498b260614", 16);
        BigInteger y = new BigInteger("19131871d75b1612a819f29d78d1b0d7346f7aa77bb62a859bfd6c5675da9d212d3a36ef1672ef660b8c7c255cc0ec74858fba33f44c06699630a76b030ee333", 16);
        byte[] message = "abc".getBytes();
        try { 
            DSAParameterSpec dsaparameterspec = new DSAParameterSpec(p, q, g);
            DSAPublicKeyImpl dsapublickey = new DSAPublicKeyImpl(dsaparameterspec, y);
            DSAPrivateKeyImpl dsaprivatekey = new DSAPrivateKeyImpl(dsaparameterspec, x);
            DSASignature dsasignature = new DSASignature();
            dsasignature.engineInitSign(dsaprivatekey);
            dsasignature.engineUpdate(message, 0, message.length);
            byte[] sig = dsasignature.engineSign();
            dsasignature.engineInitVerify(dsapublickey);
            dsasignature.engineUpdate(message, 0, message.length);
            System.out.println(new StringBuffer("Verification: ").append(dsasignature.engineVerify(sig)).toString());
        } catch (Exception exception) { 
            exception.printStackTrace();
            System.out.println(new StringBuffer("Exception: ").append(exception).toString());
        } 
    }

}
