/*
 * Converts DSA key specifications into key objects made from templates by the inherited createKey,
 * and turns DSA keys back into specs. Encoded X.509 and PKCS#8 specs are first decoded by the
 * JDK's DSA key factory into DSAPublicKeySpec or DSAPrivateKeySpec. Their p, q, g and y or x then
 * fill a PublicKeyDSASpec or PrivateKeyDSASpec template. engineGetKeySpec reads the same numbers
 * back from any DSAPublicKey or DSAPrivateKey. engineTranslateKey chains the two steps, while keys
 * already of the wrapper classes pass through unchanged. The package-private spectox509 and
 * spectopkcs8 give the DER encodings of numeric specs.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.jce.spec.PrivateKeyDSASpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PublicKeyDSASpec;
import com.pribenix.utils.StaticLog;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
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
 * The DSA KeyFactory: turns key specs into DSA key objects on the token.
 */
public class KFDSA extends PKCS11KeyFactory
{
	/**
	 * Algorithm name for the JDK factory and for the error messages below.
	 */
	private static final String ALGORITHM = "DSA";


	public KFDSA ()
	{
	}


	// the JDK's DSA key factory does the DER work
	private static KeyFactory jdk ()
	{
		// A new JDK factory is fetched on every call. If the "SUN" provider lookup fails, the
		// error is logged at level 2 and rethrown unchecked, so callers of jdk() handle no checked
		// exception from it.
		try
		{
			return KeyFactory.getInstance( ALGORITHM, "SUN" );
		}
		catch( GeneralSecurityException e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new RuntimeException( e.toString() );
		}
	}


