/*
 * Base for key pair generators that create a public and private key on the token with one
 * mechanism. Subclasses fill the two templates in initializeTemplates and wrap the two resulting
 * objects in createKeyPair. Session handling matches the secret-key generator: a given session is
 * kept, otherwise one is borrowed per generateKeyPair call and released in finally.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11KeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11PrivateKeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11PublicKeySpec;
import com.pribenix.utils.StaticLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Represents a generator of key pairs.
 */
abstract class PKCS11KeyPairGenerator extends KeyPairGenerator
{
	protected PKCS11Session session;
	protected boolean givenSession = false;

	protected PKCS11Mechanism kpg_mechanism;

	protected PKCS11PublicKeySpec pubTemplate;
	protected PKCS11PrivateKeySpec privTemplate;


	protected PKCS11KeyPairGenerator ( String algorithm, PKCS11Mechanism kpg_mechanism )
	{
		super( algorithm );
		this.kpg_mechanism = kpg_mechanism;
		session = null;
		// This runs before the subclass constructor body, so subclass fields are still at their
		// defaults inside initializeTemplates.
		initializeTemplates();
	}


	public PKCS11KeyPairGenerator( String algorithm, PKCS11Mechanism kpg_mechanism, PKCS11Session session )
	{
		super( algorithm );
		this.kpg_mechanism = kpg_mechanism;
		this.session = session;
		givenSession = true;
		initializeTemplates();
	}

	protected abstract KeyPair createKeyPair( PKCS11Object pubKey, PKCS11Object privKey );


	public KeyPair generateKeyPair()
	{
		// Setup templates: drop CKA_LOCAL, CKA_ALWAYS_SENSITIVE and CKA_NEVER_EXTRACTABLE
		pubTemplate.removeAttribute( 355 );
		// These are stripped again on each call, so templates changed between calls never carry
		// them.
		privTemplate.removeAttribute( 357 );
		privTemplate.removeAttribute( 356 );

		StaticLog.write(
			PKCS11JCELogFacility.getFacility(),
			6,
			"P11KPG_GenKeyPair",
			new Object[] { pubTemplate.toString( 4 ), privTemplate.toString( 4 ) } );
		try
		{
			if( !givenSession ) session = PribenixCryptokiSlot.getSlotSession();
			PKCS11Object[] keys = session.generateKeyPair( kpg_mechanism.getType(), kpg_mechanism.getParameter(), pubTemplate.getTypes(), pubTemplate.getValues(), privTemplate.getTypes(), privTemplate.getValues() );

			// The first object returned is taken as the public key and the second as the private
			// key.
			return createKeyPair( keys[0], keys[1] );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write(
			PKCS11JCELogFacility.getFacility(), 2, e );
			// PKCS11Exception is logged, then rethrown unchecked with only its message, since
			// generateKeyPair declares no checked exceptions.
			throw new RuntimeException( e.getMessage() );
		}
		finally
		{
			releaseSession();
		}
	}


	protected abstract void initializeTemplates();


	/**
	 * Copies every attribute of source into dest except the key type (256), so dest keeps its own
	 * key type.
	 */
	protected static final void mergeTemplates( PKCS11KeySpec dest, PKCS11KeySpec source )
	{
		PKCS11Attribute attributes[] = source.getAttributes();
		for( int i = 0; i < attributes.length; i++ )
		{
			// CKA_KEY_TYPE is not copied
			if( attributes[i].getType() == 256 ) continue;
			dest.addAttribute( attributes[i] );
		}
	}


	protected void releaseSession()
	{
		// Releases only a borrowed session and clears the field, so the next call borrows a fresh
		// one.
		if( session != null && !givenSession )
		{
			PribenixCryptokiSlot.releaseSlotSession( session );
			session = null;
		}
	}
}
