/*
 * STAND-IN for the slot of a PKCS#11 token (see MemoryPKCS11): the token's state, its mechanisms
 * and the JCA algorithms of the JDK and BouncyCastle that do their work.
 */
package com.pribenix.pkcs.pkcs11.memtoken;

import com.pribenix.pkcs.pkcs11.PKCS11;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Notifyable;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.PKCS11SessionInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;
import com.pribenix.pkcs.pkcs11.PKCS11SlotInfo;
import com.pribenix.pkcs.pkcs11.PKCS11TokenInfo;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import static com.pribenix.pkcs.pkcs11.PKCS11Mechanism.*;

/**
 * The slot of the in-memory token.
 */
public class MemorySlot extends PKCS11Slot
{
	private static final int E = PKCS11MechanismInfo.ENCRYPT | PKCS11MechanismInfo.DECRYPT,
		S = PKCS11MechanismInfo.SIGN | PKCS11MechanismInfo.VERIFY, D = PKCS11MechanismInfo.DIGEST,
		G = PKCS11MechanismInfo.GENERATE;

	// mechanism, minimum and maximum key size, flags, "provider:JCA algorithm" doing the work
	// (key generators: key type and fixed key length in bytes, 0 = CKA_VALUE_LEN of the template)
	private static final Object[][] MECHANISMS = {
		{ RSA_PKCS, 512, 4096, E | S, "SunJCE:RSA/ECB/PKCS1Padding", "SunJCE:NONEwithRSA" },
		{ RSA_X_509, 512, 4096, E, "SunJCE:RSA/ECB/NoPadding" },
		{ MD2_RSA_PKCS, 512, 4096, S, null, "SunRsaSign:MD2withRSA" },
		{ MD5_RSA_PKCS, 512, 4096, S, null, "SunRsaSign:MD5withRSA" },
		{ SHA1_RSA_PKCS, 512, 4096, S, null, "SunRsaSign:SHA1withRSA" },
		{ DSA_SHA1, 512, 1024, S, null, "SUN:SHA1withDSAinP1363Format" },
		{ ECDSA_SHA1, 160, 571, S, null, "BC:SHA1withPLAIN-ECDSA" },
		{ MD2, 0, 0, D, null, "SUN:MD2" },
		{ MD5, 0, 0, D, null, "SUN:MD5" },
		{ SHA_1, 0, 0, D, null, "SUN:SHA-1" },
		{ DES_ECB, 0, 0, E, "SunJCE:DES/ECB/NoPadding" },
		{ DES_CBC, 0, 0, E, "SunJCE:DES/CBC/NoPadding" },
		{ DES_CBC_PAD, 0, 0, E, "SunJCE:DES/CBC/PKCS5Padding" },
		{ DES3_ECB, 0, 0, E, "SunJCE:DESede/ECB/NoPadding" },
		{ DES3_CBC, 0, 0, E, "SunJCE:DESede/CBC/NoPadding" },
		{ DES3_CBC_PAD, 0, 0, E, "SunJCE:DESede/CBC/PKCS5Padding" },
		{ DES3_MAC, 0, 0, S, null, "BC:DESEDEMAC" },
		{ RC2_ECB, 40, 1024, E, "SunJCE:RC2/ECB/NoPadding" },
		{ RC2_CBC, 40, 1024, E, "SunJCE:RC2/CBC/NoPadding" },
		{ RC2_CBC_PAD, 40, 1024, E, "SunJCE:RC2/CBC/PKCS5Padding" },
		{ RC4, 40, 1024, E, "SunJCE:ARCFOUR" },
		{ RC5_ECB, 0, 0, E, "BC:RC5/ECB/NoPadding" },
		{ RC5_CBC, 0, 0, E, "BC:RC5/CBC/NoPadding" },
		{ RC5_CBC_PAD, 0, 0, E, "BC:RC5/CBC/PKCS5Padding" },
		{ IDEA_ECB, 0, 0, E, "BC:IDEA/ECB/NoPadding" },
		{ IDEA_CBC, 0, 0, E, "BC:IDEA/CBC/NoPadding" },
		{ IDEA_CBC_PAD, 0, 0, E, "BC:IDEA/CBC/PKCS5Padding" },
		{ CAST128_ECB, 0, 0, E, "BC:CAST5/ECB/NoPadding" },
		{ CAST128_CBC, 0, 0, E, "BC:CAST5/CBC/NoPadding" },
		{ CAST128_CBC_PAD, 0, 0, E, "BC:CAST5/CBC/PKCS5Padding" },
		{ DES_KEY_GEN, 0, 0, G, 0x13, 8 },
		{ DES2_KEY_GEN, 0, 0, G, 0x14, 16 },
		{ DES3_KEY_GEN, 0, 0, G, 0x15, 24 },
		{ RC2_KEY_GEN, 40, 1024, G, 0x11, 0 },
		{ RC4_KEY_GEN, 40, 1024, G, 0x12, 0 },
		{ RC5_KEY_GEN, 0, 0, G, 0x19, 0 },
		{ IDEA_KEY_GEN, 0, 0, G, 0x1A, 16 },
		{ CAST128_KEY_GEN, 0, 0, G, 0x18, 0 },
		{ GENERIC_SECRET_KEY_GEN, 0, 0, G, 0x10, 0 },
	};

