/*
 * Converts between RSA key objects and key specifications for the JCA KeyFactory service.
 * Generation methods accept either a component spec or an encoded spec, build this provider's
 * RSAPublicKeyImpl or RSAPrivateCrtKeyImpl, and turn parse failures into InvalidKeySpecException
 * after logging them. engineGetKeySpec goes the other way, choosing an output spec from the key's
 * interface and the requested class. engineTranslateKey copies the components of any CRT private
 * or public RSA key into this provider's own key classes. The five Class constants are resolved
 * once, when the class is initialized, and are used only for isAssignableFrom checks.
 */
package com.pribenix.security.provider;

import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Implementation of JDK KeyFactory API for RSA key classes. <P>
 * 
 * See JDK documentation for details and specs. <p>
 * 
 **/
public class RSAKeyFactory extends KeyFactorySpi {

    /**
     * Static initializers run in textual order, so each of these constants sees its cache field
     * still null, calls loadClass and stores the result there as a side effect. The cache fields
     * below have no initializers, so the values written here are not overwritten when their
     * declarations are reached.
     */
    private static final Class rsaPublicKeySpecClass = RSAKeyFactory.cachedRSAPublicKeySpec == null ? RSAKeyFactory.cachedRSAPublicKeySpec = loadClass("java.security.spec.RSAPublicKeySpec") : RSAKeyFactory.cachedRSAPublicKeySpec;

    private static final Class rsaPrivateKeySpecClass = RSAKeyFactory.cachedRSAPrivateKeySpec == null ? RSAKeyFactory.cachedRSAPrivateKeySpec = loadClass("java.security.spec.RSAPrivateKeySpec") : RSAKeyFactory.cachedRSAPrivateKeySpec;

    private static final Class rsaPrivateCrtKeySpecClass = RSAKeyFactory.cachedRSAPrivateCrtKeySpec == null ? RSAKeyFactory.cachedRSAPrivateCrtKeySpec = loadClass("java.security.spec.RSAPrivateCrtKeySpec") : RSAKeyFactory.cachedRSAPrivateCrtKeySpec;

    private static final Class x509KeySpecClass = RSAKeyFactory.cachedX509EncodedKeySpec == null ? RSAKeyFactory.cachedX509EncodedKeySpec = loadClass("java.security.spec.X509EncodedKeySpec") : RSAKeyFactory.cachedX509EncodedKeySpec;

    private static final Class pkcs8KeySpecClass = RSAKeyFactory.cachedPKCS8EncodedKeySpec == null ? RSAKeyFactory.cachedPKCS8EncodedKeySpec = loadClass("java.security.spec.PKCS8EncodedKeySpec") : RSAKeyFactory.cachedPKCS8EncodedKeySpec;

