/*
 * Exposes an EC private key held on a PKCS#11 token, with all conversion done by KFEC. getEncoded
 * asks KFEC for a PKCS8EncodedKeySpec. getExp and getParams share one ECPrivateKeySpec that
 * getSpec builds on first use and keeps in the spec field. The spec Class objects are resolved by
 * name once and kept in static fields.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.security.interfaces.ECParams;
import javax.security.interfaces.ECPrivateKey;
import javax.security.spec.ECKeySpec;
import javax.security.spec.ECPrivateKeySpec;

public class PrivateKeyEC
    extends PKCS11PrivateKey
    implements ECPrivateKey
{
    /**
     * Filled by the first getSpec call and then reused; it is never rebuilt, even if the token
     * object changes.
     */
    private ECPrivateKeySpec spec = null;
    
    PrivateKeyEC(PKCS11Object key)
    {
        super(key);
    }

    /**
     * Filled on first use through classForName and reused after that.
     */
    static Class ecPrivateKeySpecClass;
    static Class pkcs8EncodedKeySpecClass;

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so callers do not have to handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public String getAlgorithm()
    {
        return "EC";
    }

    public byte[] getEncoded()
    {
        try {
            KFEC kf = new KFEC();
            // The assignment inside the conditional caches the Class for later calls.
            PKCS8EncodedKeySpec p8enc = (PKCS8EncodedKeySpec) kf.engineGetKeySpec(this,
                (pkcs8EncodedKeySpecClass != null)? pkcs8EncodedKeySpecClass :
                (pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec")));
            return p8enc.getEncoded();
        }
        catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            // A conversion failure is logged and yields null rather than an exception.
            return null;
        }
    }

    public byte[] getExp()
    {
        this.getSpec();
        // getSpec either fills spec or throws, so spec is non-null here.
        return spec.getExp();
    }

    public ECParams getParams()
    {
        this.getSpec();
        // The parameters are read through the ECKeySpec type.
        return ((ECKeySpec)spec).getParams();
    }

    private void getSpec()
    {
        // Only the first call asks KFEC; later calls reuse the cached spec.
        if (spec != null) return;

        try {
            KFEC kf = new KFEC();
            spec = (ECPrivateKeySpec) kf.engineGetKeySpec(this, (ecPrivateKeySpecClass != null)?
                ecPrivateKeySpecClass :
                (ecPrivateKeySpecClass = classForName("javax.security.spec.ECPrivateKeySpec")));
        }
        catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            // The key interface getters cannot throw checked exceptions, so failure is rethrown
            // unchecked.
            throw new RuntimeException(e.toString());
        }
    }

}
