/*
 * Binds the algorithm name "MD2Hmac" to PKCS11GenericSecretKeyFactory, which does all the key
 * conversion, using either a default or a given session.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class MD2HMacSecretKeyFactory extends PKCS11GenericSecretKeyFactory
{
    private final static String ALGORITHM = "MD2Hmac";

    public MD2HMacSecretKeyFactory ()
    {
        super (ALGORITHM);
    }

    public MD2HMacSecretKeyFactory (PKCS11Session session)
    {
        super (ALGORITHM, session);
    }
}
