/*
 * A SEQUENCE OF Extension elements, with lookup by OID or by the name registered in the Extensions
 * identifier table. Name lookups first resolve the OID through AsnIdentifierMap, then scan the
 * inherited members vector in order and compare each element's member 0.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

public class Extensions extends AsnSequenceOf {
	public static final String VALUE = "Extension";
	
	/**
	 * A single member template that AsnSequenceOf applies to every element, so each element is
	 * cast to Extension when read.
	 */
	private static AsnMember info = new AsnMember(Extensions.extensionClass != null ? Extensions.extensionClass : (extensionClass = classForName("com.pribenix.pkix.pkix1explicit.Extension")), VALUE, false);
	
	static Class extensionClass;
//=============================================================
public Extensions () {
	super(info);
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
public Extension getExtension (AsnObjectId oid) {
	// Linear scan that returns the first match, so if an OID appears twice the later entry is
	// never returned.
	for (int i = 0; i < members.size(); i++) {
		Extension ext = (Extension)members.elementAt(i);
		AsnObjectId id = (AsnObjectId)ext.getValue(0);
		if (id.equals(oid))
			return ext;
	}
	return null;
}
//=============================================================
public Extension getExtension (String name) {
	AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(Extension.TABLE, name);
	// A name missing from the identifier table yields null without scanning.
	if (oid == null) return null;
	return getExtension(oid);
}
//=============================================================
public int getIndex (String name) {
	AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(Extension.TABLE, name);
	// -1 means either that the name is unknown to the table or that no element carries its OID;
	// callers cannot tell these cases apart.
	if (oid == null) return -1;
	
	for (int i = 0; i < members.size(); i++) {
		Extension ext = (Extension)members.elementAt(i);
		AsnObjectId id = (AsnObjectId)ext.getValue(0);
		if (id.equals(oid))
			return i;
	}
	return -1;
}
//=============================================================
}
