/*
 * Adapts the generic PKCS11Cipher to a stream cipher with one fixed mechanism: both constructors
 * install it, and the overrides reject any mode, padding or parameter spec, report a block size of
 * zero and never supply or ask for an IV. checkKey accepts only PKCS11SecretKey instances; when it
 * rejects a key, the message names the expected class, which classForName resolves once and caches
 * in secretKeyClass for later failures.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

/**
 * RC4 Cipher support for the PKCS11 RC4 mechanism.
 *
 */
public class RC4Cipher extends PKCS11Cipher {

    static final int[] MECHANISM_TYPE =
                                  { 273 };

    static final int MECHANISM_FLAG =
                                  768;

    private static final PKCS11Mechanism MECHANISM =
                                  new PKCS11Mechanism(273, null);

    private static final String ALGORITHM = "RC4";


    // lazily resolved class of the PKCS11 secret key
    static Class secretKeyClass;

    // constructor for initialization on the fly
    public RC4Cipher() {
        super(ALGORITHM);
        // The mechanism field comes from PKCS11Cipher; both constructors set the same shared
        // MECHANISM, so every instance uses it whatever session it is bound to.
        mechanism = MECHANISM;
    }

    // constructor
    public RC4Cipher(PKCS11Session session) {
        super(ALGORITHM, session);
        mechanism = MECHANISM;
    }

    protected void checkKey(Key key) throws InvalidKeyException {
        if (!(key instanceof PKCS11SecretKey)) {
            // The expected class is resolved only on the first rejected key and kept in
            // secretKeyClass, so later rejections skip the Class.forName lookup.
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
            // Turns the checked exception into an Error, so a missing class reaches callers that
            // declare only InvalidKeyException or similar checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected int engineGetBlockSize() {
        return 0; // RC4 is a stream cipher w/o feedback. Block size is 0.
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // Only a null mode passes; any named mode, even one a block cipher would accept, is
        // refused.
        if (mode != null) {
            throw new NoSuchAlgorithmException(PKCS11JCELogFacility.getString("CP_InvRC4Mode", new Object[]{mode}));
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (padding != null) {
            throw new NoSuchPaddingException(PKCS11JCELogFacility.getString("CP_InvRC4Padding", new Object[]{padding}));
        }
    }

    protected AlgorithmParameterSpec processParams(
                    PKCS11Mechanism mechanism, AlgorithmParameterSpec spec)
        throws InvalidAlgorithmParameterException {

        // Any non-null spec is refused, and the message gives "null" as the only accepted value;
        // returning null means no parameters reach the mechanism.
        if (spec != null) {
            throw new InvalidAlgorithmParameterException(PKCS11JCELogFacility.getString(
                "CP_InvalidAlgorithmParameterSpec", new Object[]{ALGORITHM, spec.getClass().getName(), "null"}));
        }
        return null;
    }

    protected byte[] getIV(AlgorithmParameterSpec spec) {
        return null;
    }

    protected boolean needsIV(PKCS11Mechanism mechanism) {
        return false;
    }

}
