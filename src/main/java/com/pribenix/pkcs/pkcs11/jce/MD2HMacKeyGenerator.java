/*
 * Names the algorithm "MD2HMac" and fixes the key size at 16 for PKCS11HMacKeyGenerator, which
 * does all the generation work, with or without a given session.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class MD2HMacKeyGenerator extends PKCS11HMacKeyGenerator
{
    private final static String ALGORITHM = "MD2HMac";
    private final static int    KEY_SIZE  = 16;

    public MD2HMacKeyGenerator ()
    {
        super (ALGORITHM, KEY_SIZE);
    }

    public MD2HMacKeyGenerator (PKCS11Session session)
    {
        super (ALGORITHM, KEY_SIZE, session);
    }
}
