/*
 * Base for "digest-with-RSA" signatures: the data to be signed or verified is hashed incrementally
 * through a MessageDigest chosen at construction. Each init method checks the key type, resets the
 * digest and stores the key, and every update goes straight into the digest. Producing and
 * checking the signature itself is left to subclasses. Key parameters are neither read nor set.
 */
package com.pribenix.security.provider;

import com.pribenix.security.SecurityUtils;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public abstract class RSASignature extends Signature {
    
    protected MessageDigest digest;
    
    protected RSAPublicKey publicKey;
    protected RSAPrivateKey privateKey;

    public RSASignature(String str) throws NoSuchAlgorithmException {        
        super(str + "with" + RSACrypt.ALGORITHM_NAME);
        // The digest name also forms the signature name, so "SHA256" gives "SHA256withRSA". The
        // MessageDigest class is loaded lazily, cached, and passed to
        // SecurityUtils.getPreferredInstance together with that name.
        digest = (MessageDigest)SecurityUtils.getPreferredInstance(cachedMessageDigest == null ? (cachedMessageDigest = loadClass("java.security.MessageDigest")) : cachedMessageDigest, str);
    }

    static Class cachedMessageDigest;

    static Class loadClass(String name) {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException x) {
        throw new java.lang.NoClassDefFoundError(x.getMessage());
      }
    }    
    
    protected Object engineGetParameter(String key) 
        throws InvalidParameterException {
        
        // No parameters are supported; every name yields null.
        return null;
    }
    
    protected void engineInitSign(PrivateKey key) 
        throws InvalidKeyException {
        
        if (!(key instanceof RSAPrivateKey)) {
            throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] {"RSA", "RSAPrivateKey", (key != null ? key.getClass().getName() : "null")}));
        }
        // Resetting drops any data hashed before this init, so the signature covers only updates
        // made after it. The public key field is left as it was.
        digest.reset();
        privateKey = (RSAPrivateKey)key;
    }
    
    protected void engineInitVerify(PublicKey key)
        throws InvalidKeyException {

        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] {"RSA", "RSAPublicKey", (key != null ? key.getClass().getName() : "null")}));
        }
        digest.reset();
        publicKey = (RSAPublicKey)key;
    }
    
    /**
     * Every parameter set here is ignored without an error.
     */
    protected void engineSetParameter(String key, Object param)
        throws InvalidParameterException {
    }
    
    protected void engineUpdate(byte b) throws SignatureException {
        digest.update(b);
    }

    protected void engineUpdate(byte[] array, int offset, int len) 
        throws SignatureException {
        
        digest.update(array, offset, len);
    }
    
}
