/*
 * Base class for JCE ciphers whose work runs in a PKCS#11 session. Subclasses supply the key
 * check, whether a mechanism needs an IV, and the block size. This class uses the mechanism field
 * to drive the session's encrypt or decrypt calls. engineInit resets any running operation and
 * records the key's token object, the direction and the parameters, but it starts nothing. The
 * first engineUpdate or engineDoFinal calls activate, which takes a slot session if none was given
 * and calls encryptInit or decryptInit. engineDoFinal finishes and resets, keeping the operation
 * open only when the output buffer was too small, so that the call can be repeated.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * Represents a cipher whose operations run on the token.
 */
abstract class PKCS11Cipher extends CipherSpi
{
	/**
	 * Package-visible aliases of library constants under their PKCS#11 names.
	 */
	static final int CKM_RC2_ECB = PKCS11Mechanism.RC2_ECB;
	static final int CKM_RC2_CBC = PKCS11Mechanism.RC2_CBC;
	static final int CKM_RC2_CBC_PAD = PKCS11Mechanism.RC2_CBC_PAD;
	static final int CKF_ENCRYPT = PKCS11MechanismInfo.ENCRYPT;
	static final int CKF_DECRYPT = PKCS11MechanismInfo.DECRYPT;
	static final int CKA_VALUE_LEN = PKCS11Attribute.VALUE_LEN;

	// parameter specs tried, in this order, on AlgorithmParameters
	private static final Class[] SPEC_CLASSES = { IvParameterSpec.class, RC2ParameterSpec.class, RC5ParameterSpec.class };
	/**
	 * Zero-length buffer passed to the final call in engineReset.
	 */
	private static final byte[] EMPTY = new byte[0];

	/**
	 * True when the session came from the constructor. releaseSession then leaves that session
	 * open and assigned.
	 */
	private boolean givenSession = false;

	protected String algorithm;
	protected PKCS11Mechanism mechanism;
	protected PKCS11Object pkcs11Key;
	/**
	 * Set by activate once the init call succeeds, and cleared when the operation finishes or is
	 * reset. While it is false, engineUpdate and engineDoFinal start the operation first.
	 */
	protected boolean isActive = false;
	protected boolean encrypt;
	protected PKCS11Session session;
	/**
	 * Parameters passed to the token's init call and reported by engineGetIV and
	 * engineGetParameters. It is null when the mechanism takes no IV.
	 */
	protected AlgorithmParameterSpec parameters;


	protected PKCS11Cipher ( String algorithm )
	{
		this.algorithm = algorithm;
	}


	protected PKCS11Cipher ( String algorithm, PKCS11Session session )
	{
		this.algorithm = algorithm;
		this.session = session;
		givenSession = true;
	}


	/**
	 * Tells whether the slot offers a mechanism.
	 *
	 * @param mechType a mechanism type.
	 * @return true if the slot knows the mechanism.
	 */
	static boolean isSupp ( int mechType )
	{
		try
		{
			// Asks for the mechanism's info only to see whether the call throws. MECHANISM_INVALID
			// is logged at level 6 and other errors at level 2; both return false.
			PribenixCryptokiSlot.getSlot().getMechanismInfo( mechType );
			return true;
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write(
				PKCS11JCELogFacility.getFacility(), ( e.getCode() == PKCS11Exception.MECHANISM_INVALID ) ? 6 : 2, e );
			return false;
		}
	}


	protected abstract void checkKey ( Key key ) throws InvalidKeyException;


	protected abstract boolean needsIV ( PKCS11Mechanism mechanism );


	protected byte[] getIV ( AlgorithmParameterSpec spec ) throws InvalidAlgorithmParameterException
	{
		// Only IvParameterSpec carries an IV here. Other specs, RC2 and RC5 ones included, are
		// refused unless a subclass overrides this method.
		if( spec instanceof IvParameterSpec ) return ( (IvParameterSpec)spec ).getIV();

		throw new InvalidAlgorithmParameterException(
			PKCS11JCELogFacility.getString( "CP_InvalidAlgorithmParameterSpec",
				new Object[] { algorithm, ( spec != null ) ? spec.getClass().getName() : "null", IvParameterSpec.class.getName() } ) );
	}


	protected AlgorithmParameterSpec processParams ( PKCS11Mechanism mechanism, AlgorithmParameterSpec spec )
		throws InvalidAlgorithmParameterException
	{
		if( spec == null )
		{
			// Example: with no spec, a mechanism that needs an IV gets engineGetBlockSize() fresh
			// token random bytes when encrypting, such as 8 bytes for an 8-byte block. The same
			// case throws when decrypting.
			if( !needsIV( mechanism ) ) return null;
			// decryption needs the IV of the encryption
			if( !encrypt )
				throw new InvalidAlgorithmParameterException( PKCS11JCELogFacility.getString( "CP_InvalidAlgorithmParameterSpec",
					new Object[] { algorithm, "null", IvParameterSpec.class.getName() } ) );
			byte[] iv = new byte[engineGetBlockSize()];
			getRandomBytes( iv );
			return new IvParameterSpec( iv );
		}
		// Called only to validate the spec. The returned IV is dropped and the spec is kept as
		// given.
		getIV( spec );
		return spec;
	}


