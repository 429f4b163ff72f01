/*
 * Defines the numeric mechanism codes as int constants, pairs one code with an optional parameter
 * object in an instance, and turns a code back into the name of a matching constant. The reverse
 * lookup in toString(int) scans this class's own declared fields by reflection, so a constant
 * added here is found without any table to update. Several names share one value (each CAST5 code
 * equals its CAST128 twin), so a lookup of such a value yields just one of the names.
 */
package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;

import java.lang.reflect.Field;

public class PKCS11Mechanism
{
	/**
	 * Each constant is one mechanism code, grouped by algorithm, and many groups start with their
	 * key generation code, e.g. DES_KEY_GEN 0x120 then DES_ECB 0x121. VENDOR_DEFINED is
	 * 0x80000000, which as a Java int is Integer.MIN_VALUE, so signed comparisons against it do
	 * not follow the hex order.
	 */
	public static final int
		RSA_PKCS_KEY_PAIR_GEN            = 0x00000000,
		RSA_PKCS                         = 0x00000001,
		RSA_9796                         = 0x00000002,
		RSA_X_509		     			 = 0x00000003,
		MD2_RSA_PKCS					 = 0x00000004,
		MD5_RSA_PKCS					 = 0x00000005,
		SHA1_RSA_PKCS                    = 0x00000006,
		DSA_KEY_PAIR_GEN                 = 0x00000010,
		DSA                              = 0x00000011,
		DSA_SHA1                         = 0x00000012,
		DH_PKCS_KEY_PAIR_GEN	         = 0x00000020,
		DH_PKCS_DERIVE	                 = 0x00000021,
		RC2_KEY_GEN                      = 0x00000100,
		RC2_ECB                          = 0x00000101,
		RC2_CBC                          = 0x00000102,
		RC2_MAC                          = 0x00000103,
		RC2_MAC_GENERAL                  = 0x00000104,
		RC2_CBC_PAD                      = 0x00000105,
		RC4_KEY_GEN                      = 0x00000110,
		RC4                              = 0x00000111,
		DES_KEY_GEN                      = 0x00000120,
		DES_ECB                          = 0x00000121,
		DES_CBC                          = 0x00000122,
		DES_MAC                          = 0x00000123,
		DES_MAC_GENERAL                  = 0x00000124,
		DES_CBC_PAD                      = 0x00000125,
		DES2_KEY_GEN	                 = 0x00000130,
		DES3_KEY_GEN                     = 0x00000131,
		DES3_ECB                         = 0x00000132,
		DES3_CBC                         = 0x00000133,
		DES3_MAC                         = 0x00000134,
		DES3_MAC_GENERAL                 = 0x00000135,
		DES3_CBC_PAD                     = 0x00000136,
		CDMF_KEY_GEN                     = 0x00000140,
		CDMF_ECB                         = 0x00000141,
		CDMF_CBC                         = 0x00000142,
		CDMF_MAC                         = 0x00000143,
		CDMF_MAC_GENERAL                 = 0x00000144,
		CDMF_CBC_PAD                     = 0x00000145,
		MD2                              = 0x00000200,
		MD2_HMAC                         = 0x00000201,
		MD2_HMAC_GENERAL                 = 0x00000202,
		MD5                              = 0x00000210,
		MD5_HMAC                         = 0x00000211,
		MD5_HMAC_GENERAL                 = 0x00000212,
		SHA_1                            = 0x00000220,
		SHA_1_HMAC                       = 0x00000221,
		SHA_1_HMAC_GENERAL               = 0x00000222,
		CAST_KEY_GEN                     = 0x00000300,
		CAST_ECB                         = 0x00000301,
		CAST_CBC                         = 0x00000302,
		CAST_MAC                         = 0x00000303,
		CAST_MAC_GENERAL                 = 0x00000304,
		CAST_CBC_PAD                     = 0x00000305,
		CAST3_KEY_GEN                    = 0x00000310,
		CAST3_ECB                        = 0x00000311,
		CAST3_CBC                        = 0x00000312,
		CAST3_MAC                        = 0x00000313,
		CAST3_MAC_GENERAL                = 0x00000314,
		CAST3_CBC_PAD                    = 0x00000315,
		CAST5_KEY_GEN                    = 0x00000320,
		CAST128_KEY_GEN                  = 0x00000320,
		CAST5_ECB                        = 0x00000321,
		CAST128_ECB                      = 0x00000321,
		CAST5_CBC                        = 0x00000322,
		CAST128_CBC                      = 0x00000322,
		CAST5_MAC                        = 0x00000323,
		CAST128_MAC                      = 0x00000323,
		CAST5_MAC_GENERAL                = 0x00000324,
		CAST128_MAC_GENERAL              = 0x00000324,
		CAST5_CBC_PAD                    = 0x00000325,
		CAST128_CBC_PAD                  = 0x00000325,
		RC5_KEY_GEN                      = 0x00000330,
		RC5_ECB                          = 0x00000331,
		RC5_CBC                          = 0x00000332,
		RC5_MAC                          = 0x00000333,
		RC5_MAC_GENERAL                  = 0x00000334,
		RC5_CBC_PAD                      = 0x00000335,
		IDEA_KEY_GEN                     = 0x00000340,
		IDEA_ECB                         = 0x00000341,
		IDEA_CBC                         = 0x00000342,
		IDEA_MAC                         = 0x00000343,
		IDEA_MAC_GENERAL                 = 0x00000344,
		IDEA_CBC_PAD                     = 0x00000345,
		GENERIC_SECRET_KEY_GEN           = 0x00000350,
		CONCATENATE_BASE_AND_KEY         = 0x00000360,
		CONCATENATE_BASE_AND_DATA        = 0x00000362,
		CONCATENATE_DATA_AND_BASE        = 0x00000363,
		XOR_BASE_AND_DATA                = 0x00000364,
		EXTRACT_KEY_FROM_KEY             = 0x00000365,
		SSL3_PRE_MASTER_KEY_GEN          = 0x00000370,
		SSL3_MASTER_KEY_DERIVE           = 0x00000371,
		SSL3_KEY_AND_MAC_DERIVE          = 0x00000372,
		SSL3_MD5_MAC                     = 0x00000380,
		SSL3_SHA1_MAC                    = 0x00000381,
		MD5_KEY_DERIVATION               = 0x00000390,
		MD2_KEY_DERIVATION               = 0x00000391,
		SHA1_KEY_DERIVATION              = 0x00000392,
		PBE_MD2_DES_CBC                  = 0x000003a0,
		PBE_MD5_DES_CBC                  = 0x000003a1,
		PBE_MD5_CAST_CBC                 = 0x000003a2,
		PBE_MD5_CAST3_CBC                = 0x000003a3,
		PBE_MD5_CAST5_CBC                = 0x000003a4,
		PBE_MD5_CAST128_CBC              = 0x000003a4,
		PBE_SHA1_CAST5_CBC               = 0x000003a5,
		PBE_SHA1_CAST128_CBC             = 0x000003a5,
		PBE_SHA1_RC4_128                 = 0x000003a6,
		PBE_SHA1_RC4_40                  = 0x000003a7,
		PBE_SHA1_DES3_EDE_CBC            = 0x000003a8,
		PBE_SHA1_DES2_EDE_CBC            = 0x000003a9,
		PBE_SHA1_RC2_128_CBC             = 0x000003aa,
		PBE_SHA1_RC2_40_CBC              = 0x000003ab,
		PBA_SHA1_WITH_SHA1_HMAC          = 0x000003c0,
		KEY_WRAP_LYNKS                   = 0x00000400,
		KEY_WRAP_SET_OAEP                = 0x00000401,
		SKIPJACK_KEY_GEN		         = 0x00001000,
		SKIPJACK_ECB64			         = 0x00001001,
		SKIPJACK_CBC64			         = 0x00001002,
		SKIPJACK_OFB64			         = 0x00001003,
		SKIPJACK_CFB64			         = 0x00001004,
		SKIPJACK_CFB32			         = 0x00001005,
		SKIPJACK_CFB16			         = 0x00001006,
		SKIPJACK_CFB8			         = 0x00001007,
		SKIPJACK_WRAP			         = 0x00001008,
		SKIPJACK_PRIVATE_WRAP            = 0x00001009,
		SKIPJACK_RELAYX			         = 0x0000100a,
		KEA_KEY_PAIR_GEN		         = 0x00001010,  
		KEA_KEY_DERIVE			         = 0x00001011,
		FORTEZZA_TIMESTAMP		         = 0x00001020,  
		BATON_KEY_GEN			         = 0x00001030,  
		BATON_ECB128			         = 0x00001031,  
		BATON_ECB96			             = 0x00001032,  
		BATON_CBC128    		         = 0x00001033,  
		BATON_COUNTER			         = 0x00001034,  
		BATON_SHUFFLE			         = 0x00001035,  
		BATON_WRAP			             = 0x00001036,  
		ECDSA_KEY_PAIR_GEN	 	= 0x00001040,
		ECDSA                   = 0x00001041,
		ECDSA_SHA1              = 0x00001042,
		MAYFLY_KEY_PAIR_GEN		         = 0x00001050,
		MAYFLY_KEY_DERIVE		         = 0x00001051,
		JUNIPER_KEY_GEN			         = 0x00001060,  
		JUNIPER_ECB128	                 = 0x00010601,  
		JUNIPER_CBC128  	             = 0x00001062,  
		JUNIPER_COUNTER 		         = 0x00001063,  
		JUNIPER_SHUFFLE			         = 0x00001064,  
		JUNIPER_WRAP			         = 0x00001065,  
		FASTHASH			             = 0x00001070,
		VENDOR_DEFINED                   = 0x80000000;
	/**
	 * Set by the public constructor; the private one leaves it at 0. Being a declared field, it is
	 * also read by the scan in toString(int).
	 */
	private int mechanism;
	/**
	 * Mechanism parameter of any type, or null. As a reference field it cannot be read as an int,
	 * so toString(int) skips it.
	 */
	private Object parameter;

