package com.pribenix.security.provider;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs8.PrivateKeyAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.DssParams;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.OIWEncodedPrivateKeySpec;
import com.pribenix.security.OIWEncodedPublicKeySpec;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA key factory implementation
 *
 */
public class DSAKeyFactory extends KeyFactorySpi {
    /**
     * The object identifiers are looked up once, at class load. The OIW one labels the algorithm
     * only when engineGetKeySpec builds the OIW private-key form.
     */
    private static final AsnObjectId oiwAlgorithmIdentifier = ((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("PrivateKeyAlgorithms", "DSA-OIW"));
    private static final AsnObjectId algorithmIdentifier = ((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("PrivateKeyAlgorithms", "DSA"));

    /**
     * Spec classes are resolved by name once, at class load. A class that cannot be found fails
     * initialization with NoClassDefFoundError.
     */
    private static final Class dsaPublicKeySpecClass = classForName("java.security.spec.DSAPublicKeySpec");
    private static final Class dsaPrivateKeySpecClass = classForName("java.security.spec.DSAPrivateKeySpec");
    private static final Class x509EncodedKeySpecClass = classForName("java.security.spec.X509EncodedKeySpec");
    private static final Class pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec");
    private static final Class oiwPrivateKeySpecClass = classForName("com.pribenix.security.OIWEncodedPrivateKeySpec");
    private static final Class oiwPublicKeySpecClass = classForName("com.pribenix.security.OIWEncodedPublicKeySpec");

    /**
     * Converts the checked ClassNotFoundException into an Error so the helper can be used in
     * static field initializers.
     */
    static Class classForName(String className) {
        try { 
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) { 
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
	 * Generate a private key object from the provided key specification (key
	 * material). The key specification must be one of the following:
	 * DSAPrivateKeySpec PKCS8EncodedKeySpec OIWEncodedPrivateKeySpec
	 *
	 * @param keySpec The specification (material) of the key
	 * @return The private key object
	 *
	 * @exception InvalidKeySpecException If the key specification cannot be used
	 * to generate the key
	 */
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof DSAPrivateKeySpec) { 
            DSAPrivateKeySpec dsaprivatekeyspec = (DSAPrivateKeySpec) keySpec;
            return new DSAPrivateKeyImpl(dsaprivatekeyspec.getX(), dsaprivatekeyspec.getP(), dsaprivatekeyspec.getQ(), dsaprivatekeyspec.getG());
        } 
        // PKCS#8 bytes are parsed by DSAPrivateKeyImpl. A parse failure is logged and rethrown as
        // the InvalidKeySpecException that KeyFactorySpi declares.
        if (keySpec instanceof PKCS8EncodedKeySpec) { 
            try { 
                return new DSAPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec).getEncoded());
            } catch (IOException ioexception) { 
                StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ioexception);
                throw new InvalidKeySpecException(ioexception.toString());
            } 
        } 
        // Any other spec type, including null, ends here because instanceof is false for null.
        throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] { "DSA", "DSAPrivateKeySpec, PKCS8EncodedKeySpec, OIWEncodedPrivateKeySpec" }));
    }

    /**
	 * Generate a public key object from the provided key specification (key
	 * material). The key specification must be one of the following:
	 * DSAPublicKeySpec X509EncodedKeySpec OIWEncodedPublicKeySpec
	 *
	 * @param keySpec The specification (material) of the key
	 * @return The public key object
	 *
	 * @exception InvalidKeySpecException If the key specification cannot be used
	 * to generate the key
	 */
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof DSAPublicKeySpec) { 
            DSAPublicKeySpec dsapublickeyspec = (DSAPublicKeySpec) keySpec;
            return new DSAPublicKeyImpl(dsapublickeyspec.getY(), dsapublickeyspec.getP(), dsapublickeyspec.getQ(), dsapublickeyspec.getG());
        } 
        // X.509 bytes are parsed by DSAPublicKeyImpl, with the same logging and exception
        // conversion as the private path.
        if (keySpec instanceof X509EncodedKeySpec) { 
            try { 
                return new DSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
            } catch (IOException ioexception) { 
                StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ioexception);
                throw new InvalidKeySpecException(ioexception.toString());
            } 
        } 
        throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] { "DSA", "DSAPublicKeySpec, X509EncodedKeySpec, OIWEncodePublicKeySpec" }));
    }

    /**
	 * Retrieves a specification (key material) of a key object. The key
	 * specification must be one of the following: DSAPrivateKeySpec
	 * DSAPublicKeySpec PKCS8EncodedKeySpec X509EncodedKeySpec
	 * OIWEncodedPrivateKeySpec OIWEncodedPublicKeySpec
	 *
	 * @param key The key to retrieve the specification of
	 * @param keySpecClass The specification (material) class for the key
	 * @return The specification of the provided key
	 *
	 * @exception InvalidKeySpecException If the key does not support the
	 * provided key specification or the specification class is not recognized
	 */
    public KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException {
        // keySpecClass must not be null, because Class.isAssignableFrom throws
        // NullPointerException on null.
        KeySpec keyspec;
        if (key instanceof DSAPrivateKey) { 
            DSAPrivateKey dsaprivatekey = (DSAPrivateKey) key;
            DSAParams dsaparams = dsaprivatekey.getParams();
            // This matches DSAPrivateKeySpec or any subclass of it, but the object returned is
            // always a plain DSAPrivateKeySpec.
            if (DSAKeyFactory.dsaPrivateKeySpecClass.isAssignableFrom(keySpecClass)) {
                return new DSAPrivateKeySpec(dsaprivatekey.getX(), dsaparams.getP(), dsaparams.getQ(), dsaparams.getG());
            }
            // OIW form stores the raw key value instead of an encoded ASN.1 integer
            byte oiw = 0;
            // oiw only selects the output form. The encoded branch below is entered only when
            // keySpecClass also passes the PKCS8EncodedKeySpec check.
            if (DSAKeyFactory.oiwPrivateKeySpecClass.isAssignableFrom(keySpecClass)) 
                oiw = 1;
            if (DSAKeyFactory.pkcs8EncodedKeySpecClass.isAssignableFrom(keySpecClass)) { 
                // The algorithm identifier carries p, q and g as DssParams, and its object
                // identifier switches with oiw.
                PrivateKeyAlgorithmIdentifier privatekeyalgorithmidentifier = new PrivateKeyAlgorithmIdentifier((oiw != 0) ? DSAKeyFactory.oiwAlgorithmIdentifier : DSAKeyFactory.algorithmIdentifier, new DssParams(dsaparams.getP(), dsaparams.getQ(), dsaparams.getG()));
                try { 
                    // In the OIW form the octet string holds the bytes of x from
                    // BigIntegerUtils.byteArray. Otherwise it holds x encoded as an ASN.1 INTEGER.
                    PrivateKeyInfo privatekeyinfo = new PrivateKeyInfo(privatekeyalgorithmidentifier, new AsnOctetString((oiw != 0) ? BigIntegerUtils.byteArray(dsaprivatekey.getX()) : ((AsnObject) new AsnInteger(dsaprivatekey.getX())).encode(2)), (AsnObject) (null));
                    keyspec = (oiw != 0) ? (KeySpec) new OIWEncodedPrivateKeySpec(privatekeyinfo.encode(2)) : (KeySpec) new PKCS8EncodedKeySpec(privatekeyinfo.encode(2));
                } catch (Exception exception) { 
                    StaticLog.write(SecurityLogFacility.getLogFacility(), 2, exception);
                    throw new Error(exception.toString());
                } 
            } else { 
                // Any other requested class is rejected, and the message lists the three accepted
                // class names.
                throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] { "DSA", new StringBuffer(String.valueOf(DSAKeyFactory.dsaPrivateKeySpecClass.getName())).append(", ").append(DSAKeyFactory.pkcs8EncodedKeySpecClass.getName()).append(", ").append(DSAKeyFactory.oiwPrivateKeySpecClass.getName()).toString() }));
            } 
        } else if (key instanceof DSAPublicKey) { 
            DSAPublicKey dsapublickey = (DSAPublicKey) key;
            DSAParams dsaparams1 = dsapublickey.getParams();
            if (DSAKeyFactory.dsaPublicKeySpecClass.isAssignableFrom(keySpecClass))
                return new DSAPublicKeySpec(dsapublickey.getY(), dsaparams1.getP(), dsaparams1.getQ(), dsaparams1.getG());
            byte oiw = 0;
            if (DSAKeyFactory.oiwPublicKeySpecClass.isAssignableFrom(keySpecClass))
                oiw = 1;
            if (DSAKeyFactory.x509EncodedKeySpecClass.isAssignableFrom(keySpecClass)) { 
                try { 
                    // The algorithm name stays "DSA" for both forms. Only the key bits differ: raw
                    // bytes of y for OIW, or y encoded as an ASN.1 INTEGER.
                    SubjectPublicKeyInfo subjectpublickeyinfo = new SubjectPublicKeyInfo("DSA", new DssParams(dsaparams1.getP(), dsaparams1.getQ(), dsaparams1.getG()), (oiw != 0) ? BigIntegerUtils.byteArray(dsapublickey.getY()) : ((AsnObject) new AsnInteger(dsapublickey.getY())).encode(2));
                    keyspec = (oiw != 0) ? (KeySpec) new OIWEncodedPublicKeySpec(subjectpublickeyinfo.encode(2)) : (KeySpec) new X509EncodedKeySpec(subjectpublickeyinfo.encode(2));
                } catch (Exception exception1) { 
                    StaticLog.write(SecurityLogFacility.getLogFacility(), 2, exception1);
                    throw new Error(exception1.toString());
                } 
            } else { 
                throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKeySpec", new Object[] { "DSA", new StringBuffer(String.valueOf(DSAKeyFactory.dsaPublicKeySpecClass.getName())).append(", ").append(DSAKeyFactory.x509EncodedKeySpecClass.getName()).append(", ").append(DSAKeyFactory.oiwPublicKeySpecClass.getName()).toString() }));
            } 
        } else { 
            // Keys that are neither DSAPrivateKey nor DSAPublicKey, including null, end here. The
            // message names the key's class, or "null".
            throw new InvalidKeySpecException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] { "DSA", "DSAPrivateKey, DSAPublicKey", (key != null) ? key.getClass().getName() : "null" }));
        } 
        // Only the two encoded branches reach this line; every other path returns or throws first.
        return keyspec;
    }

    /**
	 * Translates a key object from another provider's implementation into one
	 * using this key factory. The translation must be from a private key to a
	 * private key or a public key to a public key.
	 *
	 * @param key The key to be translated
	 * @return The converted key
	 *
	 * @exception InvalidKeyException If the provided key cannot be used by this
	 * key factory
	 */
    public Key engineTranslateKey(Key key) throws InvalidKeyException {
        // The key is always rebuilt from x or y plus p, q and g, so even this provider's own keys
        // come back as new objects. The private check runs first, so a key implementing both
        // interfaces translates as private.
        if (key instanceof DSAPrivateKey) { 
            DSAPrivateKey dsaprivatekey = (DSAPrivateKey) key;
            DSAParams dsaparams = dsaprivatekey.getParams();
            return new DSAPrivateKeyImpl(dsaprivatekey.getX(), dsaparams.getP(), dsaparams.getQ(), dsaparams.getG());
        } 
        if (key instanceof DSAPublicKey) { 
            DSAPublicKey dsapublickey = (DSAPublicKey) key;
            DSAParams dsaparams1 = dsapublickey.getParams();
            return new DSAPublicKeyImpl(dsapublickey.getY(), dsaparams1.getP(), dsaparams1.getQ(), dsaparams1.getG());
        } 
        throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey", new Object[] { "DSA", "DSAPrivateKey, DSAPublicKey", (key != null) ? key.getClass().getName() : "null" }));
    }
}
