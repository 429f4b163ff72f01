package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * The RC2 KeyGenerator. A SecretKey of type RC2 is always created.
 *
 */

public class RC2KeyGenerator extends PKCS11CipherKeyGenerator {

    static final int[] MECHANISM_TYPE = { 256 };

    private static final PKCS11Mechanism MECHANISM =
                                new PKCS11Mechanism(256, null);

    private static final String ALGORITHM = "RC2";

    // minimum effective key size in bits for this algorithm
    private static final int MIN_KEY_SIZE_BITS;

    // default effective key size in bits for this algorithm
    private static final int DEF_KEY_SIZE_BITS = 128;

    // maximum effective key size in bits for this algorithm
    private static final int MAX_KEY_SIZE_BITS;

    // lazily resolved class of the RC2 secret key spec
    static Class rc2SecretKeySpecClass;

    static {
        // The bounds are fixed once at class load. bounds[0] becomes the minimum and bounds[1] the
        // maximum effective key size in bits, with 8 and 1024 passed in as this algorithm's
        // limits.
        int bounds[] = PKCS11KeyGenerator.getBounds(MECHANISM_TYPE[0], 8, 1024);
        MIN_KEY_SIZE_BITS = bounds[0];
        MAX_KEY_SIZE_BITS = bounds[1];

    }

    // constructor for initialization on the fly
    public RC2KeyGenerator() {
        // The key spec class is resolved on first construction and cached in the static field, so
        // later instances skip the lookup.
        super(ALGORITHM, MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, DEF_KEY_SIZE_BITS,
              rc2SecretKeySpecClass != null ? rc2SecretKeySpecClass :
                        (rc2SecretKeySpecClass = classForName
                         ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11RC2SecretKeySpec")));
    }

    // constructor
    public RC2KeyGenerator(PKCS11Session session) {
        super(ALGORITHM, session, MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS,
              DEF_KEY_SIZE_BITS, rc2SecretKeySpecClass != null ? rc2SecretKeySpecClass :
                        (rc2SecretKeySpecClass = classForName
                         ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11RC2SecretKeySpec")));
    }

    /**
     * The checked ClassNotFoundException is wrapped in an error, so the lookup can sit inside a
     * super(...) argument without a throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    //
    // RC2-specific initialization
    //

    protected PKCS11SecretKeySpec createTemplate(
                      AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        // An RC2ParameterSpec sets the key size from its effective key bits. Every other spec,
        // including null, goes to the superclass.
        if (params instanceof RC2ParameterSpec) {
            RC2ParameterSpec spec = (RC2ParameterSpec)params;
            return createTemplate(spec.getEffectiveKeyBits());
        }
        return super.createTemplate(params);
    }

}
