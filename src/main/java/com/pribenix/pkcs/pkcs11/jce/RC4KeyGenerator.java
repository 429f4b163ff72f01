package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

/**
 * The RC4 KeyGenerator. A SecretKey of type RC4 is always created.
 *
 */
public class RC4KeyGenerator extends PKCS11CipherKeyGenerator {

    static final int[] MECHANISM_TYPE = { 272 };
    private static final PKCS11Mechanism MECHANISM =
                                  new PKCS11Mechanism(272, null);
    private static final String ALGORITHM = "RC4";

    // minimum key size in bits for this algorithm
    private static final int MIN_KEY_SIZE_BITS;

    // default key size in bits for this algorithm
    private static final int DEF_KEY_SIZE_BITS = 128;

    // maximum key size in bits for this algorithm
    private static final int MAX_KEY_SIZE_BITS;

    // lazily resolved class of the RC4 secret key spec
    static Class rc4SecretKeySpecClass;

    static {
        // The bounds are fixed once at class load. bounds[0] and bounds[1] are the minimum and
        // maximum key sizes in bits, with 8 and 2048 passed in.
        int bounds[] = getBounds(MECHANISM_TYPE[0], 8, 2048);
        MIN_KEY_SIZE_BITS = bounds[0];
        MAX_KEY_SIZE_BITS = bounds[1];
    }

    // constructor for initialization on the fly
    public RC4KeyGenerator() {
        // The key spec class is resolved on first construction and cached in the static field for
        // later instances.
        super(ALGORITHM, MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, DEF_KEY_SIZE_BITS,
              rc4SecretKeySpecClass != null ? rc4SecretKeySpecClass :
                        (rc4SecretKeySpecClass = classForName
                         ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11RC4SecretKeySpec")));
    }

    // constructor
    public RC4KeyGenerator(PKCS11Session session) {
        super(ALGORITHM, session, MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS,
              DEF_KEY_SIZE_BITS, rc4SecretKeySpecClass != null ? rc4SecretKeySpecClass :
                    (rc4SecretKeySpecClass = classForName
                         ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11RC4SecretKeySpec")));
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
