/*
 * STAND-IN for a PKCS#11 library and its token. The provider "PribenixCryptoki" normally reaches a
 * hardware token through nat.NativePKCS11, which loads the token maker's JNI library "javapkcs11"
 * (not part of this project and not to be had). This in-memory token keeps its objects, sessions and
 * login state in the JVM and does the real cryptography with the JDK and BouncyCastle.
 * Use: new PribenixCryptokiSlot("PribenixCryptoki", new PKCS11Mgmt(new MemoryPKCS11(label, pin)), "")
 */
package com.pribenix.pkcs.pkcs11.memtoken;

import com.pribenix.pkcs.pkcs11.PKCS11;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;

/**
 * An in-memory PKCS#11 library with one slot holding one token.
 */
public class MemoryPKCS11 extends PKCS11
{
	private final MemorySlot slot;

	/**
	 * @param label the token label.
	 * @param userPin the user PIN of the token.
	 */
	public MemoryPKCS11(String label, char[] userPin)
	{
		slot = new MemorySlot(this, label, userPin);
	}

	public PKCS11Slot[] getSlotList(boolean tokenPresent)
	{
		return new PKCS11Slot[] { slot };
	}
}
