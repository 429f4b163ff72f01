/*
 * Exposes a DSA private key held on a PKCS#11 token through the JCE DSAPrivateKey interface. Each
 * getter reads its attribute from the wrapped token object on every call, and nothing is cached.
 * getEncoded joins the private value with the prime, subprime and base into a spec that KFDSA
 * turns into PKCS#8 bytes.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;

public class PrivateKeyDSA
    extends PKCS11PrivateKey
    implements DSAPrivateKey
{
    PrivateKeyDSA(PKCS11Object key)
    {
        super(key);
    }

    public String getAlgorithm()
    {
        return "DSA";
    }

    public byte[] getEncoded()
    {
        BigInteger x = getX();

        // A sensitive key makes getX return null, so getEncoded returns null instead of failing.
        if (x == null) return null;

        DSAParams p = getParams();

        DSAPrivateKeySpec spec = new DSAPrivateKeySpec(x, p.getP(), p.getQ(), p.getG());

        return KFDSA.spectopkcs8(spec);
    }

    public DSAParams getParams()
    {
        try {
            // P, Q and G come from the prime, subprime and base attributes, in that order.
            return new DSAParameterSpec(
                key.getBigIntegerAttributeValue(CKA_PRIME),
                key.getBigIntegerAttributeValue(CKA_SUBPRIME),
                key.getBigIntegerAttributeValue(CKA_BASE));
        }
        catch (PKCS11Exception e) {
            // The interface method cannot throw a checked exception, so the error is logged at
            // level 3 and rethrown unchecked.
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }

    public BigInteger getX()
    {
        try {
            return key.getBigIntegerAttributeValue(CKA_VALUE);
        }
        catch (PKCS11Exception e) {
            // A value the token marks sensitive is reported as null; any other token error is
            // logged and rethrown unchecked.
            if (e.getCode() == CKR_ATTRIBUTE_SENSITIVE) return null;
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }
}
