/*
 * Binds the algorithm name "MD5Hmac" to PKCS11GenericSecretKeyFactory, which does all the key
 * conversion, using either a default or a given session.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class MD5HMacSecretKeyFactory extends PKCS11GenericSecretKeyFactory
{
    private final static String ALGORITHM = "MD5Hmac";

    public MD5HMacSecretKeyFactory()
    {
        super (ALGORITHM);
    }

    public MD5HMacSecretKeyFactory (PKCS11Session session)
    {
        super (ALGORITHM, session);
    }
}
