package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StringUtils;

import java.util.Vector;

/**
 * Encapsulates PKCS#11 session info.
 *
 */
public class PKCS11SessionInfo
{
/**
 * Session states are exclusive codes 0 to 4, not bits. Compare them with ==, never with &.
 * stateToString names exactly these five; any other value prints as UNKNOWN_STATE.
 */
public static final int RO_PUBLIC_SESSION = 0;
public static final int RO_USER_FUNCTIONS = 1;
public static final int RW_PUBLIC_SESSION = 2;
public static final int RW_USER_FUNCTIONS = 3;
public static final int RW_SO_FUNCTIONS = 4;

/**
 * Session flags are distinct single bits and can be OR-ed; test them with & as flagsToString does.
 * Example: 0x6 means RW_SESSION | SERIAL_SESSION.
 */
public static final int EXCLUSIVE_SESSION = 0x00000001;
public static final int RW_SESSION = 0x00000002;
public static final int SERIAL_SESSION = 0x00000004;
public static final int INSERTION_CALLBACK = 0x00000008;

private int state;
private int flags;
private int deviceError;

/**
 * Constructor.
 *
 * @param state state of the session
 * @param flags flags describing the session
 * @param deviceError the device error
 */
public PKCS11SessionInfo(int state, int flags,
			 int deviceError)
{
// Values are stored as given with no range check. There are no setters, so an instance is a fixed
// snapshot of the session.
this.state = state;
this.flags = flags;
this.deviceError = deviceError;
}

/**
 * Returns the device error (i.e. an error specific to the
 * token).
 * 
 * @return the device error
 */
public int deviceError()
{ return deviceError; }

/**
 * Returns the flags (describing the session properties).
 * 
 * @return flags describing the session
 */
public int flags()
{ return flags; }

/**
 * Generates a human-readable list of the flags describing the session.
 * 
 * @return flags describing the session
 */
public String flagsToString(String sep)
{
// Names are collected in this fixed order, not in bit order: INSERTION_CALLBACK (0x8) comes before
// RW_SESSION (0x2). Bits other than these four are silently ignored.
Vector v = new Vector();
	if ((flags & EXCLUSIVE_SESSION) != 0)
	   v.addElement("EXCLUSIVE_SESSION");
	if ((flags & INSERTION_CALLBACK) != 0)
	   v.addElement("INSERTION_CALLBACK");
	if ((flags & RW_SESSION) != 0)
	   v.addElement("RW_SESSION");
	if ((flags & SERIAL_SESSION) != 0)
	   v.addElement("SERIAL_SESSION");

// Every name is followed by sep and the final sep is then cut off. Example: flags 0x6 with "|"
// builds "RW_SESSION|SERIAL_SESSION|" and returns "RW_SESSION|SERIAL_SESSION".
StringBuffer buf = new StringBuffer();
for(int i=0; i<v.size(); i++) {
	buf.append((String)v.elementAt(i));
	buf.append(sep);
   }
String s = buf.toString();
// With no known bit set the buffer is empty and "" is returned; substring would be wrong here
// because it subtracts sep's length from 0.
return (s.length() == 0) ? s : s.substring(0,
		s.length()-sep.length());
}

/**
 * Returns the state of the session.
 * 
 * @return state of the session
 */
public int state()
{ return state; }
/**
 * 
 * Generates a human-readable representation of the state of the session.
 * 
 * @return state of the session
 */
public String stateToString()
{ return stateToString(state); }

/**
 * Generates a human-readable representation of the given session state.
 * 
 * @return state of the session
 */
public static String stateToString(int state)
{
	// Static, so a raw state code can be named without an instance.
	switch(state) {
		case RO_PUBLIC_SESSION:
			return "RO_PUBLIC_SESSION";
		case RO_USER_FUNCTIONS:
			return "RO_USER_FUNCTIONS";
		case RW_PUBLIC_SESSION:
			return "RW_PUBLIC_SESSION";
		case RW_USER_FUNCTIONS:
			return "RW_USER_FUNCTIONS";
		case RW_SO_FUNCTIONS:
			return "RW_SO_FUNCTIONS";
	   }

	// Any value outside 0 to 4 ends here instead of throwing, so unexpected codes still print.
	return "UNKNOWN_STATE";
}

/**
 * Generates a human-readable representation of session information
 */
public String toString()
{
// Lines end with StringUtils.NL. Flags are joined with "|", not sep, so they stay on one line.
final String sep = StringUtils.NL;

StringBuffer buf = new StringBuffer();
	buf.append("PKCS11SessionInfo:").append(sep);
	buf.append("\tSession State:").append('\t').append(stateToString()).append(sep);
	buf.append("\tFlags:").append('\t').append(flagsToString("|")).append(sep);
	buf.append("\tDevice Error:").append('\t').append(deviceError).append(sep);

return buf.toString();
}

}
