/*
 * Converts EC key specifications into ECDSA key objects made from templates by the inherited
 * createKey, and turns keys back into specs. All parsing goes through the key factory and
 * AlgorithmParameters of the provider named by CERTICOM. For a public key, the raw x and y are
 * joined into an uncompressed point (0x04, x, y) and wrapped as a DER OCTET STRING for the point
 * attribute. The curve parameters are DER encoded for the params attribute. engineGetKeySpec
 * reverses this: it rebuilds a provider key from the token attributes and lets the provider
 * produce the requested spec.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.jce.spec.PrivateKeyECDSASpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PublicKeyECDSASpec;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.security.interfaces.ECParams;
import javax.security.interfaces.ECPrivateKey;
import javax.security.interfaces.ECPublicKey;
import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECRawPublicKeySpec;

/**
 * The EC KeyFactory: turns key specs into ECDSA key objects on the token. The
 * encodings and the Certicom key specs come from the provider "Certicom".
 */
public class KFEC extends PKCS11KeyFactory
{
	private static final String ALGORITHM = "EC";
	private static final String CERTICOM = "Certicom";


	public KFEC ()
	{
	}


	/**
	 * Any failure to get the provider's factory is logged at level 2 and reported as
	 * InvalidKeySpecException, for example when the provider is not installed.
	 */
	private static KeyFactory certicom () throws InvalidKeySpecException
	{
		try
		{
			return KeyFactory.getInstance( ALGORITHM, CERTICOM );
		}
		catch( Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new InvalidKeySpecException( e.toString() );
		}
	}


	// the DER encoded parameters of a curve, and back
	private static byte[] encode ( ECParams params ) throws Exception
	{
		// Curve parameters are DER encoded by the provider's ECDSA AlgorithmParameters. The
		// callers catch any Exception thrown here.
		AlgorithmParameters ap = AlgorithmParameters.getInstance( "ECDSA", CERTICOM );
		ap.init( (ECParameterSpec)params );
		return ap.getEncoded();
	}


	private static ECParameterSpec decode ( PKCS11Object key ) throws Exception
	{
		AlgorithmParameters ap = AlgorithmParameters.getInstance( "ECDSA", CERTICOM );
		// Reads the token object's ECDSA_PARAMS attribute and parses it with the provider's
		// "namedCurve" format string.
		ap.init( key.getByteArrayAttributeValue( PKCS11Attribute.ECDSA_PARAMS ), "namedCurve" );
		return (ECParameterSpec)ap.getParameterSpec( ECParameterSpec.class );
	}


	// CKA_EC_POINT: the DER OCTET STRING of the encoded point
	private static byte[] octetString ( byte[] point )
	{
		// n is the header size. Below 128 bytes it is the tag plus one length byte in short form;
		// otherwise it is the tag, 0x81 and one length byte. Example: a 65-byte point gives n = 2
		// and the header 04 41; a 133-byte point gives n = 3 and the header 04 81 85.
		int n = ( point.length < 128 ) ? 2 : 3;
		byte[] der = new byte[n + point.length];
		der[0] = 4;
		der[1] = ( n == 2 ) ? (byte)point.length : (byte)0x81;
		// With n = 2 this writes index 1 again with the same byte; with n = 3 it fills index 2.
		der[n - 1] = (byte)point.length;
		System.arraycopy( point, 0, der, n, point.length );
		return der;
	}


	protected PublicKey engineGeneratePublic ( KeySpec keySpec ) throws InvalidKeySpecException
	{
		// The provider parses the spec, so any spec class it accepts works here, and its parse
		// errors surface as its InvalidKeySpecException.
		ECPublicKey key = (ECPublicKey)certicom().generatePublic( keySpec );
		byte[] x = key.getX(), y = key.getY();
		// Example: with 32-byte x and y the point is 65 bytes, 0x04 followed by x and then y.
		byte[] point = new byte[1 + x.length + y.length];
		point[0] = 4;
		System.arraycopy( x, 0, point, 1, x.length );
		System.arraycopy( y, 0, point, 1 + x.length, y.length );
		PublicKeyECDSASpec template = new PublicKeyECDSASpec();
		try
		{
			template.setParams( encode( key.getParams() ) );
			template.setPoint( octetString( point ) );
			return new PublicKeyEC( createKey( template ) );
		}
		catch( Exception e )
		{
			// A failure in encoding or in createKey becomes InvalidKeySpecException carrying the
			// cause's message.
			throw new InvalidKeySpecException( e.getMessage() );
		}
	}


	protected PrivateKey engineGeneratePrivate ( KeySpec keySpec ) throws InvalidKeySpecException
	{
		ECPrivateKey key = (ECPrivateKey)certicom().generatePrivate( keySpec );
		PrivateKeyECDSASpec template = new PrivateKeyECDSASpec();
		try
		{
			template.setParams( encode( key.getParams() ) );
			// The getExp bytes are read as an unsigned big-endian number, so a set top bit does
			// not make the value negative.
			template.setValue( new BigInteger( 1, key.getExp() ) );
			return new PrivateKeyEC( createKey( template ) );
		}
		catch( Exception e )
		{
			throw new InvalidKeySpecException( e.getMessage() );
		}
	}


	protected KeySpec engineGetKeySpec ( Key key, Class keySpec ) throws InvalidKeySpecException
	{
		try
		{
			// the token's keys as keys of the provider "Certicom"
			if( key instanceof PublicKeyEC )
			{
				byte[] der = ( (PKCS11Key)key ).key.getByteArrayAttributeValue( PKCS11Attribute.EC_POINT );
				// Skips the OCTET STRING header. Short form takes 2 bytes; long form adds the
				// count held in the low 7 bits of der[1]. Example: 04 81 85 gives n = 2 + 1 = 3.
				int n = ( ( der[1] & 0x80 ) != 0 ) ? 2 + ( der[1] & 0x7f ) : 2;
				byte[] point = new byte[der.length - n];
				System.arraycopy( der, n, point, 0, point.length );
				key = certicom().generatePublic( new ECRawPublicKeySpec( point, decode( ( (PKCS11Key)key ).key ) ) );
			}
			else if( key instanceof PrivateKeyEC )
			{
				// toByteArray may add a leading zero byte when the value's top bit is set.
				BigInteger s = ( (PKCS11Key)key ).key.getBigIntegerAttributeValue( PKCS11Attribute.VALUE );
				key = certicom().generatePrivate( new ECPrivateKeySpec( s.toByteArray(), decode( ( (PKCS11Key)key ).key ) ) );
			}
			// Keys that are not token keys go to the provider unchanged.
			return certicom().getKeySpec( key, keySpec );
		}
		catch( InvalidKeySpecException e )
		{
			// Rethrown as is, so that only other exceptions get logged and wrapped.
			throw e;
		}
		catch( Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, e );
			throw new InvalidKeySpecException( e.toString() );
		}
	}


	protected Key engineTranslateKey ( Key key ) throws InvalidKeyException
	{
		try
		{
			if( key instanceof PublicKeyEC || key instanceof PrivateKeyEC ) return key;
			// A foreign public key is re-encoded by the provider as X.509; anything else is
			// re-encoded as PKCS#8. The encoding is then regenerated on the token. A key the
			// provider can't encode fails as InvalidKeyException.
			if( key instanceof PublicKey ) return engineGeneratePublic( certicom().getKeySpec( key, X509EncodedKeySpec.class ) );
			return engineGeneratePrivate( certicom().getKeySpec( key, PKCS8EncodedKeySpec.class ) );
		}
		catch( InvalidKeySpecException e )
		{
			throw new InvalidKeyException( e.getMessage() );
		}
	}
}