	/**
	 * Fills the array with random bytes of the token.
	 */
	protected void getRandomBytes ( byte[] bytes )
	{
		// Uses the cipher's own session if it has one. Otherwise it borrows a slot session just
		// for this call.
		PKCS11Session s = session;
		try
		{
			if( s == null ) s = PribenixCryptokiSlot.getSlotSession();
			s.generateRandom( bytes, 0, bytes.length );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new RuntimeException( e.getMessage() );
		}
		finally
		{
			// Only a borrowed session is given back. If getSlotSession itself fails, s still
			// equals session (both null), so nothing is released.
			if( s != session ) PribenixCryptokiSlot.releaseSlotSession( s );
		}
	}


	/**
	 * Starts the operation on the token.
	 */
	protected void activate ()
	{
		try
		{
			// The session is taken here rather than in engineInit, so a borrowed one is held only
			// while an operation runs.
			if( session == null ) session = PribenixCryptokiSlot.getSlotSession();
			if( encrypt )
				session.encryptInit( mechanism.getType(), parameters, pkcs11Key );
			else
				session.decryptInit( mechanism.getType(), parameters, pkcs11Key );
			isActive = true;
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			// A borrowed session is returned as soon as the init fails, before the error is
			// rethrown unchecked.
			releaseSession();
			throw new RuntimeException( e.getMessage() );
		}
	}


	protected void releaseSession ()
	{
		// A session from the constructor stays assigned, so the next activate reuses it.
		if( session != null && !givenSession )
		{
			PribenixCryptokiSlot.releaseSlotSession( session );
			session = null;
		}
	}


	protected void engineReset ()
	{
		if( isActive )
		{
			// a call the token refuses ends its operation
			try
			{
				if( encrypt ) session.encryptFinal( EMPTY, 1 );
				else session.decryptFinal( EMPTY, 1 );
			}
			catch( PKCS11Exception e )
			{
				// The refusal is the expected outcome, so it is only logged at level 6.
				StaticLog.write( PKCS11JCELogFacility.getFacility(), 6, e );
			}
		}
		// Every reset ends with no active operation and no borrowed session, whether or not an
		// operation was running.
		isActive = false;
		releaseSession();
	}


	protected void engineInit ( int opmode, Key key, SecureRandom random ) throws InvalidKeyException
	{
		try
		{
			// Passes a null spec, so processParams decides what happens. Its
			// InvalidAlgorithmParameterException, thrown when decrypting with an IV mechanism, is
			// reported as InvalidKeyException.
			engineInit( opmode, key, (AlgorithmParameterSpec)null, random );
		}
		catch( InvalidAlgorithmParameterException e )
		{
			throw new InvalidKeyException( e.getMessage() );
		}
	}


