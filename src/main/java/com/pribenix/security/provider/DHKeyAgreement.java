package com.pribenix.security.provider;

import com.pribenix.security.X942ParameterSpec;
import com.pribenix.utils.BigIntegerUtils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Implements Diffie-Hellman key agreement
 *
 */
public class DHKeyAgreement extends KeyAgreementSpi {

    /** Algorithm name */
    public static final String  ALGORITHM_NAME      = "DiffieHellman";

    private java.security.SecureRandom  random = null;  // random bit generator

    private DHParameterSpec     params      = null;     // optional params

    private BigInteger          p           = null;     // discrete field characteristic
    private BigInteger          g           = null;     // base generator
    private BigInteger          x           = null;
    private BigInteger          sharedSecret= null;
    private boolean             done;

    /**
     * Executes the next phase of the key agreement protocol.
     * @param   key     the key to use for this phase
     * @param   lastPhase   <code>true</code> if the previous key is the last one
     * @return  an intermediate key to send to the other party
     * @exception   IllegalStateException   if called at the wrong time
     * @exception   InvalidKeyException     if the key passed by the other party
     *                                      is inappropriate for this phase.
     */
    @Override
	public Key engineDoPhase(
        Key     key,
        boolean lastPhase
    )   throws IllegalStateException, InvalidKeyException {
        // x is set only by setKey, so a phase before a successful init fails here. Every init
        // starts with reset(), which clears x again.
        if (x == null)
            throw new IllegalStateException(SecurityLogFacility.getMessage("Security_DH_IllegalState"));

        if (done)
            throw new IllegalStateException(SecurityLogFacility.getMessage("Security_DH_StateDone"));

        if (!(key instanceof DHPublicKey))
            throw new InvalidKeyException(
                SecurityLogFacility.getMessage("Security_InvalidKey",
                    new Object[]{"DH", "DHPublicKey",
                        (key == null) ? "null" : key.getClass().getName()}));

        BigInteger y = ((DHPublicKey)key).getY();
        // The peer value must lie in [2, p-2]. This excludes 0, 1 and p-1, which would force the
        // result to 0, 1 or p-1 whatever x is.
        if (!isValidPublicValue(y))
            throw new InvalidKeyException(
                SecurityLogFacility.getMessage("Security_InvalidKey",
                    new Object[]{"DH", "DHPublicKey", key.getClass().getName()}));

        // The result is y^x mod p, for example p=23, x=6, y=5 gives 8. Each phase overwrites it,
        // so only the last phase's value is kept. It is also returned as a public key so it can be
        // passed on to another party.
        sharedSecret = y.modPow(x,p);
        // Once a phase is marked last, further phases throw until the object is re-initialised.
        done = lastPhase;
        return new DHPublicKeyImpl(params, sharedSecret);
    }

    /**
     * Generates the shared secret and returns it in a new buffer.
     *
     * @return  A byte array containing the shared secret.
     * @exception   IllegalStateException   if called before all key agreement
     *                                      phases are done
     */
    @Override
	public byte[] engineGenerateSecret()
        throws IllegalStateException {
        if (!done)
            throw new IllegalStateException(SecurityLogFacility.getMessage("Security_Invalid_DH_StateNotDone"));

        // The second argument is the byte length of p's encoding. This ties the output size to the
        // modulus rather than to the secret's value, which can have leading zero bytes.
        return BigIntegerUtils.byteArray(sharedSecret, BigIntegerUtils.byteArray(p).length);
    }

    /**
     * Creates the shared secret and returns it as a <code>SecretKey</code>
     * object.
     *
     * @param  algorithm   specifies the algorithm to assiciate the shared secret
     * @return  A <code>SecretKey</code> object.
     * @exception   IllegalStateException   if called before all key agreement
     *                                      phases are done.
     * @exception   NoSuchAlgorithmException   if algorithm is unrecognized
     * @exception   InvalidKeyException         if algorithm cannot be assoc.
     */
    @Override
	public SecretKey engineGenerateSecret(
        String  algorithm
    )   throws  IllegalStateException, NoSuchAlgorithmException,
                InvalidKeyException {
        // The raw agreement bytes become the key material as they are. No key derivation is
        // applied here.
        return new SecretKeySpec(engineGenerateSecret(), algorithm);
    }

