package com.pribenix.security;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.util.StringTokenizer;

/**
 * Static Utility class supplementing functionality in security related classes. 
 **/
public class SecurityUtils
{
/**
 * Holds provider names in lookup order. After initialisation the last entry is always null, and
 * null means the default provider.
 */
private static String[] preferredProviders = new String[0];
static
    {
    try
	{
	String providerProperty =
		SystemAccess.getSystemAccess().getProperty("pribenix.preferred.security.providers", null);

	if (providerProperty != null)
	    {
	    // Semicolons, commas and spaces all separate names, so "A;B, C" yields A, B and C. Runs of
	    // separators produce no empty names.
	    StringTokenizer tokenizer = new StringTokenizer(providerProperty.trim(), ";, ");
	   
	    while (tokenizer.hasMoreTokens())
		{
		String token = tokenizer.nextToken();	
		preferredProviders = (String[])ArrayUtils.increment(preferredProviders, token);	
		}
	    }
	
	// The default provider is always appended last, so lookups fall back to it after every named
	// provider.
	preferredProviders = (String[])ArrayUtils.increment(preferredProviders, null);	
	}
    catch (SecurityException securityException)
	{
	// If reading the property is refused, the list still ends with the default-provider entry.
	preferredProviders = (String[])ArrayUtils.increment(preferredProviders, null);	
	}
    }

private SecurityUtils()
    {
    // this is just a static utility class
    }	
	
/**
 * Turns a missing class into an Error, so the lazy Class lookups below need no checked exception
 * handling.
 */
static Class loadClass(String className)
    {
    try
	{
	return Class.forName(className);	
	}
    catch (ClassNotFoundException classNotFound)
	{
	throw new NoClassDefFoundError(classNotFound.getMessage());
	}
    }	
	
/**
 * Each of these is filled on first use by the assignment inside the conditional that reads it.
 */
static Class algorithmParameterGeneratorClass;
static Class algorithmParametersClass;
static Class cipherClass;
static Class keyAgreementClass;
static Class keyFactoryClass;
static Class keyGeneratorClass;
static Class keyPairGeneratorClass;
static Class macClass;
static Class messageDigestClass;
static Class signatureClass;
static Class secretKeyFactoryClass;
static Class stringClass;
static Class x509EncodedKeySpecClass;
static Class pkcs8EncodedKeySpecClass;	

/**
 * This method will return an instance of a Security class that is from the prefered
 * provider specified in the pribenix.preferred.security.providers property or from the
* default provider if no preferred provider has been specified.
 * 
 * The list of classes and factory methods supported are in the table below.
 * <p>
 * <table border=1>
 * <th><td>Class</td><td>Factory method call</td></th>
 * <tr><td>AlgorithmParameterGenerator</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>AlgorithmParameters</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>Cipher</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>KeyAgreement</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>KeyFactory</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>KeyGenerator</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>KeyPairGenerator</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>Mac</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>MessageDigest</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>Signature</td><td>getInstance(algorithm)</td></tr>
 * <tr><td>SecretKeyFactory</td><td>getInstance(algorithm)</td></tr>
 * </table>
 * </p>
 * 
 * @see SecurityUtils#getPreferredProviders()
 * 
 * @param serviceClass Class of the Security object to instantiate. It must be one of the classes listed above.
 * @param algorithm Name of the algorithm for the requested instance.
 *
 * @exception java.security.NoSuchAlgorithmException Security service requested did not exist.
 * @exception java.lang.IllegalArgumentException Non supported class.
 */
public static Object getPreferredInstance(Class serviceClass, String algorithm)
	throws java.security.NoSuchAlgorithmException 
    {
    Object result = null;
    
    // Providers are tried in list order, and the first non-null instance is returned.
    for (int index = 0; index <preferredProviders.length; index++)
    	{
    	try
        {
       	// The comparisons run in order, so a class further down the chain is loaded only once
       	// every earlier class has been loaded and compared.
       	if (serviceClass.equals(algorithmParameterGeneratorClass != null ?
       			algorithmParameterGeneratorClass : (algorithmParameterGeneratorClass = loadClass("java.security.AlgorithmParameterGenerator"))))
       		{
       		// A null entry asks for the algorithm without naming a provider.
       		result = preferredProviders[index] == null ? 
               java.security.AlgorithmParameterGenerator.getInstance(algorithm) :
               java.security.AlgorithmParameterGenerator.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(algorithmParametersClass != null ?
       			algorithmParametersClass : (algorithmParametersClass = loadClass("java.security.AlgorithmParameters"))))
       		{
       		result = preferredProviders[index] == null ? 
               java.security.AlgorithmParameters.getInstance(algorithm) :
               java.security.AlgorithmParameters.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(cipherClass != null ?
       			cipherClass : (cipherClass = loadClass("javax.crypto.Cipher"))))
       		{
       		result = preferredProviders[index] == null ? 
               javax.crypto.Cipher.getInstance(algorithm) :
               javax.crypto.Cipher.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(keyAgreementClass != null ?
       			keyAgreementClass : (keyAgreementClass = loadClass("javax.crypto.KeyAgreement"))))
       		{
       		result = preferredProviders[index] == null ? 
               javax.crypto.KeyAgreement.getInstance(algorithm) :
               javax.crypto.KeyAgreement.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(keyFactoryClass != null ?
       			keyFactoryClass : (keyFactoryClass = loadClass("java.security.KeyFactory"))))
       		{
       		result = preferredProviders[index] == null ? 
               java.security.KeyFactory.getInstance(algorithm) :
               java.security.KeyFactory.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(keyGeneratorClass != null ?
       			keyGeneratorClass : (keyGeneratorClass = loadClass("javax.crypto.KeyGenerator"))))
       		{
       		result = preferredProviders[index] == null ? 
               javax.crypto.KeyGenerator.getInstance(algorithm) :
               javax.crypto.KeyGenerator.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(keyPairGeneratorClass != null ?
       			keyPairGeneratorClass : (keyPairGeneratorClass = loadClass("java.security.KeyPairGenerator"))))
       		{
       		result = preferredProviders[index] == null ? 
               java.security.KeyPairGenerator.getInstance(algorithm) :
               java.security.KeyPairGenerator.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(macClass != null ?
       			macClass : (macClass = loadClass("javax.crypto.Mac"))))
       		{
       		result = preferredProviders[index] == null ? 
               javax.crypto.Mac.getInstance(algorithm) :
               javax.crypto.Mac.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(messageDigestClass != null ?
       			messageDigestClass : (messageDigestClass = loadClass("java.security.MessageDigest"))))
       		{
       		result = preferredProviders[index] == null ? 
               java.security.MessageDigest.getInstance(algorithm) :
               java.security.MessageDigest.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(signatureClass != null ?
       			signatureClass : (signatureClass = loadClass("java.security.Signature"))))
       		{
       		result = preferredProviders[index] == null ? 
               java.security.Signature.getInstance(algorithm) :
               java.security.Signature.getInstance(algorithm, preferredProviders[index]);		
       		}
       	else if (serviceClass.equals(secretKeyFactoryClass != null ?
       			secretKeyFactoryClass : (secretKeyFactoryClass = loadClass("javax.crypto.SecretKeyFactory"))))
       		{
       		result = preferredProviders[index] == null ? 
               javax.crypto.SecretKeyFactory.getInstance(algorithm) :
               javax.crypto.SecretKeyFactory.getInstance(algorithm, preferredProviders[index]);		
       		}	
       	else
       		{
			// Any other class is served by reflection on its static getInstance(String) or
			// getInstance(String, String). A failure here becomes IllegalArgumentException and
			// ends the whole search.
			try
			    {
			    Object[] parameterValues;
			    Class[] parameterTypes;
			    
			    if (preferredProviders[index] == null)
			    	{
			    	parameterTypes = new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) };
			    	parameterValues = new Object[] { algorithm };
			    	}
			    else
			    	{
			    	parameterTypes = new Class[] { 
			    			stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
			    			stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) };
			    	parameterValues = new Object[] { algorithm, preferredProviders[index] };  
			    	}		    
			    
		    	result = serviceClass.getDeclaredMethod("getInstance", parameterTypes).invoke(
		    			null, parameterValues);
				}
			catch (Exception exception)
			    {
			    throw new IllegalArgumentException(SecurityLogFacility.getString( "Security_InvokeException",
						new Object[]{algorithm, serviceClass.getName(), exception.toString()}));
			    }     		
       		}       	
        }
    catch (java.security.NoSuchAlgorithmException exception)
    	{
        // A NoSuchAlgorithmException from the default provider propagates. From a named provider,
        // the next provider is tried.
        if (preferredProviders[index] == null)
        	throw exception;
        
        // else try the next one
    	}
    catch (java.lang.IllegalArgumentException exception)
	    {
    	// Rethrown so the general catch below does not swallow an unsupported class.
    	throw exception;
	    }
    catch (Exception exception)
    	{
    	// try next provider     	
    	}
    	   
    // Other failures, such as an unknown provider name, leave result null and move on to the next
    // provider.
    if (result != null)
    	return result;
    }     
        	
    // Only reached if every provider failed without throwing, in which case null is returned.
    return result;
	}