	/** This constructor is needed by the toString function */
	private PKCS11Mechanism()
	{	
	}

	/**
	 * Stores both values as given, without checks, so unknown codes and null parameters are
	 * accepted.
	 */
	public PKCS11Mechanism(int mechanism, Object parameter)
	{
		this.mechanism = mechanism;
		this.parameter = parameter;
	}

	public Object getParameter()
	{
		return parameter;
	}
	
	public int getType()
	{
		return mechanism;
	}
	
	/**
	 * Returns the name of the first declared field whose int value equals the code, or else a
	 * generic text with the code in decimal. Example: toString(0x121) returns "DES_ECB", while
	 * toString(0x500), matching no field, returns "UNKNOWN_MECHANISM (1280)". For a shared value
	 * such as 0x322 the result is CAST5_CBC or CAST128_CBC, whichever getDeclaredFields lists
	 * first, and the reflection API does not specify that order.
	 */
	public static String toString(int mechanism)
	{
		try
		{
			PKCS11Mechanism 				m;
			Field[] 						fs;
			int								i;
			
			// An instance is needed because Field.getInt reads instance fields from an object; for
			// the static constants the argument is ignored.
			m = new PKCS11Mechanism();
			// getDeclaredFields returns every field declared by this class, private and instance
			// ones included, but none inherited.
			fs = m.getClass().getDeclaredFields();
			
			for(i = 0; i < fs.length; i++)
			{
				try
				{
					// Reading its own private fields from inside the class passes the access
					// check. A field that cannot be converted to int throws
					// IllegalArgumentException, which is caught so the scan moves on to the next
					// field.
					if(fs[i].getInt(m) == mechanism)
					{
						return fs[i].getName();
					}
				}
				catch(IllegalArgumentException e)
				{
				}
			}
			
			// Known mechanisms do not cover all possibilities, return a generic
			// name with the numeric value in that case.
			return new StringBuffer("UNKNOWN_MECHANISM (")
				.append(mechanism)
				.append(")").toString();
		}
		catch(IllegalAccessException e)
		{
			// An access failure ends the whole lookup: it is logged at level 2 and rethrown as an
			// Error, so the method declares no checked exception.
			StaticLog.write(PKCS11LogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
	}

}
