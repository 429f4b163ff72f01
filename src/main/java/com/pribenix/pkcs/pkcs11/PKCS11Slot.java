package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

/**
 * Encapsulates a PKCS#11 slot.
 *
 */
public abstract class PKCS11Slot
{

/**
 * Returns information about this slot.
 *
 * @return information about this slot
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11SlotInfo getInfo()
	throws PKCS11Exception;

/**
 * Returns information about the token currently
 * present in the slot.
 *
 * @return information about the token
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11TokenInfo getTokenInfo()
	throws PKCS11Exception;

/**
 * Returns a list of mechanisms supported by the token
 * in this slot.
 *
 * @return a list of mechanisms supported by the token
 * in this slot
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract int [] getMechanismList()
	throws PKCS11Exception;

/**
 * Returns information about a mechanism.
 *
 * @param type the ID of the mechanism
 *
 * @return information about the mechanism
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11MechanismInfo getMechanismInfo(int type)
	throws PKCS11Exception;

/**
 * Initializes the token.
 *
 * @param pin the SO pin
 * @param label a 32-byte label with trailing white space
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void initToken(char [] pin, String label)
	throws PKCS11Exception;

/**
 * Opens a session on the token.
 *
 * @param flags session properties
 * @param onNotify the callback for supporting PKCS#11 (maybe <TT>null</TT>)
 * @param application optional application-defined context
 * 
 * @return a session on a token
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract PKCS11Session openSession(int flags,
					  PKCS11Notifyable onNotify,
  					  Object application)
	throws PKCS11Exception;

/**
 * Closes all open sessions on this token.
 *
 * @exception PKCS11Exception
 *   If call to underlying PKCS#11 library returns an error
 */
public abstract void closeAllSessions()
	throws PKCS11Exception;

/**
 * Obtains the PKCS#11 library under which the
 * slot was obtained.
 *
 * @return the PKCS#11 library under which the
 * slot was obtained
 */
public abstract PKCS11 getPKCS11();

/**
 * Generates a human-readable description of the slot.
 */
public String toString()
{
// This is one combined report: slot info, then token info and every mechanism when a token is
// present. For n mechanisms that is 3 + n library calls. The first failure aborts the whole
// string, and no partial text is returned.
try {
	StringBuffer buf = new StringBuffer();
	final String sep = StringUtils.NL;

	PKCS11SlotInfo info = getInfo();
	buf.append(info.toString());
	// The token and mechanism queries run only when the TOKEN_PRESENT bit is set. An empty slot
	// prints slot info alone.
	if (info.tokenPresent()) {
		PKCS11TokenInfo tokenInfo = getTokenInfo();
		buf.append(tokenInfo.toString());
		// An empty mechanism list adds no lines after the token info.
		int [] types = getMechanismList();
		for(int i=0; i<types.length; i++) {
			// Each mechanism is printed as a tab, its name and a colon on their own line, followed
			// by that mechanism's own info text.
			buf.append('\t').append(PKCS11Mechanism.toString(types[i])).append(':').append(sep);
			PKCS11MechanismInfo mInfo = getMechanismInfo(types[i]);
			buf.append(mInfo.toString());
		   }
	   }
	return buf.toString();
   } catch(PKCS11Exception e) {
	// The full exception is logged here at level 2 because the thrown exception keeps only its
	// message.
	StaticLog.write(PKCS11LogFacility.getFacility(),
			2, e);
	// This throws RuntimeException, whereas PKCS11Session.toString throws Error. Callers that
	// catch one kind will not catch the other.
	throw new RuntimeException(e.toString());
   }
}

}