    static Class cachedRSAPublicKeySpec;
    static Class cachedRSAPrivateKeySpec;
    static Class cachedRSAPrivateCrtKeySpec;
    static Class cachedX509EncodedKeySpec;
    static Class cachedPKCS8EncodedKeySpec;

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, so a
     * failure during static initialization surfaces as an Error carrying the original message.
     */
    static Class loadClass(String name) {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException x) {
        throw new java.lang.NoClassDefFoundError(x.getMessage());
      }
    }

    /**
     * Generates a new RSA private key object from the specified
     * key specification.
     * @param keySpec key specification
     * @return a newly created private key object
     * @exception InvalidKeySpecException
     */
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // Only the CRT spec is accepted as a component spec; a plain RSAPrivateKeySpec fails this
        // test and the PKCS8 test, so it ends in the exception at the bottom.
        if (keySpec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec ksp = (RSAPrivateCrtKeySpec) keySpec;
            // RSAPrivateCrtKeyImpl takes the private exponent before the public one, the same
            // order the key pair generator uses, which is the reverse of the spec's constructor
            // order.
            return new RSAPrivateCrtKeyImpl(ksp.getModulus(),
                                             ksp.getPrivateExponent(),
                                             ksp.getPublicExponent(),
                                             ksp.getPrimeP(),
                                             ksp.getPrimeQ(),
                                             ksp.getPrimeExponentP(),
                                             ksp.getPrimeExponentQ(),
                                             ksp.getCrtCoefficient());
        }
        // The try covers only the encoded-key parse; an IOException from it is logged at level 2
        // and rethrown as InvalidKeySpecException carrying the exception's text.
        try {
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                return new RSAPrivateCrtKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
            }
        } catch (IOException x) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, x);
            throw new InvalidKeySpecException(x.toString());
        }

        // Reached for a null spec or any spec type other than the two handled above; the message
        // names the accepted spec types.
        throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] {"RSA", "RSAPrivateCrtKeySpec, PKCS8EncodedKeySpec"}));
    }

    /**
     * Generates a new <code>RSAPublicKey</code> object from the specified
     * key specification
     * @param keySpec key specification
     * @return a newly created <code>RSAPublicKey</code> object
     * @exception InvalidKeySpecException
     */
    public PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException {

        // A null or unrecognized spec passes both tests and reaches the exception at the end.
        if (keySpec instanceof RSAPublicKeySpec) {
            RSAPublicKeySpec ksp = (RSAPublicKeySpec) keySpec;
            return new RSAPublicKeyImpl(ksp.getModulus(), ksp.getPublicExponent());
        }
        
        try {
            if (keySpec instanceof X509EncodedKeySpec) {
                // Parsing of the X.509 encoding is done by the RSAPublicKeyImpl constructor; its
                // IOException is handled the same way as in engineGeneratePrivate.
                return new RSAPublicKeyImpl(((X509EncodedKeySpec)keySpec).getEncoded());
            }
        } catch (IOException x) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, x);
            throw new InvalidKeySpecException(x.toString());
        }

        throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] {"RSA", "RSAPublicKeySpec, X509EncodedKeySpec"}));
    }


    /**
     * Returns a specification (key material) of the given key
     * object.
     * @param key the key
     * @param keySpecClass the requested type of specification
     * for the key
     * @return a specification of the key
     * @exception InvalidKeySpecException
     */
    public KeySpec engineGetKeySpec(Key key, Class keySpecClass)
        throws InvalidKeySpecException {

        // A CRT key is tried here first; if the requested class matches neither branch, control
        // falls through to the RSAPrivateKey test below, because every CRT key is also an
        // RSAPrivateKey. For example, asking for RSAPrivateKeySpec fails the CRT test, since that
        // class is a superclass of RSAPrivateCrtKeySpec, and is answered by the next block.
        if (key instanceof RSAPrivateCrtKey) {
            if (rsaPrivateCrtKeySpecClass.isAssignableFrom(keySpecClass)) {
                RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
                return new RSAPrivateCrtKeySpec(k.getModulus(),
                                                k.getPublicExponent(),
                                                k.getPrivateExponent(),
                                                k.getPrimeP(),
                                                k.getPrimeQ(),
                                                k.getPrimeExponentP(),
                                                k.getPrimeExponentQ(),
                                                k.getCrtCoefficient());
            } else if (pkcs8KeySpecClass.isAssignableFrom(keySpecClass)) {
                // An encoded spec is returned only when the key reports the PKCS#8 format; any
                // other format is rejected, not converted.
                if (key.getFormat().equals("PKCS#8")) {
                    return new PKCS8EncodedKeySpec(((RSAPrivateKey)key).getEncoded());
                } else {
                    throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeyFormat", new Object[] { "RSA", key.getFormat(), "PKCS8EncodedKeySpec"}));
                }
            }
        }

        // For a non-CRT private key, only RSAPrivateKeySpec or a subclass is accepted; a request
        // for PKCS8EncodedKeySpec is rejected here.
        if (key instanceof RSAPrivateKey) {
            if (rsaPrivateKeySpecClass.isAssignableFrom(keySpecClass)) {
                RSAPrivateKey k = (RSAPrivateKey)key;
                return new RSAPrivateKeySpec(k.getModulus(),
                                             k.getPrivateExponent());
    
            } else {
                throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] {"RSA", "RSAPrivateKey, RSAPrivateCrtKey", (key != null ? key.getClass().getName() : "null")}));
            }

        } else if (key instanceof RSAPublicKey) {
            if (rsaPublicKeySpecClass.isAssignableFrom(keySpecClass)) {
                RSAPublicKey k = (RSAPublicKey)key;
                return new RSAPublicKeySpec(k.getModulus(),
                                            k.getPublicExponent());
             } else if (x509KeySpecClass.isAssignableFrom(keySpecClass)) {
                // An X.509 spec is built only from a key whose format string is exactly "X.509".
                if (key.getFormat().equals("X.509")) {
                    return new X509EncodedKeySpec(((RSAPublicKey)key).getEncoded());
                } else {
                    throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeyFormat", new Object[] { "RSA", key.getFormat(), "X509EncodedKeySpec"}));
                }
            } else {
                throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] {"RSA", "X509EncodedKeySpec, PKCS8EncodedKeySpec"}));
            }

        } else {
            // Reached for a null key or for any key that is neither a private nor a public RSA
            // key.
            throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] {"RSA", "RSAPrivateKey, RSAPublicKey", (key != null ? key.getClass().getName() : "null")}));
        }
    }

    /**
     * Translates a key object, whose provider may be unknown or potentially
     * untrusted, into a corresponding key object of this key factory.
     * @param key the key to be translated.
     * @return the translated key.
     * @exception InvalidKeyException
     */
    public Key engineTranslateKey(Key key) throws InvalidKeyException {

        // Only CRT private keys can be translated, because the target class needs all eight CRT
        // values; a plain RSAPrivateKey falls through to the exception.
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
            return new RSAPrivateCrtKeyImpl(k.getModulus(), k.getPrivateExponent(), k.getPublicExponent(), k.getPrimeP(),
                                             k.getPrimeQ(),
                                             k.getPrimeExponentP(),
                                             k.getPrimeExponentQ(),
                                             k.getCrtCoefficient());
        } else if (key instanceof RSAPublicKey) {
            RSAPublicKey k = (RSAPublicKey)key;
            return new RSAPublicKeyImpl(k.getModulus(), k.getPublicExponent());
        }
        throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] {"RSA", "RSAPrivateCrtKey, RSAPublicKey", (key != null ? key.getClass().getName() : "null")}));
    }    
}
