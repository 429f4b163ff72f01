/*
 * Exposes a DSA public key held on a PKCS#11 token through the JCE DSAPublicKey interface. The
 * value and the domain parameters are read from token attributes on each call. getEncoded joins
 * them into a DSAPublicKeySpec that KFDSA encodes in X.509 form.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

public class PublicKeyDSA
    extends PKCS11PublicKey
    implements DSAPublicKey
{
    PublicKeyDSA(PKCS11Object key)
    {
        super(key);
    }

    public String getAlgorithm()
    {
        return "DSA";
    }

    public byte[] getEncoded()
    {
        // There is no null path here: a failed attribute read throws a RuntimeException from getY
        // or getParams.
        BigInteger y = getY();
        DSAParams p = getParams();

        DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p.getP(), p.getQ(), p.getG());
        return KFDSA.spectox509(spec);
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
            // A token error is logged at level 3 and rethrown unchecked, because the interface
            // method has no throws clause.
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }

    public BigInteger getY()
    {
        try {
            // For a public key, the value attribute holds the public value y.
            return key.getBigIntegerAttributeValue(CKA_VALUE);
        }
        catch (PKCS11Exception e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }
}
