/*
 * Maps RC5 onto PKCS11StdCipher with three mechanisms, each built at class load only if isSupp
 * reports it and otherwise left null. Parameters must arrive as an RC5ParameterSpec: processParams
 * rejects anything else and, when needsIV says the chosen mechanism needs an IV and the spec
 * carries none, returns a copy holding a random IV. engineGetBlockSize and that generated IV both
 * take their length from the spec's word size, so the block size is defined only once the
 * inherited parameters field holds an RC5ParameterSpec. getIV additionally accepts an
 * IvParameterSpec by deferring to the superclass.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 Cipher support for the PKCS11 RC5 ECB, CBC and CBC pad mechanisms.
 *
 */
public class RC5Cipher extends PKCS11StdCipher {

    static final int[] MECHANISM_TYPE = { 817,
                                          818,
                                          821 };

    static final int MECHANISM_FLAG =
                                  768;

    /**
     * Each of these fields is null when isSupp returns false and is handed to the superclass as it
     * is.
     */
    private static final PKCS11Mechanism ECB_MECHANISM = isSupp(817) ?
                                         new PKCS11Mechanism(817, null) : null;

    private static final PKCS11Mechanism CBC_MECHANISM = isSupp(818) ?
                                         new PKCS11Mechanism(818, null) : null;

    private static final PKCS11Mechanism CBC_PAD_MECHANISM = isSupp(821) ?
                                         new PKCS11Mechanism(821, null) : null;

    private static final String ALGORITHM = "RC5";


    // lazily resolved classes used in error messages
    static Class secretKeyClass;
    /**
     * Cached RC5ParameterSpec class, resolved on the first rejected spec by either getIV or
     * processParams and then shared by both.
     */
    static Class rc5ParameterSpecClass;

    // constructor for initialization on the fly
    public RC5Cipher() {
        super(ALGORITHM, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
    }

    // constructor
    public RC5Cipher(PKCS11Session session) {
        super(ALGORITHM, session, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
    }

    protected void checkKey(Key key) throws InvalidKeyException {
        if (!(key instanceof PKCS11SecretKey)) {
            throw new InvalidKeyException(PKCS11JCELogFacility.getString(
                "CP_InvalidKeyType", new Object[]{ALGORITHM, key.getClass().getName(),
                (secretKeyClass != null ? secretKeyClass : (secretKeyClass =
                             classForName("com.pribenix.pkcs.pkcs11.jce.PKCS11SecretKey"))).getName()}));
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected int engineGetBlockSize() {
        // Block size in bytes is word size in bits divided by four, i.e. two words: 32-bit words
        // give 32 >> 2 = 8 bytes, 64-bit words give 16. The parameters field must already hold an
        // RC5ParameterSpec for this cast.
        return ((RC5ParameterSpec)parameters).getWordSize() >> 2;
    }

    protected byte[] getIV(AlgorithmParameterSpec spec)
        throws InvalidAlgorithmParameterException {

        byte[] iv = null;
        // An IvParameterSpec goes to the superclass; an RC5ParameterSpec yields its own IV, or
        // null when it has none; any other spec type is refused.
        if (spec instanceof IvParameterSpec) {
            iv = super.getIV(spec);
        } else {
            if (spec instanceof RC5ParameterSpec) {
                RC5ParameterSpec p5 = (RC5ParameterSpec)spec;
                if (p5.getIV() != null) {
                    iv = p5.getIV();
                }
            } else {
                // The message names RC5ParameterSpec as the expected type, so callers see the
                // accepted class rather than the IvParameterSpec branch.
                throw new InvalidAlgorithmParameterException(
                    PKCS11JCELogFacility.getString("CP_InvalidAlgorithmParameterSpec",
                        new Object[]{ALGORITHM, spec.getClass().getName(),
                        (rc5ParameterSpecClass != null ?
                                    rc5ParameterSpecClass : (rc5ParameterSpecClass =
                                   classForName("javax.crypto.spec.RC5ParameterSpec"))).getName()}));
            }
        }
        return iv;
    }

    protected AlgorithmParameterSpec processParams(
                    PKCS11Mechanism mechanism, AlgorithmParameterSpec spec)
        throws InvalidAlgorithmParameterException {

        // Unlike getIV, this path accepts only RC5ParameterSpec; a plain IvParameterSpec is
        // refused, and a null spec is reported as "null".
        if (spec instanceof RC5ParameterSpec) {
            RC5ParameterSpec p5 = (RC5ParameterSpec)spec;

            // this generates an IV if required.
            if (needsIV(mechanism) && (p5.getIV() == null)) {
                // The IV length equals the block size from engineGetBlockSize: 32-bit words give 8
                // random bytes, 64-bit words give 16.
                byte[] iv = new byte[p5.getWordSize() >> 2];
                getRandomBytes(iv);
                // Builds a new spec that copies version, rounds and word size, so the caller's
                // spec object is left unchanged.
                spec = new RC5ParameterSpec(p5.getVersion(), p5.getRounds(),
                                            p5.getWordSize(), iv);
            }
        } else {
            throw new InvalidAlgorithmParameterException(
                PKCS11JCELogFacility.getString("CP_InvalidAlgorithmParameterSpec", new Object[]{ALGORITHM,
                    (spec != null ? spec.getClass().getName() : "null"),
                    (rc5ParameterSpecClass != null ? rc5ParameterSpecClass :
                        (rc5ParameterSpecClass = classForName
                         ("javax.crypto.spec.RC5ParameterSpec"))).getName()}));
        }
        // Returns either the caller's spec or the copy with the generated IV, which the caller
        // must use in place of the original.
        return spec;
    }
}
