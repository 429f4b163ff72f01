package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StringUtils;

import java.util.Vector;

/**
 * Encapsulates PKCS#11 slot info.
 *
 */
public class PKCS11SlotInfo
{

/**
 * Slot flags are single bits and can be OR-ed. tokenPresent, removableDevice and hardwareSlot each
 * test one of them.
 */
public static final int TOKEN_PRESENT  = 0x00000001;
public static final int REMOVABLE_DEVICE = 0x00000002;
public static final int HW_SLOT = 0x00000004;

private String description;
private String manufacturer;
private int flags;
private int hardwareVersion;
private int firmwareVersion;

/**
 * Constructor.
 *
 * @param description slot description
 * @param manufacturer slot manufacturer
 * @param flags flags describing the slot
 * @param hardwareVersion hardware version of the slot
 * @param firmwareVersion firmware version of the slot
 */
public PKCS11SlotInfo(
		String description, String manufacturer, int flags, 
		int hardwareVersion, int firmwareVersion)
{
// Values are stored as given without checks. There are no setters, so the object is a fixed
// snapshot.
this.description = description;
this.manufacturer = manufacturer;
this.flags = flags;
this.hardwareVersion = hardwareVersion;
this.firmwareVersion = firmwareVersion;
}

/**
 * Returns the slot description.
 *
 * @return slot description
 */
public String description()
{ return description; }

/**
 * Returns the firmware version of the slot.
 *
 * @return firmware version of the slot
 */
public int firmwareVersion()
{ return firmwareVersion; }

/**
 * Returns the flags describing the slot.
 *
 * @return flags describing the slot
 */
public int flags()
{ return flags; }

/**
 * Generates a human-readable list of the flags describing the slot.
 *
 * @return flags describing the slot
 */
public String flagsToString(String sep)
{
// The names follow bit order here. Bits other than these three are ignored.
Vector v = new Vector();
	if ((flags & TOKEN_PRESENT) != 0)
	   v.addElement("TOKEN_PRESENT");
	if ((flags & REMOVABLE_DEVICE) != 0)
	   v.addElement("REMOVABLE_DEVICE");
	if ((flags & HW_SLOT) != 0)
	   v.addElement("HW_SLOT");

// Trailing-separator trimming works as in PKCS11SessionInfo. Example: flags 0x5 with "|" gives
// "TOKEN_PRESENT|HW_SLOT"; flags 0 gives "".
StringBuffer buf = new StringBuffer();
for(int i=0; i<v.size(); i++) {
	buf.append((String)v.elementAt(i));
	buf.append(sep);
   }
String s = buf.toString();
return (s.length() == 0) ? s : s.substring(0,
		s.length()-sep.length());
}

/**
 * Returns true if the slot is a hardware one.
 *
 * @return <TT>true</TT> if the slot is a hardware one, <TT>false</TT> otherwise
 */
public boolean hardwareSlot()
{ return ((flags & HW_SLOT) == 0) ? false : true; }

/**
 * Returns the hardware version of the slot.
 *
 * @return the hardware version of the slot
 */
public int hardwareVersion()
{ return hardwareVersion; }

/**
 * Returns the manufacturer of the slot.
 *
 * @return the manufacturer of the slot
 */
public String manufacturer()
{ return manufacturer; }

/**
 * Returns true if the slot represents a removable device.
 *
 * @return <TT>true</TT> if the slot represents a removable device, <TT>false</TT> otherwise
 */
public boolean removableDevice()
{ return ((flags & REMOVABLE_DEVICE) == 0) ? false : true; }

/**
 * Generates a human-readable representation of slot information.
 *
 * @return a human-readable representation of slot information
 */
public String toString()
{
// A version holds major above the low byte and minor in the low byte. Example: 0x0102 (258) prints
// as "1.2". The >> keeps the sign, so a negative value gives a negative major.
int hwMajor = hardwareVersion >> 8;
int hwMinor = hardwareVersion &  0xff;
int fwMajor = firmwareVersion >> 8;
int fwMinor = firmwareVersion &  0xff;

final String sep = StringUtils.NL;
final String tab = "\t";

StringBuffer buf = new StringBuffer();
	// Tab counts differ per label to line up the value column, so adjust them when a label
	// changes. A null string field prints as "null". Unlike token and session info, no heading
	// line is written; PKCS11Slot.toString puts this text first.
	buf.append(tab).append("Manufacturer:").append(tab).append(tab).append(manufacturer).append(sep);
	buf.append(tab).append("Description:").append(tab).append(tab).append(description).append(sep);
	buf.append(tab).append("Hardware Version:").append(tab).append(hwMajor).append('.').append(hwMinor).append(sep);
	buf.append(tab).append("Firmware Version:").append(tab).append(fwMajor).append('.').append(fwMinor).append(sep);
	// These three booleans come from the same flags printed on the Flags line, so each bit appears
	// twice in the output.
	buf.append(tab).append("Token Present:").append(tab).append(tab).append(tokenPresent()).append(sep);
	buf.append(tab).append("Removable Device:").append(tab).append(removableDevice()).append(sep);
	buf.append(tab).append("Hardware Slot:").append(tab).append(tab).append(hardwareSlot()).append(sep);
	buf.append(tab).append("Flags:").append(tab).append(tab).append(flagsToString("|")).append(sep);

return buf.toString();
}

/**
 * Returns true if the slot has a token present.
 *
 * @return <TT>true</TT> if the slot has a token present, <TT>false</TT> otherwise
 */
public boolean tokenPresent()
{ return ((flags & TOKEN_PRESENT) == 0) ? false : true; }

}