	/**
	 * Returns the X.509 DER by letting the JDK build a public key from the spec and asking for its
	 * encoding. An invalid spec is logged at level 3 and rethrown unchecked.
	 */
	static byte[] spectox509 ( DSAPublicKeySpec spec )
	{
		try
		{
			return jdk().generatePublic( spec ).getEncoded();
		}
		catch( InvalidKeySpecException e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, e );
			throw new RuntimeException( e.toString() );
		}
	}


	/**
	 * Same as spectox509 for a private spec, giving PKCS#8 DER.
	 */
	static byte[] spectopkcs8 ( DSAPrivateKeySpec spec )
	{
		try
		{
			return jdk().generatePrivate( spec ).getEncoded();
		}
		catch( InvalidKeySpecException e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, e );
			throw new RuntimeException( e.toString() );
		}
	}


	protected PublicKey engineGeneratePublic ( KeySpec keySpec ) throws InvalidKeySpecException
	{
		// The encoding is decoded in two JDK steps, DER to key and then key to DSAPublicKeySpec,
		// so the rest of the method handles only one spec class. Bad DER fails here with the JDK's
		// InvalidKeySpecException.
		if( keySpec instanceof X509EncodedKeySpec )
			keySpec = jdk().getKeySpec( jdk().generatePublic( keySpec ), DSAPublicKeySpec.class );
		// Every other spec class is refused, and so is null. The message names the algorithm, the
		// class given (or "null") and the class expected.
		if( !( keySpec instanceof DSAPublicKeySpec ) )
			throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
				new Object[] { ALGORITHM, ( keySpec != null ) ? keySpec.getClass().getName() : "null", DSAPublicKeySpec.class.getName() } ) );

		DSAPublicKeySpec spec = (DSAPublicKeySpec)keySpec;
		// Mapping: p becomes the prime, q the subprime, g the base and y the value.
		PublicKeyDSASpec template = new PublicKeyDSASpec();
		template.setPrime( spec.getP() );
		template.setSubPrime( spec.getQ() );
		template.setBase( spec.getG() );
		template.setValue( spec.getY() );
		try
		{
			// A token error is passed on as InvalidKeySpecException with the same message, the
			// only checked exception this method may throw.
			return new PublicKeyDSA( createKey( template ) );
		}
		catch( PKCS11Exception e )
		{
			throw new InvalidKeySpecException( e.getMessage() );
		}
	}


	protected PrivateKey engineGeneratePrivate ( KeySpec keySpec ) throws InvalidKeySpecException
	{
		// Mirrors engineGeneratePublic: PKCS#8 DER is decoded by the JDK, and x goes into the
		// template as the value.
		if( keySpec instanceof PKCS8EncodedKeySpec )
			keySpec = jdk().getKeySpec( jdk().generatePrivate( keySpec ), DSAPrivateKeySpec.class );
		if( !( keySpec instanceof DSAPrivateKeySpec ) )
			throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
				new Object[] { ALGORITHM, ( keySpec != null ) ? keySpec.getClass().getName() : "null", DSAPrivateKeySpec.class.getName() } ) );

		DSAPrivateKeySpec spec = (DSAPrivateKeySpec)keySpec;
		PrivateKeyDSASpec template = new PrivateKeyDSASpec();
		template.setPrime( spec.getP() );
		template.setSubPrime( spec.getQ() );
		template.setBase( spec.getG() );
		template.setValue( spec.getX() );
		try
		{
			return new PrivateKeyDSA( createKey( template ) );
		}
		catch( PKCS11Exception e )
		{
			throw new InvalidKeySpecException( e.getMessage() );
		}
	}


	protected KeySpec engineGetKeySpec ( Key key, Class keySpec ) throws InvalidKeySpecException
	{
		// Numeric specs are checked before encoded ones. Because of isAssignableFrom, asking for a
		// supertype matches the first case that fits. Example: a DSAPublicKey asked for
		// KeySpec.class returns a DSAPublicKeySpec, not an X509EncodedKeySpec.
		if( key instanceof DSAPublicKey && keySpec.isAssignableFrom( DSAPublicKeySpec.class ) )
		{
			DSAParams p = ( (DSAPublicKey)key ).getParams();
			return new DSAPublicKeySpec( ( (DSAPublicKey)key ).getY(), p.getP(), p.getQ(), p.getG() );
		}
		if( key instanceof DSAPrivateKey && keySpec.isAssignableFrom( DSAPrivateKeySpec.class ) )
		{
			DSAParams p = ( (DSAPrivateKey)key ).getParams();
			return new DSAPrivateKeySpec( ( (DSAPrivateKey)key ).getX(), p.getP(), p.getQ(), p.getG() );
		}
		// The encoded specs wrap key.getEncoded() as it is, so they hold whatever encoding the key
		// class returns.
		if( key instanceof DSAPublicKey && keySpec.isAssignableFrom( X509EncodedKeySpec.class ) )
			return new X509EncodedKeySpec( key.getEncoded() );
		if( key instanceof DSAPrivateKey && keySpec.isAssignableFrom( PKCS8EncodedKeySpec.class ) )
			return new PKCS8EncodedKeySpec( key.getEncoded() );
		// Reached for a key that is not DSA, or for a spec class no branch accepts.
		throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
			new Object[] { ALGORITHM, keySpec.getName(), key.getClass().getName() } ) );
	}


	protected Key engineTranslateKey ( Key key ) throws InvalidKeyException
	{
		try
		{
			// Any other DSA key is copied through its numeric spec into a new key made by
			// createKey.
			if( key instanceof PublicKeyDSA || key instanceof PrivateKeyDSA ) return key;
			if( key instanceof DSAPublicKey ) return engineGeneratePublic( engineGetKeySpec( key, DSAPublicKeySpec.class ) );
			if( key instanceof DSAPrivateKey ) return engineGeneratePrivate( engineGetKeySpec( key, DSAPrivateKeySpec.class ) );
		}
		catch( InvalidKeySpecException e )
		{
			throw new InvalidKeyException( e.getMessage() );
		}
		// Reached only for keys that are neither DSAPublicKey nor DSAPrivateKey.
		throw new InvalidKeyException( PKCS11JCELogFacility.getString( "KF_InvalidKey",
			new Object[] { ALGORITHM, key.getClass().getName(), DSAPublicKey.class.getName() + ", " + DSAPrivateKey.class.getName() } ) );
	}
}
