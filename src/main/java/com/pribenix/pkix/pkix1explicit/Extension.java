package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/** This class implements the standard X.509 extension format. It doesn't 
 * implement the decoding of the extension-specific ASN.1 syntax. That is 
 * handled by the class <code>ExtensionFactory</code>.
 */
public class Extension extends AsnSequence {
	public static final String TABLE = "Extensions";
	public static final String ID = "Extension Identifier";
	public static final String CRITICAL = "Critical";
	public static final String VALUE = "Extension Encoded Value";
	
	/**
	 * CRITICAL has a default of false, so an extension without an explicit flag still answers
	 * isCritical() with false.
	 */
	private static AsnMember[] info = { 
		new AsnMember(Extension.objectIdClass != null ? Extension.objectIdClass : (objectIdClass = classForName("com.pribenix.asn.AsnObjectId")), ID, false),
		new AsnMember(Extension.booleanClass != null ? Extension.booleanClass : (booleanClass = classForName("com.pribenix.asn.AsnBoolean")), CRITICAL, new AsnBoolean(false)),
		new AsnMember(Extension.octetStringClass != null ? Extension.octetStringClass : (octetStringClass = classForName("com.pribenix.asn.AsnOctetString")), VALUE, false)
	};

	static Class objectIdClass;
	static Class booleanClass;
	static Class octetStringClass;
//=============================================================
public Extension() {
	super(info);
}
//=============================================================
/** Construct an extension from an OID, a criticality flag value and an
 * encoded value of the extension.
 * @param id the object identifier for this extension.
 * @param critical the flag to indicate whether the extension is critical.
 * @param value the octet string holding the encoded extension value.
 */
public Extension(AsnObjectId id, AsnBoolean critical, AsnOctetString value) {
	this();
	setValue(0, id);
	if (critical != null)
		setValue(1, critical);
	setValue(2, value);
}
//=============================================================
/** Construct an extension from an OID, a criticality flag value and the
 * decoded value of the extension.
 * @param id the object identifier for this extension.
 * @param critical the flag to indicate whether the extension is critical.
 * @param value the object containing the decoded extension value.
 * @exception AsnException if there is an error encoding the object.
 */
public Extension(AsnObjectId id, boolean critical, AsnObject value) throws AsnException {
	this();
	setValue(0, id);
	setValue(1, new AsnBoolean(critical));
	setValue(2, new AsnOctetString(value.encode(2)));
}
//=============================================================
/** Construct an extension from the name, a criticality flag value and 
 * the decoded value of the extension.
 * @param name the name of this extension.
 * @param critical the flag to indicate whether the extension is critical.
 * @param value the object containing the decoded extension value.
 * @exception AsnException thrown if the is an error encoding the
 * extension value.
 */
public Extension(String name, boolean critical, AsnObject value) 
	throws AsnException {
	this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, name),critical, value);
}
//=============================================================
static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
//=============================================================
/** Get the name of this extension. This property is the short description
 * for this extension.
 * @return the name for this extension.
 */
public String getName () {
	return AsnIdentifierMap.getName(TABLE, getValue(0));
}
//=============================================================
/** Get the value of the extension in encoded form.
 * @return the encoded bytes of the extension value.
 */
public byte[] getValue () {
	return ((AsnOctetString)getValue(2)).getValue();
}
//=============================================================
/** Get the criticality of this extension.
 * @return true if the extension is critical.
 */
public boolean isCritical () {
	return ((AsnBoolean)getValue(1)).getValue();
}
//=============================================================
/** Set the value of the extension from an Object.
 * @param value the value for the extension.
 * @exception AsnException if there is an error encoding the object.
 */
public void setValue(AsnObject value) throws AsnException {
	setValue(2, new AsnOctetString(value.encode(2)));
}
//=============================================================
}
