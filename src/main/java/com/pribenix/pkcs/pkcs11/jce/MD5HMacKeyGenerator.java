/*
 * Names the algorithm "MD5HMac" and fixes the key size at 16 for PKCS11HMacKeyGenerator, which
 * generates keys with or without a given session.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class MD5HMacKeyGenerator extends PKCS11HMacKeyGenerator
{
    private final static String ALGORITHM = "MD5HMac";
    private final static int    KEY_SIZE  = 16;

    public MD5HMacKeyGenerator ()
    {
        super (ALGORITHM, KEY_SIZE);
    }

    public MD5HMacKeyGenerator (PKCS11Session session)
    {
        super (ALGORITHM, KEY_SIZE, session);
    }
}
