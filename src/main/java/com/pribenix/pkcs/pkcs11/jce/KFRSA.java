/*
 * Converts RSA key specifications into RSA key objects made from templates by the inherited
 * createKey, and turns RSA keys back into specs. X.509 and PKCS#8 encodings are first decoded by
 * the JDK's SunRsaSign factory. The modulus and exponents then fill a PublicKeyRSASpec or
 * PrivateKeyRSASpec template. For an RSAPrivateCrtKeySpec, the primes, prime exponents and
 * coefficient are added as well. The result is wrapped as PublicKeyRSA, PrivateKeyRSA or
 * PrivateKeyRSACrt. engineTranslateKey reads a foreign key's numeric spec and regenerates it, and
 * the package-private spectox509 and spectopkcs8 give DER encodings of specs.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.jce.spec.PrivateKeyRSASpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PublicKeyRSASpec;
import com.pribenix.utils.StaticLog;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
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
 * The RSA KeyFactory: turns key specs into RSA key objects on the token.
 */
public class KFRSA extends PKCS11KeyFactory
{
	private static final String ALGORITHM = "RSA";


	public KFRSA ()
	{
	}


	// the JDK's RSA key factory does the DER work
	private static KeyFactory jdk ()
	{
		try
		{
			// A new factory comes from the JDK's SunRsaSign provider on each call. A lookup
			// failure is logged at level 2 and thrown unchecked.
			return KeyFactory.getInstance( ALGORITHM, "SunRsaSign" );
		}
		catch( GeneralSecurityException e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new RuntimeException( e.toString() );
		}
	}


