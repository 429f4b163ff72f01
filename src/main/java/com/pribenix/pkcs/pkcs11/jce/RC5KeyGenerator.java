package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

/**
 * The RC5 KeyGenerator.
 * The SecretKey is of type RC5.
 *
 */
public class RC5KeyGenerator extends PKCS11CipherKeyGenerator {

    static final int[] MECHANISM_TYPE = { 816 };

    private static final PKCS11Mechanism MECHANISM =
                                  new PKCS11Mechanism(816, null);

    private static final String ALGORITHM = "RC5";

    // minimum key size in bits for this algorithm
    private static final int MIN_KEY_SIZE_BITS;

    // default key size in bits for this algorithm
    private static final int DEF_KEY_SIZE_BITS = 128;

    // maximum key size in bits for this algorithm
    private static final int MAX_KEY_SIZE_BITS;

    // lazily resolved class of the RC5 secret key spec
    static Class rc5SecretKeySpecClass;

    static {
        // The bounds are fixed once at class load, with 0 and 2040 passed in (2040 bits is 255
        // bytes). bounds[0] and bounds[1] are the minimum and maximum.
        int bounds[] = getBounds(MECHANISM_TYPE[0], 0, 2040);
        MIN_KEY_SIZE_BITS = bounds[0];
        MAX_KEY_SIZE_BITS = bounds[1];
    }

    // constructor for initialization on the fly
    public RC5KeyGenerator() {
        // The key spec class is resolved on first construction and cached in the static field for
        // later instances.
        super(ALGORITHM, MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, DEF_KEY_SIZE_BITS,
              rc5SecretKeySpecClass != null ? rc5SecretKeySpecClass :
                        (rc5SecretKeySpecClass = classForName
                         ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11RC5SecretKeySpec")));
    }

    // constructor
    public RC5KeyGenerator(PKCS11Session session) {
        super(ALGORITHM, session, MECHANISM, MIN_KEY_SIZE_BITS,
              MAX_KEY_SIZE_BITS, DEF_KEY_SIZE_BITS, rc5SecretKeySpecClass != null ? rc5SecretKeySpecClass :
                    (rc5SecretKeySpecClass = classForName
                         ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11RC5SecretKeySpec")));
    }

    /**
     * The checked exception is wrapped in an error so the lookup can sit inside a super(...)
     * argument.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