/**
 * Returns a <code>String</code> array with Providers that can used by getPreferredInstance.
 * <p>
 * The <code>String</code> elements are Provider names. A null elements means the default Provider is used.
 * </p>
 * 
 * @see com.pribenix.security.SecurityUtils#getPreferredInstance(Class, String)
 * 
 * @return <code>String</code> array with prefered providers 
 */ 
public static String[] getPreferredProviders()
	{
	// Returns the stored array itself, so changes to its elements change later lookups.
	return preferredProviders;
	}

/**
 * Creates a private key specified by a DER encoded array of bytes and returns it in the specified algorithm. 
 *
 * @param encoded Array of bytes in DER format describing the key.
 * @return <code>PrivateKey</code> instance
 * 
 * @exception java.security.NoSuchAlgorithmException Algorithm specified when the key was created does not exist in installed provider.
 * @exception com.pribenix.asn.AsnException Unsupported algorithm or the key structure
 * isn't appropriate for the algorithm specified
 */
public static final java.security.PrivateKey getPrivateKey(byte[] encoded) throws
	com.pribenix.asn.AsnException, java.security.NoSuchAlgorithmException
	{
	try
		{
		// A null provider name selects provider lookup inside PrivateKeyInfo.getKey.
		return getPrivateKey(encoded, null);
		}
	catch (java.security.NoSuchProviderException exception)
		{
		// this should never occur
		StaticLog.write(SecurityLogFacility.getFacility(), 2, exception);
		throw new Error(exception.toString());
		}
	}

