/*
 * Drives the PKCS#11 object API through PKCS11Mgmt on MemoryPKCS11, an in-memory token with a
 * fixed PIN. The tests check that released sessions go back to a pool and follow the login state,
 * and that objects can be created, copied, found by attribute and destroyed. They also check that
 * login and logout errors carry their PKCS#11 return codes and that closed sessions leave the
 * pool. The last test covers the string forms of unknown mechanisms, return values and attribute
 * types.
 */
package com.pribenix.pkcs.pkcs11;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkcs.pkcs11.memtoken.MemoryPKCS11;

import org.junit.jupiter.api.Test;

/**
 * The PKCS#11 object API (PKCS11Mgmt, sessions, objects) on the in-memory token, and its diagnostics.
 */
class PKCS11TokenTest
{
	/**
	 * The PIN the token is created with, and the only one login accepts in these tests.
	 */
	private static final char[] PIN = "1234".toCharArray();

	@Test
	void managedSessionsLoginAndObjects() throws Exception
	{
		PKCS11Mgmt mgmt = new PKCS11Mgmt(new MemoryPKCS11("api", PIN));
		PKCS11Session first = mgmt.getSession();
		// Before login the session is in read-write public state.
		assertEquals(PKCS11SessionInfo.RW_PUBLIC_SESSION, first.getInfo().state());
		mgmt.releaseSession(first);
		// Login happens while the session sits in the pool, and the session reports user functions
		// once it is handed out again.
		mgmt.login(PIN);
		// the pool hands the released session out again
		PKCS11Session session = mgmt.getSession();
		assertSame(first, session);
		assertEquals(PKCS11SessionInfo.RW_USER_FUNCTIONS, session.getInfo().state());

		// A DATA object with application and value attributes, given as parallel arrays of
		// attribute types and values.
		PKCS11Object data = session.createObject(new int[] { PKCS11Attribute.CLASS, PKCS11Attribute.APPLICATION, PKCS11Attribute.VALUE },
			new Object[] { PKCS11Attribute.DATA, "app", new byte[] { 1, 2 } });
		// copy takes only the attributes to change, and class and value come from the original.
		PKCS11Object copy = data.copy(new int[] { PKCS11Attribute.LABEL }, new Object[] { "copy" });
		assertEquals("copy", copy.getStringAttributeValue(PKCS11Attribute.LABEL));
		assertArrayEquals(new byte[] { 1, 2 }, copy.getByteArrayAttributeValue(PKCS11Attribute.VALUE));
		assertEquals(PKCS11Attribute.DATA.intValue(), copy.getPKCS11Class());
		// Both the original and the copy match the application attribute.
		assertEquals(2, find(session, "app"));
		copy.destroy();
		assertEquals(1, find(session, "app"));
		// A destroyed object's handle fails with OBJECT_HANDLE_INVALID.
		assertEquals(PKCS11Exception.OBJECT_HANDLE_INVALID, assertThrows(PKCS11Exception.class, () -> copy.getAttribute(PKCS11Attribute.VALUE)).getCode());
		mgmt.releaseSession(session);
		mgmt.logout();
		// Logout also moves the pooled session back to public state.
		assertEquals(PKCS11SessionInfo.RW_PUBLIC_SESSION, session.getInfo().state());
	}

	/**
	 * Counts matches with the find sequence: init with a template, call findObject until it
	 * returns null, then final to end the search.
	 */
	private static int find(PKCS11Session session, String application) throws PKCS11Exception
	{
		int n = 0;
		session.findObjectsInit(new int[] { PKCS11Attribute.APPLICATION }, new Object[] { application });
		while (session.findObject() != null) n++;
		session.findObjectsFinal();
		return n;
	}

	@Test
	void loginErrorsAndClosedSessions() throws Exception
	{
		PKCS11Mgmt mgmt = new PKCS11Mgmt(new MemoryPKCS11("api", PIN));
		// A wrong PIN, a logout before login and a second login each fail with their own code.
		assertEquals(PKCS11Exception.PIN_INCORRECT, assertThrows(PKCS11Exception.class, () -> mgmt.login("0000".toCharArray())).getCode());
		assertEquals(PKCS11Exception.USER_NOT_LOGGED_IN, assertThrows(PKCS11Exception.class, () -> mgmt.logout()).getCode());
		mgmt.login(PIN);
		assertEquals(PKCS11Exception.USER_ALREADY_LOGGED_IN, assertThrows(PKCS11Exception.class, () -> mgmt.login(PIN)).getCode());
		// a closed session leaves the pool
		PKCS11Session session = mgmt.getSession();
		// The session is not handed out again, and once it is closed even getInfo throws.
		mgmt.closeSession(session);
		assertNotSame(session, mgmt.getSession());
		assertThrows(PKCS11Exception.class, () -> session.getInfo());
	}

	@Test
	void diagnostics() throws Exception
	{
		// An unknown mechanism number gives a string starting with UNKNOWN_MECHANISM.
		assertTrue(PKCS11Mechanism.toString(0x7777).startsWith("UNKNOWN_MECHANISM"));

		assertEquals("PIN_INCORRECT", new PKCS11Exception(PKCS11Exception.PIN_INCORRECT).getMessage());
		// Unknown return values are shown in decimal: 0x1B0 is 432.
		assertEquals("UNKNOWN_RETURN_VALUE 432", new PKCS11Exception(0x1B0).getMessage());
		assertEquals(0x1B0, new PKCS11Exception(0x1B0).getCode());
		assertEquals("MODULUS", PKCS11Attribute.attributeTypeToString(PKCS11Attribute.MODULUS));
		// Unknown attribute types are shown in decimal in parentheses: 0x999 is 2457.
		assertEquals("UNKNOWN_ATTRIBUTE (2457)", PKCS11Attribute.attributeTypeToString(0x999));
	}
}