    /**
     * Creates the shared secret, and places it into the buffer
     * <code>sharedSecret</code>, beginning at <code>offset</code>.
     *
     * @param  sharedSecret     the buffer for the shared secret.
     * @param  offset           the offset in sharedSecret where the shared
     *                          secret will be stored.
     * @return  the number of bytes placed into <code>sharedSecrete</code>.
     * @exception   IllegalStateException    if called before all key agreement
     *                                       phases are done
     * @exception   ShortBufferException     if the given output buffer is too small
     *                                       to hold the secret
     */
    @Override
	public int engineGenerateSecret(
        byte[]  sharedSecret,
        int     offset
    )   throws  IllegalStateException, ShortBufferException {
        // The secret is computed first, so an unfinished agreement throws IllegalStateException
        // before the buffer size is checked.
        byte[] secret = engineGenerateSecret();
        if ((secret.length + offset) > sharedSecret.length)
            throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));

        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
        return secret.length;
    }

    /**
     * Initializes this key agreement.
     *
     * @param   key     the party's private information.  For example, in the case
     *                 of the Diffie-Hellman key agreement, this would be the party's
     *                 own Diffie-Hellman private key.
     *
     * @param   random  the source of randomness
     *
     * @exception   InvalidKeyException     if the key is inappropriate for this key
     *                                      agreement, for example if its algorithm is unknown.
     */
    @Override
	public void engineInit(
        Key                 key,
        java.security.SecureRandom  random
    )   throws InvalidKeyException {
        // Reset first so no secret, done flag or parameters from an earlier agreement survive into
        // this one.
        reset();
        this.random = random;
        setKey(key);
    }

    /**
     * Initializes this key agreement with the given parameters.
     * The given <code>random</code> is the source of randomness.
     */
    @Override
	public void engineInit(
        Key                         key,
        AlgorithmParameterSpec      params,
        java.security.SecureRandom          random
    )   throws InvalidAlgorithmParameterException, InvalidKeyException {
        // params are cleared before the spec is checked, so a rejected spec leaves the object
        // uninitialised. Later phases then fail on the x check.
        reset();

        if (!(params instanceof DHParameterSpec))
            throw new InvalidAlgorithmParameterException(
                SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec",
                    new Object[]{"DH", "DHParameterSpec"}));

        // This must run before setKey, which takes the key's own parameters only when params is
        // null. An explicit spec therefore overrides the key's parameters.
        this.params = (DHParameterSpec)params;
        setKey(key);
        this.random = random;
    }

    /**
     * Sets the key, extracting the values of parameters p and g
     *
     * @exception   InvalidKeyException     if not an instance of
     *                                      DHPrivateKey
     */
    private void setKey(
        Key         key
    )   throws InvalidKeyException {
        if (!(key instanceof DHPrivateKey))
            throw new InvalidKeyException(
                SecurityLogFacility.getMessage("Security_InvalidKey",
                    new Object[]{"DH", "DHPrivateKey",
                        (key == null) ? "null" : key.getClass().getName()}));

        DHPrivateKey privKey = (DHPrivateKey)key;
        // After reset this is null unless a spec was passed, so the key's parameters are used.
        if (params == null) params = privKey.getParams();
        x = privKey.getX();
        p = params.getP();
        g = params.getG();
    }

    private boolean isValidPublicValue(BigInteger y) {
        BigInteger two = BigInteger.valueOf(2);
        if (y == null || y.compareTo(two) < 0 || y.compareTo(p.subtract(two)) > 0)
            return false;
        if (params instanceof X942ParameterSpec) {
            BigInteger q = ((X942ParameterSpec)params).getQ();
            // With X9.42 parameters carrying q, y must also satisfy y^q mod p == 1, which keeps it
            // in the order-q subgroup. When q is null, only the range check applies.
            if (q != null && !y.modPow(q, p).equals(BigInteger.ONE))
                return false;
        }
        return true;
    }

    private void reset() {
        random                     = null;
        params                     = null;
        p           = null;
        g           = null;
        x           = null;
        sharedSecret = null;
        done         = false;
    }
}