	protected void engineInit ( int opmode, Key key, AlgorithmParameters params, SecureRandom random )
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		AlgorithmParameterSpec spec = null;
		// The loop runs only when params is given, trying each class of SPEC_CLASSES in order
		// until one converts. If all three fail, i reaches SPEC_CLASSES.length and the method
		// throws, naming the parameters' algorithm.
		for( int i = 0; params != null && spec == null; i++ )
		{
			if( i == SPEC_CLASSES.length )
				throw new InvalidAlgorithmParameterException( PKCS11JCELogFacility.getString( "CP_InvalidAlgorithmParameterSpec",
					new Object[] { algorithm, params.getAlgorithm(), IvParameterSpec.class.getName() } ) );
			try
			{
				spec = params.getParameterSpec( SPEC_CLASSES[i] );
			}
			catch( Exception e )
			{
				// try the next spec class
			}
		}
		engineInit( opmode, key, spec, random );
	}


	protected void engineInit ( int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random )
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The reset comes first, so a previous operation and its borrowed session are ended even
		// if the new key is refused.
		engineReset();
		if( key == null ) throw new InvalidKeyException( PKCS11JCELogFacility.getString( "CP_KeyNull" ) );
		checkKey( key );
		pkcs11Key = ( (PKCS11Key)key ).key;
		// WRAP_MODE counts as encryption; UNWRAP_MODE, like DECRYPT_MODE, counts as decryption.
		encrypt = ( opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE );
		// session is null here unless one was given to the constructor, since engineReset has
		// released any borrowed one.
		PribenixCryptokiSlot.seedSlotRNG( session, random );
		// encrypt must already be set at this point, because processParams reads it.
		parameters = processParams( mechanism, params );
	}


	protected int engineGetOutputSize ( int inputLen )
	{
		// Example: 20 input bytes with 8-byte blocks give 36. For a key with a 2048-bit modulus
		// the size becomes at least (2048 + 7) >> 3 = 256.
		int size = inputLen + 2 * engineGetBlockSize();
		try
		{
			// RSA keys: at most one modulus
			if( pkcs11Key != null )
				size = Math.max( size, ( pkcs11Key.getBigIntegerAttributeValue( PKCS11Attribute.MODULUS ).bitLength() + 7 ) >> 3 );
		}
		catch( PKCS11Exception e )
		{
			// not an RSA key
		}
		return size;
	}


	protected byte[] engineGetIV ()
	{
		try
		{
			// Only a kept IvParameterSpec yields an IV; any other spec gives null.
			return ( parameters != null ) ? getIV( parameters ) : null;
		}
		catch( InvalidAlgorithmParameterException e )
		{
			return null;
		}
	}


	protected AlgorithmParameters engineGetParameters ()
	{
		if( parameters == null ) return null;
		try
		{
			// Built with the default provider for the cipher's algorithm name. Any failure is
			// logged at level 6 and returns null.
			AlgorithmParameters params = AlgorithmParameters.getInstance( algorithm );
			params.init( parameters );
			return params;
		}
		catch( Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 6, e );
			return null;
		}
	}


	protected byte[] engineUpdate ( byte[] input, int inputOffset, int inputLen )
	{
		byte[] output = new byte[engineGetOutputSize( inputLen )];
		try
		{
			// The result is trimmed to the byte count the session wrote. A too-small buffer
			// becomes an unchecked exception, since this form can't report ShortBufferException.
			return ArrayUtils.trim( output, engineUpdate( input, inputOffset, inputLen, output, 0 ) );
		}
		catch( ShortBufferException e )
		{
			throw new RuntimeException( e.toString() );
		}
	}


	protected int engineUpdate ( byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset )
		throws ShortBufferException
	{
		// Before any init there is no key, so the call fails at once.
		if( pkcs11Key == null ) throw new IllegalStateException( PKCS11JCELogFacility.getString( "CP_KeyNull" ) );
		if( !isActive ) activate();
		try
		{
			return encrypt ?
				session.encryptUpdate( input, inputOffset, inputLen, output, outputOffset ) :
				session.decryptUpdate( input, inputOffset, inputLen, output, outputOffset );
		}
		catch( PKCS11Exception e )
		{
			// BUFFER_TOO_SMALL leaves the operation open so the caller can retry with a larger
			// buffer. Any other error ends the operation through engineReset.
			if( e.getCode() == PKCS11Exception.BUFFER_TOO_SMALL ) throw new ShortBufferException( e.getMessage() );
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			engineReset();
			throw new RuntimeException( e.getMessage() );
		}
	}


	protected byte[] engineDoFinal ( byte[] input, int inputOffset, int inputLen )
		throws IllegalBlockSizeException, BadPaddingException
	{
		byte[] output = new byte[engineGetOutputSize( inputLen )];
		try
		{
			return ArrayUtils.trim( output, engineDoFinal( input, inputOffset, inputLen, output, 0 ) );
		}
		catch( ShortBufferException e )
		{
			throw new RuntimeException( e.toString() );
		}
	}


	protected int engineDoFinal ( byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset )
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		if( pkcs11Key == null ) throw new IllegalStateException( PKCS11JCELogFacility.getString( "CP_KeyNull" ) );
		if( !isActive ) activate();
		boolean keepActive = false;
		try
		{
			// Remaining input goes through engineUpdate first, so n counts those bytes and the
			// final output is appended at outputOffset + n.
			int n = ( inputLen > 0 ) ? engineUpdate( input, inputOffset, inputLen, output, outputOffset ) : 0;
			n += encrypt ? session.encryptFinal( output, outputOffset + n ) : session.decryptFinal( output, outputOffset + n );
			// Cleared before the reset in finally, so engineReset skips its ending call after a
			// successful final.
			isActive = false;
			return n;
		}
		catch( ShortBufferException e )
		{
			// A short buffer keeps both the operation and the session, so the same call can be
			// retried.
			keepActive = true;
			throw e;
		}
		catch( PKCS11Exception e )
		{
			switch( e.getCode() )
			{
				case PKCS11Exception.BUFFER_TOO_SMALL:
					keepActive = true;
					throw new ShortBufferException( e.getMessage() );
				// Length errors map to IllegalBlockSizeException and invalid encrypted data maps
				// to BadPaddingException, the exceptions Cipher callers handle.
				case PKCS11Exception.DATA_LEN_RANGE:
				case PKCS11Exception.ENCRYPTED_DATA_LEN_RANGE:
					throw new IllegalBlockSizeException( e.getMessage() );
				case PKCS11Exception.ENCRYPTED_DATA_INVALID:
					throw new BadPaddingException( e.getMessage() );
				default:
					StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
					throw new RuntimeException( e.getMessage() );
			}
		}
		finally
		{
			// Every other outcome, success included, ends in engineReset, which releases a
			// borrowed session.
			if( !keepActive ) engineReset();
		}
	}
}
