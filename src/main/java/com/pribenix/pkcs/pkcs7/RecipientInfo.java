/*
 * Builds and reads one recipient entry, a SEQUENCE of version, issuer and serial number, key
 * encryption algorithm, and encrypted key. The certificate constructors first fill the entry from
 * the certificate's issuer and serial, with a null algorithm and an empty key. They then call
 * init, which picks a cipher for the certificate's public key, encrypts the supplied key bytes,
 * and overwrites indexes 2 and 3. getKey reverses this with a private key, using the algorithm and
 * parameters recorded at index 2. cipherClass is shared by init and getKey and set on first use.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RecipientInfo extends AsnSequence
{
    public static final String VERSION = "Version" ;

    public static final String SERIAL = "Issuer and Serial Number" ;

    public static final String KEY_ENC_ALG = "Key Encryption Algorithm" ;

    public static final String ENCRYPTED_KEY = "Encrypted Key" ;

    static Class asnIntegerClass ;
    static Class issuerAndSerialNumberClass ;
    static Class keyEncryptionAlgorithmIdentifierClass ;
    static Class asnOctetStringClass ;

    /**
     * Position fixes the indexes used throughout: 0 is the version, 1 the issuer and serial, 2 the
     * algorithm, 3 the encrypted key.
     */
    private static AsnMember [] info =
    {
        new AsnMember
        (
            (asnIntegerClass != null ? asnIntegerClass :
                (asnIntegerClass = loadClass (AsnInteger.class.getName ()))),
            VERSION,
            false
        ),

        new AsnMember
        (
            (issuerAndSerialNumberClass != null ?
                issuerAndSerialNumberClass :
                (issuerAndSerialNumberClass = loadClass
                    (IssuerAndSerialNumber.class.getName ()))),
            SERIAL,
            false
        ),

        new AsnMember
        (
            (keyEncryptionAlgorithmIdentifierClass != null ?
                keyEncryptionAlgorithmIdentifierClass :
                (keyEncryptionAlgorithmIdentifierClass = loadClass
                    (KeyEncryptionAlgorithmIdentifier.class.getName ()))),
            KEY_ENC_ALG,
            false
        ),
        new AsnMember
        (
            (asnOctetStringClass != null ? asnOctetStringClass :
                (asnOctetStringClass = loadClass
                    (AsnOctetString.class.getName ()))),
            ENCRYPTED_KEY,
            false
        ),
    } ;
    
    /**
     * Unlike the member classes, this class is resolved lazily, on the first call to init or
     * getKey.
     */
    static Class cipherClass ;
    
    public RecipientInfo ()
    {
        super (info) ;
    }

    public RecipientInfo
        (
            Certificate cert,
            byte [] key
        )
        throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException
    {
        // Element 1 of the TBS certificate is read as the serial number. The null algorithm and
        // the empty key are placeholders that init replaces.
        this
        (
            cert.getIssuerName (), 
            ((AsnInteger) (cert.getTBSCertificate ().getValue (1))).getBigInteger
                (), 
            null, 
            new byte [0]
        ) ;
        // This constructor does not declare InvalidKeyException or
        // InvalidAlgorithmParameterException, so init's failures of those kinds are rethrown as
        // Error.
        try
        {
            init (cert, key, null, null) ;
        }
        catch (InvalidKeyException e)
        {
            throw new Error (e.toString ()) ;
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new Error (e.toString ()) ;
        }
    }

    public RecipientInfo
        (
            Certificate cert,
            byte [] key,
            String algorithm,
            AlgorithmParameters parms
        )
        throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException,
            InvalidAlgorithmParameterException
    {
        this
        (
            cert.getIssuerName (),
            ((AsnInteger) (cert.getTBSCertificate ().getValue (1)))
                .getBigInteger (), 
            null, 
            new byte [0]
        ) ;
        // A null algorithm lets init derive one from the certificate, and null parameters leave
        // the cipher's defaults.
        init (cert, key, algorithm, parms) ;
    }

    public RecipientInfo
        (
            Name issuer,
            BigInteger num,
            KeyEncryptionAlgorithmIdentifier k,
            byte [] b
        )
    {
        super (info) ;
        // The version is always set to 0 here.
        setValue (0, new AsnInteger (0)) ;
        setValue (1, new IssuerAndSerialNumber (issuer, num)) ;
        // The certificate constructors pass null here, and init later stores the real identifier.
        setValue (2, k) ;
        setValue (3, new AsnOctetString (b)) ;
    }

    /**
     * This constructor is used by subclasses that supply their own members.
     */
    protected RecipientInfo (AsnMember [] members)
    {
        super (members) ;
    }

    static Class loadClass (String name)
    {
        try
        {
            return (Class.forName (name)) ;
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage ()) ;
        }
    }

    public byte [] getEncryptedKey ()
    {
        return (((AsnOctetString) getValue (3)).getValue ()) ;
    }


    public Name getIssuer ()
    {
        return (((IssuerAndSerialNumber) getValue (1)).getIssuer ()) ;
    }


    /**
     * The three-argument form is called with a null provider, so the NoSuchProviderException is
     * rethrown as Error after being logged at severity 2.
     */
    public SecretKey getKey (PrivateKey key, String alg)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                BadPaddingException, IllegalBlockSizeException,
                InvalidKeyException, InvalidAlgorithmParameterException
    {
        try
        {
            return (getKey (key, alg, null)) ;
        }
        catch (NoSuchProviderException e)
        {
            PKCS7LogFacility.log (2, e) ;
            throw new Error (e.toString ()) ;
        }
    }

    public SecretKey getKey (PrivateKey key, String alg, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, 
                NoSuchPaddingException, BadPaddingException,
                IllegalBlockSizeException, InvalidKeyException,
                InvalidAlgorithmParameterException
    {
        // When a provider is named, the cipher is requested from that provider. Otherwise
        // SecurityUtils.getPreferredInstance chooses one for the algorithm name stored at index 2.
        Cipher cipher = 
            (provider != null ?
                (Cipher.getInstance (getKeyEncryptionAlg (), provider)) :
                ((Cipher) SecurityUtils.getPreferredInstance (cipherClass !=
                    null ? cipherClass : (cipherClass = loadClass 
                        (Cipher.class.getName ())), getKeyEncryptionAlg ()))) ;
        // These are the parameters init recorded from the encrypting cipher, so decryption is set
        // up the way encryption was when any were stored.
        AlgorithmParameters parms = 
            ((AlgorithmIdentifier)getValue (2)).getParameters () ;
        if (parms != null)
        {
            cipher.init (Cipher.DECRYPT_MODE, key, parms) ;
        }
        else
        {
            cipher.init (Cipher.DECRYPT_MODE, key) ;
        }
        // alg only names the resulting key; decryption itself is driven by the algorithm stored at
        // index 2.
        return (new SecretKeySpec (cipher.doFinal (getEncryptedKey ()), alg)) ;
    }

    public String getKeyEncryptionAlg ()
    {
        // The name returned here doubles as the Cipher transformation in getKey.
        return (((AlgorithmIdentifier) getValue (2)).getAlgorithm ()) ;
    }
    
    public BigInteger getSerialNum ()
    {
        return (((IssuerAndSerialNumber) getValue (1)).getSerialNum ()) ;
    }
    
    /**
     * initialize the recipient info.
     * essentially : 
     * 1. get the appropriate keyEncryptionAlgorithm and set it as value.
     * 2. encrypt the key .
     */
    protected void init 
        (
            Certificate cert, 
            byte [] key, 
            String rsaAlg,
            AlgorithmParameters parms
        )
        throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException,
            InvalidAlgorithmParameterException
    {
        SubjectPublicKeyInfo subjectPublicKeyInfo =
                cert.getPublicKeyInfo();
        // Maps the public key algorithm found in the PublicKeyAlgorithms table to its name in the
        // key-encryption table.
        if (rsaAlg == null)
        {
            rsaAlg =
                    AsnAlgorithmMap.getName("PublicKeyAlgorithms",
                            KeyEncryptionAlgorithmIdentifier.TABLE,
                            subjectPublicKeyInfo.getAlgorithm());
        }
        // If no mapping exists, the failure message names the public key algorithm and the
        // certificate subject.
        if (rsaAlg == null)
        {
            throw new NoSuchAlgorithmException
                    (PKCS7LogFacility.format("RI_NoEncAlg",
                            subjectPublicKeyInfo.getAlgorithm(),
                            cert.getSubjectName().getRDNSequence()));
        }
        Cipher cipher = ((Cipher) SecurityUtils.
                getPreferredInstance(cipherClass != null ? cipherClass :
                        (cipherClass = loadClass(Cipher.class.getName())),
                        rsaAlg));
        // Passing null parameters to the init overload that takes them is avoided by choosing the
        // key-only init instead.
        if (parms != null)
        {
            cipher.init(Cipher.ENCRYPT_MODE,
                    subjectPublicKeyInfo.getKey(),
                    parms);
        }
        else
        {
            cipher.init(Cipher.ENCRYPT_MODE,
                    subjectPublicKeyInfo.getKey());
        }
        // This must follow cipher.init so that getParameters reports what the cipher actually
        // uses. getKey later feeds them back for decryption.
        setValue(2, new KeyEncryptionAlgorithmIdentifier
                (rsaAlg, cipher.getParameters()));
        
        try
        {
            // BadPaddingException is not declared by init, so it is rethrown as Error.
            setValue(3, new AsnOctetString(cipher.doFinal(key))) ;
        }
        catch (BadPaddingException e)
        {
            throw new Error (e.toString ()) ;
        }
    }
}
