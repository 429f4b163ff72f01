/*
 * Exposes an EC public key held on a PKCS#11 token, with all conversion done by KFEC. getEncoded
 * asks KFEC for an X509EncodedKeySpec. getParams, getX and getY share one ECPublicKeySpec that
 * getSpec builds on first use and keeps in the spec field. The spec Class objects are resolved by
 * name once and kept in static fields.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.security.interfaces.ECParams;
import javax.security.interfaces.ECPublicKey;
import javax.security.spec.ECKeySpec;
import javax.security.spec.ECPublicKeySpec;

public class PublicKeyEC
    extends PKCS11PublicKey
    implements ECPublicKey
{
    /**
     * Filled by the first getSpec call and reused by every later getter; it is never rebuilt.
     */
    private ECPublicKeySpec spec = null;
    
    PublicKeyEC(PKCS11Object key)
    {
        super(key);
    }

    /**
     * Filled on first use through classForName and reused after that.
     */
    static Class ecPublicKeySpecClass;
    static Class x509EncodedKeySpecClass;

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so callers need no checked-exception handling.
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
            // The conditional assignment caches the Class for later calls.
            X509EncodedKeySpec x509enc = (X509EncodedKeySpec) kf.engineGetKeySpec(this,
                (x509EncodedKeySpecClass != null)? x509EncodedKeySpecClass :
                (x509EncodedKeySpecClass = classForName("java.security.spec.X509EncodedKeySpec")));
            return x509enc.getEncoded();
        }
        catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            // A conversion failure is logged at level 3 and getEncoded returns null.
            return null;
        }
    }

    public ECParams getParams()
    {
        this.getSpec();
        // The parameters are read through the ECKeySpec type.
        return ((ECKeySpec)spec).getParams();
    }

    private void getSpec()
    {
        // Only the first call asks KFEC; later calls use the cached spec.
        if (spec != null) return;

        try {
            KFEC kf = new KFEC();
            spec = (ECPublicKeySpec) kf.engineGetKeySpec(this,
                (ecPublicKeySpecClass != null)? ecPublicKeySpecClass :
                (ecPublicKeySpecClass = classForName("javax.security.spec.ECPublicKeySpec")));
        }
        catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            // The getters cannot throw checked exceptions, so failure is rethrown unchecked.
            throw new RuntimeException(e.toString());
        }
    }

    public byte[] getX()
    {
        this.getSpec();
        // getSpec has either filled spec or thrown, so spec is non-null here.
        return spec.getX();
    }

    public byte[] getY()
    {
        this.getSpec();
        return spec.getY();
    }
}
