/*
 * Exposes triple-DES encryption on a PKCS#11 token as a JCE cipher. When the class loads, it asks
 * PKCS11Cipher.isSupp about each of its three mechanism codes (ECB, CBC and CBC with padding) and
 * builds a mechanism object only for the supported ones. It passes the three objects, with nulls
 * for the unsupported ones, to PKCS11StdCipher, with or without a session. checkKey accepts only
 * PKCS11SecretKey instances.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.InvalidKeyException;
import java.security.Key;

public class DESedeCipher extends PKCS11StdCipher
{
    // CKM_DES3_ECB, CKM_DES3_CBC, CKM_DES3_CBC_PAD
    final static int[] MECHANISM_TYPE = new int[] {
        306,
        307,
    	310
    };

    // CKF_ENCRYPT | CKF_DECRYPT
    final static int MECHANISM_FLAG = 768;

    /**
     * These objects are built once, in the static initializer; a null means the token reported
     * that code as unsupported, and the null goes to the superclass unchanged.
     */
    private final static PKCS11Mechanism ECB_MECHANISM =
        PKCS11Cipher.isSupp (MECHANISM_TYPE[0]) ?
        new PKCS11Mechanism (MECHANISM_TYPE[0], null) : null;

    private final static PKCS11Mechanism CBC_MECHANISM =
        PKCS11Cipher.isSupp (MECHANISM_TYPE[1]) ?
        new PKCS11Mechanism (MECHANISM_TYPE[1], null) : null;

    private final static PKCS11Mechanism CBC_PAD_MECHANISM =
    	PKCS11Cipher.isSupp (MECHANISM_TYPE[2]) ?
    	new PKCS11Mechanism (MECHANISM_TYPE[2], null) : null;

    private final static String ALGORITHM = "DESede";

    public DESedeCipher ()
    {
        super (ALGORITHM, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
    }

    public DESedeCipher (PKCS11Session session)
    {
        super (ALGORITHM, session, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
    }

    protected int engineGetBlockSize ()
    {
    	// Triple-DES works on 8-byte blocks, whichever mechanism is used.
    	return 0x08;
    }

    private static Class secretKeyClass;
    
    protected void checkKey (Key key) throws InvalidKeyException
    {
        // The expected class name in the message is resolved on first rejection and cached in
        // secretKeyClass, so later rejections skip the Class.forName lookup.
        if (!(key instanceof PKCS11SecretKey))
        throw new InvalidKeyException
        (PKCS11JCELogFacility.getString
         ("CP_InvalidKeyType", new Object[]
           {ALGORITHM, key.getClass ().getName (),
            (secretKeyClass != null ? secretKeyClass :
             (secretKeyClass = classForName ("com.pribenix.pkcs.pkcs11.jce.PKCS11SecretKey"))).
             getName ()}));
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can sit inside an expression in checkKey without a throws clause.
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
