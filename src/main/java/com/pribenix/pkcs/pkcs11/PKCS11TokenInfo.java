package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StringUtils;

import java.util.Vector;

/**
 * Encapsulates PKCS#11 token info.
 *
 */
public class PKCS11TokenInfo
{

/**
 * Token flags are single bits from 0x1 to 0x200 and can be OR-ed.
 */
public static final int RNG = 0x00000001;
public static final int WRITE_PROTECTED = 0x00000002;
public static final int LOGIN_REQUIRED = 0x00000004;
public static final int USER_PIN_INITIALIZED = 0x00000008;
public static final int EXCLUSIVE_EXISTS = 0x00000010;
public static final int RESTORE_KEY_NOT_NEEDED = 0x00000020;
public static final int CLOCK_ON_TOKEN = 0x00000040;
public static final int SUPPORTS_PARALLEL = 0x00000080;
public static final int PROTECTED_AUTHENTICATION_PATH = 0x00000100;
public static final int DUAL_CRYPTO_OPERATIONS = 0x00000200;

/**
 * These are sentinel values for counts, lengths and memory sizes, and ckSpecial prints them by
 * name. Because EFFECTIVELY_INFINITE is 0, any field passed through ckSpecial that holds 0,
 * including current session counts, prints as EFFECTIVELY_INFINITE.
 */
public static final int UNAVAILABLE_INFORMATION = -1;
public static final int EFFECTIVELY_INFINITE = 0;

private String label;
private String manufacturer;
private String model;
private String serialNumber;
private int flags;
private int maxSessionCount;
private int sessionCount;
private int maxRwSessionCount;
private int rwSessionCount;
private int maxPinLen;
private int minPinLen;
private int totalPublicMemory;
private int freePublicMemory;
private int totalPrivateMemory;
private int freePrivateMemory;
private int hardwareVersion;
private int firmwareVersion;
private String utcTime;

/**
 * Constructor.
 *
 */
public PKCS11TokenInfo(
		String label, String manufacturer, String model, String serialNumber,
		int flags, int maxSessionCount, int sessionCount,
		int maxRwSessionCount, int rwSessionCount, int maxPinLen, int minPinLen,
		int totalPublicMemory, int freePublicMemory,
		int totalPrivateMemory, int freePrivateMemory,
		int hardwareVersion, int firmwareVersion, String utcTime)
{
// Values are stored exactly as given with no validation. Fields are private and have no setters,
// so the instance is a fixed snapshot of the token.
this.label = label;
this.manufacturer = manufacturer;
this.model = model;
this.serialNumber = serialNumber;
this.flags = flags;
this.maxSessionCount = maxSessionCount;
this.sessionCount = sessionCount;
this.maxRwSessionCount = maxRwSessionCount;
this.rwSessionCount = rwSessionCount;
this.maxPinLen = maxPinLen;
this.minPinLen = minPinLen;
this.totalPublicMemory = totalPublicMemory;
this.freePublicMemory = freePublicMemory;
this.totalPrivateMemory = totalPrivateMemory;
this.freePrivateMemory = freePrivateMemory;
this.hardwareVersion = hardwareVersion;
this.firmwareVersion = firmwareVersion;
this.utcTime = utcTime;
}

/**
 * Sentinels map to their names and everything else to decimal. Example: -1 gives
 * "UNAVAILABLE_INFORMATION", 0 gives "EFFECTIVELY_INFINITE", 16 gives "16".
 */
private String ckSpecial(int i)
{
	switch(i) {
		case UNAVAILABLE_INFORMATION:
			return "UNAVAILABLE_INFORMATION";
		case EFFECTIVELY_INFINITE:
			return "EFFECTIVELY_INFINITE";
	  }
	return String.valueOf(i);
}

/**
 * Returns the firmware version of the token.
 *
 * @return the firmware version of the token
 */
public int firmwareVersion()
{ return firmwareVersion; }

/**
 * Returns the flags describing the token.
 *
 * @return the flags describing the token
 */
public int flags()
{ return flags; }

/**
 * Generates a human-readable list of the flags describing the token.
 *
 * @return flags describing the token
 */
public String flagsToString(String sep)
{
// Only these eight bits are named. EXCLUSIVE_EXISTS and SUPPORTS_PARALLEL bits, and any undefined
// bits, never appear in the text.
Vector v = new Vector();
	if ((flags & RNG) != 0)
	   v.addElement("RNG");
	if ((flags & WRITE_PROTECTED) != 0)
	   v.addElement("WRITE_PROTECTED");
	if ((flags & LOGIN_REQUIRED) != 0)
	   v.addElement("LOGIN_REQUIRED");
	if ((flags & USER_PIN_INITIALIZED) != 0)
	   v.addElement("USER_PIN_INITIALIZED");
	if ((flags & RESTORE_KEY_NOT_NEEDED) != 0)
	   v.addElement("RESTORE_KEY_NOT_NEEDED");
	if ((flags & CLOCK_ON_TOKEN) != 0)
	   v.addElement("CLOCK_ON_TOKEN");
	if ((flags & PROTECTED_AUTHENTICATION_PATH) != 0)
	   v.addElement("PROTECTED_AUTHENTICATION_PATH");
	if ((flags & DUAL_CRYPTO_OPERATIONS) != 0)
	   v.addElement("DUAL_CRYPTO_OPERATIONS");

// Each name is followed by sep and the last one trimmed. Example: flags 0x5 with "|" gives
// "RNG|LOGIN_REQUIRED". With no named bit set the result is "".
StringBuffer buf = new StringBuffer();
for(int i=0; i<v.size(); i++) {
	buf.append((String)v.elementAt(i));
	buf.append(sep);
   }
String s = buf.toString();
return (s.length() == 0) ? s : s.substring(0, s.length()-sep.length());
}

/**
 * Returns an (approximate) amount of free space for
 * private objects.
 *
 * @return an amount of free space for
 * private objects
 */
public int freePrivateMemory()
{ return freePrivateMemory; }

/**
 * Returns an (approximate) amount of free space for
 * public objects.
 *
 * @return an amount of free space for
 * public objects
 */
public int freePublicMemory()
{ return freePublicMemory; }

/**
 * Returns the hardware version of the token.
 *
 * @return the hardware version of the token
 */
public int hardwareVersion()
{ return hardwareVersion; }

/**
 * Returns the token label.
 *
 * @return the token label
 */
public String label()
{ return label; }

/**
 * Returns the token manufacturer.
 *
 * @return the token manufacturer
 */
public String manufacturer()
{ return manufacturer; }

/**
 * Maximum allowed PIN length.
 *
 * @return maximum allowed PIN length
 */
public int maxPinLen()
{ return maxPinLen; }

/**
 * Returns the maximum allowed number of read-write sessions.
 *
 * @return the maximum allowed number of read-write sessions
 */
public int maxRwSessionCount()
{ return maxRwSessionCount; }

/**
 * Returns the maximum allowed session count.
 *
 * @return the maximum allowed session count
 */
public int maxSessionCount()
{ return maxSessionCount; }

/**
 * Minimum allowed PIN length.
 *
 * @return minimum allowed PIN length
 */
public int minPinLen()
{ return minPinLen; }

/**
 * Returns the token model.
 *
 * @return the token model
 */
public String model()
{ return model; }

/**
 * Returns the current number of read-write sessions.
 *
 * @return current number of read-write sessions
 */
public int rwSessionCount()
{ return rwSessionCount; }

/**
 * Returns the token serial number.
 *
 * @return the token serial number
 */
public String serialNumber()
{ return serialNumber; }

/**
 * Returns the current number of sessions.
 *
 * @return the current number of sessions.
 */
public int sessionCount()
{ return sessionCount; }

/**
 * Generates a human-readable representation of token information.
 *
 * @return a human-readable representation of token information
 */
public String toString()
{
// This uses the same packing as the slot version. Example: 0x0201 prints as "2.1".
int hwMajor = hardwareVersion >> 8;
int hwMinor = hardwareVersion &  0xff;
int fwMajor = firmwareVersion >> 8;
int fwMinor = firmwareVersion &  0xff;

final String sep = StringUtils.NL;
final String tab = "\t";

// 500 is only the initial capacity; the buffer grows if the text is longer.
StringBuffer buf = new StringBuffer(500);
	buf.append("PKCS11TokenInfo:").append(sep);
	// A null label, manufacturer, model, serial number or time prints as "null".
	buf.append(tab).append("Label:").append(tab).append(tab).append(label).append(sep);
	buf.append(tab).append("Manufacturer:").append(tab).append(tab).append(manufacturer).append(sep);
	buf.append(tab).append("Model:").append(tab).append(tab).append(model).append(sep);
	buf.append(tab).append("Serial Number:").append(tab).append(tab).append(serialNumber).append(sep);
	// Counts, maximum PIN length and memory sizes go through ckSpecial, so -1 and 0 print as
	// sentinel names.
	buf.append(tab).append("Max. Sessions:").append(tab).append(tab).append(ckSpecial(maxSessionCount)).append(sep);
	buf.append(tab).append("Max. RW Sessions:").append(tab).append(ckSpecial(maxRwSessionCount)).append(sep);
	buf.append(tab).append("Sessions:").append(tab).append(tab).append(ckSpecial(sessionCount)).append(sep);
	buf.append(tab).append("RW Sessions:").append(tab).append(tab).append(ckSpecial(rwSessionCount)).append(sep);
	buf.append(tab).append("Max. PIN Length:").append(tab).append(ckSpecial(maxPinLen)).append(sep);
	// Min. PIN Length skips ckSpecial, so -1 or 0 print here as plain numbers.
	buf.append(tab).append("Min. PIN Length:").append(tab).append(minPinLen).append(sep);
	buf.append(tab).append("Total Public Memory:").append(tab).append(ckSpecial(totalPublicMemory)).append(sep);
	buf.append(tab).append("Free Public Memory:").append(tab).append(ckSpecial(freePublicMemory)).append(sep);
	buf.append(tab).append("Total Private Memory:").append(tab).append(ckSpecial(totalPrivateMemory)).append(sep);
	buf.append(tab).append("Free Private Memory:").append(tab).append(ckSpecial(freePrivateMemory)).append(sep);
	buf.append(tab).append("Hardware Version:").append(tab).append(hwMajor).append('.').append(hwMinor).append(sep);
	buf.append(tab).append("Firmware Version:").append(tab).append(fwMajor).append('.').append(fwMinor).append(sep);
	buf.append(tab).append("Flags:").append(tab).append(tab).append(flagsToString("|")).append(sep);
	buf.append(tab).append("UTCTime:").append(tab).append(tab).append(utcTime).append(sep);

return buf.toString();
}

/**
 * Returns the total amount of memory for
 * private objects.
 *
 * @return the total amount of memory for
 * private objects
 */
public int totalPrivateMemory()
{ return totalPrivateMemory; }

/**
 * Returns the total amount of memory for
 * public objects.
 *
 * @return the total amount of memory for
 * public objects
 */
public int totalPublicMemory()
{ return totalPublicMemory; }

/**
 * Returns the current UTC time on the token.
 *
 * @return the current UTC time on the token
 */
public String utcTime()
{ return utcTime; }

}