	static byte[] spectox509 ( RSAPublicKeySpec spec )
	{
		try
		{
			// Returns the X.509 DER of the public key the JDK builds from the spec. An invalid
			// spec is logged at level 3 and thrown unchecked.
			return jdk().generatePublic( spec ).getEncoded();
		}
		catch( InvalidKeySpecException e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, e );
			throw new RuntimeException( e.toString() );
		}
	}


	/**
	 * Unlike spectox509, this method passes InvalidKeySpecException on to its caller. A spec that
	 * has a public exponent is encoded with all its CRT fields.
	 */
	static byte[] spectopkcs8 ( RSAPrivateCrtKeySpec spec ) throws InvalidKeySpecException
	{
		// without a public exponent the key is not a CRT key
		return jdk().generatePrivate( ( spec.getPublicExponent() != null ) ? spec :
			new RSAPrivateKeySpec( spec.getModulus(), spec.getPrivateExponent() ) ).getEncoded();
	}


	protected PublicKey engineGeneratePublic ( KeySpec keySpec ) throws InvalidKeySpecException
	{
		if( keySpec instanceof X509EncodedKeySpec )
			keySpec = jdk().getKeySpec( jdk().generatePublic( keySpec ), RSAPublicKeySpec.class );
		// Every other spec class is refused, and so is null. The message names the class given and
		// the class expected.
		if( !( keySpec instanceof RSAPublicKeySpec ) )
			throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
				new Object[] { ALGORITHM, ( keySpec != null ) ? keySpec.getClass().getName() : "null", RSAPublicKeySpec.class.getName() } ) );

		RSAPublicKeySpec spec = (RSAPublicKeySpec)keySpec;
		PublicKeyRSASpec template = new PublicKeyRSASpec();
		template.setModulus( spec.getModulus() );
		template.setPublicExponent( spec.getPublicExponent() );
		try
		{
			return new PublicKeyRSA( createKey( template ) );
		}
		catch( PKCS11Exception e )
		{
			throw new InvalidKeySpecException( e.getMessage() );
		}
	}


	protected PrivateKey engineGeneratePrivate ( KeySpec keySpec ) throws InvalidKeySpecException
	{
		if( keySpec instanceof PKCS8EncodedKeySpec )
			keySpec = jdk().getKeySpec( jdk().generatePrivate( keySpec ), RSAPrivateKeySpec.class );
		if( !( keySpec instanceof RSAPrivateKeySpec ) )
			throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
				new Object[] { ALGORITHM, ( keySpec != null ) ? keySpec.getClass().getName() : "null", RSAPrivateKeySpec.class.getName() } ) );

		RSAPrivateKeySpec spec = (RSAPrivateKeySpec)keySpec;
		PrivateKeyRSASpec template = new PrivateKeyRSASpec();
		template.setModulus( spec.getModulus() );
		template.setPrivateExponent( spec.getPrivateExponent() );
		// Example: an RSAPrivateCrtKeySpec sets all eight values and yields a PrivateKeyRSACrt. A
		// plain RSAPrivateKeySpec sets only the modulus and private exponent and yields a
		// PrivateKeyRSA.
		boolean crt = ( keySpec instanceof RSAPrivateCrtKeySpec );
		if( crt )
		{
			RSAPrivateCrtKeySpec crtSpec = (RSAPrivateCrtKeySpec)keySpec;
			template.setPublicExponent( crtSpec.getPublicExponent() );
			template.setPrime1( crtSpec.getPrimeP() );
			template.setPrime2( crtSpec.getPrimeQ() );
			template.setExponent1( crtSpec.getPrimeExponentP() );
			template.setExponent2( crtSpec.getPrimeExponentQ() );
			template.setCoefficient( crtSpec.getCrtCoefficient() );
		}
		try
		{
			// createKey runs in only one branch, so exactly one token object is made per call.
			return crt ? new PrivateKeyRSACrt( createKey( template ) ) : new PrivateKeyRSA( createKey( template ) );
		}
		catch( PKCS11Exception e )
		{
			throw new InvalidKeySpecException( e.getMessage() );
		}
	}


	protected KeySpec engineGetKeySpec ( Key key, Class keySpec ) throws InvalidKeySpecException
	{
		if( key instanceof RSAPublicKey && keySpec.isAssignableFrom( RSAPublicKeySpec.class ) )
			return new RSAPublicKeySpec( ( (RSAPublicKey)key ).getModulus(), ( (RSAPublicKey)key ).getPublicExponent() );
		// The CRT case comes before the plain private case. Example: a CRT key asked for
		// RSAPrivateKeySpec.class passes this check, because RSAPrivateKeySpec is assignable from
		// RSAPrivateCrtKeySpec, and so returns the full CRT spec.
		if( key instanceof RSAPrivateCrtKey && keySpec.isAssignableFrom( RSAPrivateCrtKeySpec.class ) )
		{
			RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
			return new RSAPrivateCrtKeySpec( k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
				k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() );
		}
		if( key instanceof RSAPrivateKey && keySpec.isAssignableFrom( RSAPrivateKeySpec.class ) )
			return new RSAPrivateKeySpec( ( (RSAPrivateKey)key ).getModulus(), ( (RSAPrivateKey)key ).getPrivateExponent() );
		if( key instanceof RSAPublicKey && keySpec.isAssignableFrom( X509EncodedKeySpec.class ) )
			return new X509EncodedKeySpec( key.getEncoded() );
		// Encoded specs wrap key.getEncoded() as it is.
		if( key instanceof RSAPrivateKey && keySpec.isAssignableFrom( PKCS8EncodedKeySpec.class ) )
			return new PKCS8EncodedKeySpec( key.getEncoded() );
		// Reached for a key that is not RSA, or for a spec class no branch accepts.
		throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
			new Object[] { ALGORITHM, keySpec.getName(), key.getClass().getName() } ) );
	}


	protected Key engineTranslateKey ( Key key ) throws InvalidKeyException
	{
		try
		{
			// Other RSA keys are copied through their numeric spec. Because of the ordering in
			// engineGetKeySpec, a foreign CRT private key yields an RSAPrivateCrtKeySpec, so the
			// new token key keeps its CRT values.
			if( key instanceof PublicKeyRSA || key instanceof PrivateKeyRSA ) return key;
			if( key instanceof RSAPublicKey ) return engineGeneratePublic( engineGetKeySpec( key, RSAPublicKeySpec.class ) );
			if( key instanceof RSAPrivateKey ) return engineGeneratePrivate( engineGetKeySpec( key, RSAPrivateKeySpec.class ) );
		}
		catch( InvalidKeySpecException e )
		{
			throw new InvalidKeyException( e.getMessage() );
		}
		// Reached only for keys that are neither RSAPublicKey nor RSAPrivateKey.
		throw new InvalidKeyException( PKCS11JCELogFacility.getString( "KF_InvalidKey",
			new Object[] { ALGORITHM, key.getClass().getName(), RSAPublicKey.class.getName() + ", " + RSAPrivateKey.class.getName() } ) );
	}
}
