/*
 * Generates IDEA keys on the token through PKCS11CipherKeyGenerator, with one fixed mechanism and
 * a single 128-bit size, which is passed for all three size arguments. The key-spec class is
 * loaded by name the first time either constructor runs, and cached in a static field for later
 * instances.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class IDEAKeyGenerator extends PKCS11CipherKeyGenerator
{
    // CKM_IDEA_KEY_GEN
    final static int[] MECHANISM_TYPE = new int[] {
        832,
    };

    /**
     * Built without any support probe, unlike the DESede generator's mechanisms.
     */
    private final static PKCS11Mechanism MECHANISM = new PKCS11Mechanism (MECHANISM_TYPE[0], null);
    private final static String ALGORITHM = "IDEA";
    private final static int KEY_SIZE_BITS = 128;

    /**
     * Filled on first construction; a missing class surfaces as NoClassDefFoundError from the
     * constructor.
     */
    private static Class ideaSecretKeySpecClass;
    
    public IDEAKeyGenerator ()
    {
        super (ALGORITHM, MECHANISM, KEY_SIZE_BITS, KEY_SIZE_BITS, KEY_SIZE_BITS,
                    (ideaSecretKeySpecClass != null ? ideaSecretKeySpecClass :
                    (ideaSecretKeySpecClass = classForName
                    ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11IDEASecretKeySpec"))));
    }

    public IDEAKeyGenerator (PKCS11Session session)
    {
        super (ALGORITHM, session, MECHANISM, KEY_SIZE_BITS, KEY_SIZE_BITS, KEY_SIZE_BITS,
                    (ideaSecretKeySpecClass != null ? ideaSecretKeySpecClass :
                    (ideaSecretKeySpecClass = classForName
                    ("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11IDEASecretKeySpec"))));
    }

    /**
     * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so it can appear
     * inside a super(...) argument.
     */
    static Class classForName (String className)
    {
        try
        {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }
}
