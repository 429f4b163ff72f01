package com.pribenix.pkcs.pkcs11;

/**
 * Encapsulates a PKCS#11 library (the Cryptoki interface).
 *
 */
public abstract class PKCS11
{

/**
 * Returns the slots of the library.
 *
 * @param tokenPresent only the slots with a token present
 *
 * @return the slots of the library
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Slot [] getSlotList(boolean tokenPresent)
	throws PKCS11Exception;

/**
 * Returns the first slot with a token present.
 *
 * @return the first slot with a token, <TT>null</TT> if there is none
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public PKCS11Slot getFirstTokenSlot()
	throws PKCS11Exception
{
	// Only slots with a token are listed, and the first in the library's order is taken. An empty
	// list gives null rather than an exception.
	PKCS11Slot [] slots = getSlotList(true);
	return (slots.length > 0) ? slots[0] : null;
}

}