/**
 * Creates a private key specified by a DER encoded array of bytes and returns it in the specified algorithm. 
 * 
 * @param encoded Array of bytes in DER format describing the key.
 * @param provider Name of provider to use
 * 
 * @return <code>PrivateKey</code> instance
 * 
 * @exception com.pribenix.asn.AsnException Unsupported algorithm or the key structure
 * isn't appropriate for the algorithm specified
 * @exception java.security.NoSuchAlgorithmException Algorithm specified when the key was created does not exist in installed provider.
 * @exception java.security.NoSuchProviderException No installed provider had an implementation of the specified algorithm or the specific provider specified wasn't found.
 */
public static final java.security.PrivateKey getPrivateKey(byte[] encoded, String provider) throws
	com.pribenix.asn.AsnException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException
	{
	// PrivateKeyInfo implements a private key.
	PrivateKeyInfo keyInfo = new PrivateKeyInfo();
	keyInfo.decode(encoded, 2);
	return keyInfo.getKey(provider);
	}

/**
 * Creates a public key specified by a DER encoded array of bytes and returns it in the specified algorithm. 
 *
 * @param encoded Array of bytes in DER format describing the key.
 * @return <code>PublicKey</code> instance
 * 
 * @exception java.security.NoSuchAlgorithmException Algorithm specified when the key was created does not exist in installed provider.
 * @exception com.pribenix.asn.AsnException Unsupported algorithm or the key structure
 * isn't appropriate for the algorithm specified
 */