	static final Provider BC = new BouncyCastleProvider();

	private final PKCS11 pkcs11;
	private final String label;
	private final char[] userPin;
	private final Hashtable mechanisms = new Hashtable();
	private final Vector sessions = new Vector();
	final Vector objects = new Vector();
	final SecureRandom random = new SecureRandom();
	boolean loggedIn = false;

	MemorySlot(PKCS11 pkcs11, String label, char[] userPin)
	{
		this.pkcs11 = pkcs11;
		this.label = label;
		this.userPin = (char[]) userPin.clone();
		for (int i = 0; i < MECHANISMS.length; i++)
			mechanisms.put(MECHANISMS[i][0], MECHANISMS[i]);
	}

	/**
	 * Returns the row of a mechanism offering all of the flags.
	 */
	Object[] mechanism(int type, int flags) throws PKCS11Exception
	{
		Object[] m = (Object[]) mechanisms.get(new Integer(type));
		if (m == null || (((Integer) m[3]).intValue() & flags) != flags)
			throw new PKCS11Exception(PKCS11Exception.MECHANISM_INVALID);
		return m;
	}

	/**
	 * Returns the provider of a "provider:algorithm" entry.
	 */
	static Provider provider(String entry)
	{
		String name = entry.substring(0, entry.indexOf(':'));
		return name.equals("BC") ? BC : Security.getProvider(name);
	}

	void login(boolean so, char[] pin) throws PKCS11Exception
	{
		// Security-officer login is always refused with USER_TYPE_INVALID in this stub, whereas
		// PKCS#11 defines a CKU_SO login checked against the token's SO PIN.
		if (so) throw new PKCS11Exception(PKCS11Exception.USER_TYPE_INVALID);
		if (loggedIn) throw new PKCS11Exception(PKCS11Exception.USER_ALREADY_LOGGED_IN);
		if (pin == null || !Arrays.equals(pin, userPin)) throw new PKCS11Exception(PKCS11Exception.PIN_INCORRECT);
		loggedIn = true;
	}

	void logout() throws PKCS11Exception
	{
		if (!loggedIn) throw new PKCS11Exception(PKCS11Exception.USER_NOT_LOGGED_IN);
		loggedIn = false;
	}

	void closed(MemorySession session)
	{
		sessions.removeElement(session);
		if (sessions.isEmpty()) loggedIn = false;
	}

	public PKCS11SlotInfo getInfo()
	{
		return new PKCS11SlotInfo("In-memory PKCS#11 token slot", "Pribenix stand-in", PKCS11SlotInfo.TOKEN_PRESENT, 0x0100, 0x0100);
	}

	public PKCS11TokenInfo getTokenInfo()
	{
		// Apart from the label and the session counts, the token information is a set of fixed
		// values in this stub, where a PKCS#11 library reports the figures of the device itself.
		return new PKCS11TokenInfo(label, "Pribenix stand-in", "MemoryPKCS11", "0001",
			PKCS11TokenInfo.RNG | PKCS11TokenInfo.LOGIN_REQUIRED | PKCS11TokenInfo.USER_PIN_INITIALIZED,
			PKCS11TokenInfo.EFFECTIVELY_INFINITE, sessions.size(), PKCS11TokenInfo.EFFECTIVELY_INFINITE, sessions.size(),
			32, 4, -1, -1, -1, -1, 0x0100, 0x0100, "");
	}

	public int[] getMechanismList()
	{
		int[] list = new int[MECHANISMS.length];
		for (int i = 0; i < list.length; i++)
			list[i] = ((Integer) MECHANISMS[i][0]).intValue();
		return list;
	}

	public PKCS11MechanismInfo getMechanismInfo(int type) throws PKCS11Exception
	{
		Object[] m = mechanism(type, 0);
		return new PKCS11MechanismInfo(((Integer) m[1]).intValue(), ((Integer) m[2]).intValue(), ((Integer) m[3]).intValue());
	}

	public void initToken(char[] pin, String label) throws PKCS11Exception
	{
		// initToken always fails with FUNCTION_NOT_SUPPORTED in this stub, unlike PKCS#11's
		// C_InitToken, which initialises the token and sets its SO PIN.
		throw new PKCS11Exception(PKCS11Exception.FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * onNotify and application are ignored here, so no notification callback is ever made, whereas
	 * PKCS#11's C_OpenSession passes them on so that the library may call the callback with the
	 * application value.
	 */
	public PKCS11Session openSession(int flags, PKCS11Notifyable onNotify, Object application) throws PKCS11Exception
	{
		if ((flags & PKCS11SessionInfo.SERIAL_SESSION) == 0)
			throw new PKCS11Exception(PKCS11Exception.SESSION_PARALLEL_NOT_SUPPORTED);
		MemorySession session = new MemorySession(this, flags);
		sessions.addElement(session);
		return session;
	}

	public void closeAllSessions() throws PKCS11Exception
	{
		while (!sessions.isEmpty())
			((MemorySession) sessions.lastElement()).close();
	}

	public PKCS11 getPKCS11()
	{
		return pkcs11;
	}
}
