/*
 * Computes triple-DES MACs on the token through PKCS11Mac, using a fixed mechanism and a MAC
 * length of 4. Unlike the cipher classes, it does not probe for mechanism support. checkKey
 * rejects anything that is not a PKCS11SecretKey, and its message names the expected class, which
 * is looked up once and cached.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.InvalidKeyException;
import java.security.Key;

public class DESedeMac extends PKCS11Mac
{
    // CKM_DES3_MAC
    final static int[] MECHANISM_TYPE = new int[] {
        308,
    };

    // CKF_SIGN
    final static int MECHANISM_FLAG = 2048;

    /**
     * Built unconditionally at class load; if the token lacks this mechanism, that shows up only
     * when the superclass uses it.
     */
    private final static PKCS11Mechanism MECHANISM = new PKCS11Mechanism (MECHANISM_TYPE[0], null);
    private final static String ALGORITHM  = "DESedeMac";
    private final static int    MAC_LEN    = 4;

    public DESedeMac ()
    {
    	super (ALGORITHM, MECHANISM, MAC_LEN);
    }

    public DESedeMac (PKCS11Session session)
    {
        // PKCS11Mac takes the session as its last argument, unlike PKCS11StdCipher, which takes it
        // second.
        super (ALGORITHM, MECHANISM, MAC_LEN, session);
    }

    private static Class secretKeyClass;
    
    protected void checkKey (Key key) throws InvalidKeyException
    {
        // Uses the HM_ message key rather than the cipher's CP_ key, and caches the expected class
        // name after the first rejection.
        if (!(key instanceof PKCS11SecretKey))
        throw new InvalidKeyException
        (PKCS11JCELogFacility.getString
         ("HM_InvalidKeyType", new Object[]
           {ALGORITHM, key.getClass ().getName (),
            (secretKeyClass != null ? secretKeyClass :
             (secretKeyClass = classForName ("com.pribenix.pkcs.pkcs11.jce.PKCS11SecretKey"))).
             getName ()}));
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so it can be called
     * inside checkKey's expression.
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