public static final java.security.PublicKey getPublicKey(byte[] encoded)
	throws com.pribenix.asn.AsnException, java.security.NoSuchAlgorithmException
	{
	try
		{
		// A null provider name selects provider lookup inside SubjectPublicKeyInfo.getKey.
		return getPublicKey(encoded, null);
		}
	catch (java.security.NoSuchProviderException exception)
		{
		// this should never occur
		StaticLog.write(SecurityLogFacility.getFacility(), 2, exception);
		throw new Error(exception.toString());
		}
	}

/**
 * Creates a public key specified by a DER encoded array of bytes and returns it in the specified algorithm. 
 * 
 * @param encoded Array of bytes in DER format describing the key.
 * @param provider Name of provider
 * @return the public key
 * 
 * @exception com.pribenix.asn.AsnException Unsupported algorithm or the key structure
 * isn't appropriate for the algorithm specified
 * @exception java.security.NoSuchAlgorithmException Algorithm specified when the key was created does not exist in installed provider.
 * @exception java.security.NoSuchProviderException No installed provider had an implementation of the specified algorithm or the specific provider specified wasn't found.
 */
public static final java.security.PublicKey getPublicKey(byte[] encoded, String provider) throws
	com.pribenix.asn.AsnException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException
	{
	// SubjectPublicKeyInfo implements a public key.
	SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
	keyInfo.decode(encoded, 2);
	return keyInfo.getKey(provider);
	}

/**
 * Returns the key encoded io PKCS#8
 * 
 * @see java.security.spec.PKCS8EncodedKeySpec
 * 
 * @param privateKey <code>PrivateKey</code> instance
 * 
 * @exception java.security.NoSuchAlgorithmException 
 * @exception java.security.spec.InvalidKeySpecException 
 * 
 * @return the encoded key
 */
public static final byte[] getPKCS8Encoded(java.security.PrivateKey privateKey)
	throws java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException
	{
	// A key already in PKCS#8 is returned as is. Both spellings are accepted, ignoring case.
	if (privateKey.getFormat().equalsIgnoreCase("PKCS#8")
		|| privateKey.getFormat().equalsIgnoreCase("PKCS8"))
		return privateKey.getEncoded();
	// else convert to a PKCS8EncodedKeySpec
	
	// get KeyFactory name and check if available
	String algorithm = AsnAlgorithmMap.getName("PrivateKeyAlgorithms",
			"KeyFactoryAlgorithms", privateKey.getAlgorithm());
	
	// With no mapping, the key's own algorithm name is used as the KeyFactory name.
	if (algorithm == null)
		algorithm = privateKey.getAlgorithm();
		
	java.security.Provider[] providers = java.security.Security.getProviders();
	// These are provider property keys. For "RSA" they are "Alg.Alias.KeyFactory.RSA" and
	// "KeyFactory.RSA".
	String algName = new StringBuffer("Alg.Alias.KeyFactory.").append(algorithm).toString();
	String keyFactName = new StringBuffer("KeyFactory.").append(algorithm).toString();
	java.security.spec.KeySpec keySpec;
	java.security.spec.InvalidKeySpecException spiException = null;
	
	for (int index = 0; index < providers.length; index++)
		{
		// Only providers that register the factory or an alias are tried, in installation order.
		if (providers[index].containsKey(keyFactName) || providers[index].containsKey(algName))
			try
				{
				keySpec = java.security.KeyFactory.getInstance(algorithm, providers[index].getName())
					.getKeySpec(privateKey, pkcs8EncodedKeySpecClass != null ? pkcs8EncodedKeySpecClass :
						(pkcs8EncodedKeySpecClass = loadClass("java.security.spec.PKCS8EncodedKeySpec")));
				
				// break out of loop - the result has been found
				java.security.spec.PKCS8EncodedKeySpec encodedKeySpec = ((java.security.spec.PKCS8EncodedKeySpec)keySpec);
				return encodedKeySpec.getEncoded();
				}
			catch (java.security.spec.InvalidKeySpecException exception)
				{
				// The failure is kept, and a later provider may still succeed.
				spiException = exception; // retain exception
				}
			catch (java.security.NoSuchProviderException exception)
				{
					// this should never occur
					StaticLog.write(SecurityLogFacility.getFacility(), 2, exception);
					// The name comes from the installed provider list, so lookup by that name is
					// expected to succeed.
					throw new Error(exception.toString());
				}
		}
	
	// key encoding failed
	
	if (spiException != null)
		throw spiException; // keyFactory existed but the key could not be encoded
	
	// No installed provider registers a KeyFactory for this algorithm.
	throw new java.security.NoSuchAlgorithmException(algorithm);	
	}
	
/**
 * Returns the key encoded io X509
 * 
 * @see java.security.spec.X509EncodedKeySpec
 * 
 * @param publicKey <code>PublicKey</code> instance
 * 
 * @exception java.security.NoSuchAlgorithmException 
 * @exception java.security.spec.InvalidKeySpecException 
 * 
 * @return the encoded key
 */
public static final byte[] getX509Encoded(java.security.PublicKey publicKey)
	throws java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException
	{
	// A key already in X.509 form is returned as is. Both spellings are accepted, ignoring case.
	if (publicKey.getFormat().equalsIgnoreCase("X.509")
		|| publicKey.getFormat().equalsIgnoreCase("X509"))
		return publicKey.getEncoded();
	// else convert to a X509EncodedKeySpec
	
	// get KeyFactory name and check if available
	String algorithm = AsnAlgorithmMap.getName("PublicKeyAlgorithms",
			"KeyFactoryAlgorithms", publicKey.getAlgorithm());
	
	// With no mapping, the key's own algorithm name is used as the KeyFactory name.
	if (algorithm == null)
		algorithm = publicKey.getAlgorithm();
		
	java.security.Provider[] providers = java.security.Security.getProviders();
	String algName = new StringBuffer("Alg.Alias.KeyFactory.").append(algorithm).toString();
	String keyFactName = new StringBuffer("KeyFactory.").append(algorithm).toString();
	java.security.spec.KeySpec keySpec;
	java.security.spec.InvalidKeySpecException spiException = null;
	
	for (int index = 0; index < providers.length; index++)
		{
		// Only providers that register the factory or an alias are tried, in installation order.
		if (providers[index].containsKey(keyFactName) || providers[index].containsKey(algName))
			try
				{
				keySpec = java.security.KeyFactory.getInstance(algorithm, providers[index].getName())
					.getKeySpec(publicKey, x509EncodedKeySpecClass != null ? x509EncodedKeySpecClass :
						(x509EncodedKeySpecClass = loadClass("java.security.spec.X509EncodedKeySpec")));
				
				// break out of loop - the result has been found
				java.security.spec.X509EncodedKeySpec encodedKeySpec = ((java.security.spec.X509EncodedKeySpec)keySpec);
				return encodedKeySpec.getEncoded();
				}
			catch (java.security.spec.InvalidKeySpecException exception)
				{
				// The failure is kept, and a later provider may still succeed.
				spiException = exception; // retain exception
				}
			catch (java.security.NoSuchProviderException exception)
				{
					// this should never occur
					StaticLog.write(SecurityLogFacility.getFacility(), 2, exception);
					throw new Error(exception.toString());
				}
		}
	
	// key encoding failed
	
	if (spiException != null)
		throw spiException; // keyFactory existed but the key could not be encoded
	
	// No installed provider registers a KeyFactory for this algorithm.
	throw new java.security.NoSuchAlgorithmException(algorithm);	
	}
	
/**
 * This method will set the preferred providers to be used and the order they will be
 * used in such as like with the property <code>pribenix.preferred.security.providers</code>.
 * The default provider will be tried if it is not the last element in the specified array.
 * 
 * @see com.pribenix.security.SecurityUtils#getPreferredInstance(Class, String)
 * @see com.pribenix.security.SecurityUtils#getPreferredProviders
 * 
 * @param providers Array of names to use prefered providers
 * 
 */
public static void setPreferredProviders(String[] providers)
	{
	// The caller's array is stored as given when it already ends in null. An empty array throws
	// ArrayIndexOutOfBoundsException below, and null throws NullPointerException.
	preferredProviders = providers;
	
	// Appending null keeps the default provider as the final fallback.
	if (preferredProviders[preferredProviders.length - 1] != null)
		{
		preferredProviders = (String[])ArrayUtils.increment(preferredProviders, null);
		}
	}
}
