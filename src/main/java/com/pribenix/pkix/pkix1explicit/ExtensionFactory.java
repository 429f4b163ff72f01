package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnTable;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.utils.StaticLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/** This class accesses extensions from X.509 certificates. The extensions
 * are decoded on demand and the decoded objects are returned by this class.
 * The object type returned by accessing an extension value is determined by
 * the extension's OID in the "Extensions" identifier table.
 */
public class ExtensionFactory {

	/**
	 * Both tables are keyed by AsnObjectId, so lookups depend on that class's equals and hashCode.
	 */
	private Hashtable extensions = new Hashtable();
	private Hashtable decodedExtensions = new Hashtable();
	
//==============================================================

public ExtensionFactory () {}
//==============================================================
public ExtensionFactory (Extensions ext) {
	this();
	setExtensions(ext);
}
//==============================================================
/** Get the handled extension specified by the OID.
 * @param oid the ID of the extension to be retrieved.
 * @returns an AsnObject which describes the extension.
 * @exception AsnException if an extension handled by this class cannot be
 * decoded.
 */
public AsnObject getExtension (AsnObjectId oid) throws AsnException {
	AsnObject ret;
	
	// First check the decoded extensions for the object
	ret = (AsnObject)decodedExtensions.get(oid);
	if (ret != null) return ret;
	
	// Next check is the extension exists in the list of extensions
	Extension ext = (Extension)extensions.get(oid);
	if (ext == null) return null;
	
	// Now we have to decode the extension
	ret = getExtensionObject(ext);
	// A non-critical extension that could not be decoded yields null here. A critical one has
	// already thrown.
	if (ret == null) return null;
	
	// Put the decoded extension into the decoded extension list
	decodedExtensions.put(oid, ret);
	return ret;
}
//==============================================================
/** Get the handled extension specified.
 * @param name the name of the extension to be retrieved.
 * @return an AsnObject which describes the extension.
 * @exception AsnException if an extension handled by this class cannot be
 * decoded.
 */
public AsnObject getExtension (String name) throws AsnException {
	AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(Extension.TABLE, name);
	if (oid == null) return null;
	return getExtension(oid);
}
//==============================================================
/** Decode the extension to an object using our internal map of handled 
 * extensions.
 * @param ext the extension object to be decoded.
 * @return an AsnObject for the extension.
 * @exception AsnException if an critical extension handled by this class 
 * cannot be decoded.
 */
public static AsnObject getExtensionObject (Extension ext) throws AsnException {
	AsnObjectId oid = (AsnObjectId)ext.getValue(0);
	byte[] encoding = ext.getValue();
	AsnObject obj;
	
	// Decode the extension value
	try {
		ByteArrayInputStream in = new ByteArrayInputStream(encoding);
		obj = AsnObject.create(oid, Extension.TABLE, in, 2);
	} catch (AsnException e) {
		StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, e);
		// If the extension is critical and we can't decode it: error..
		if (ext.isCritical())
			throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CriticalExtension", new Object[] {oid}));
		return null;
	} catch (IOException e) {
		StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
		throw new Error(e.toString());
	}
	
	return obj;
}
//==============================================================
/** Get the object ID's for the extensions contained in this object.
 * @return an array containing all the presently set object identifiers for
 * extensions contained in this object.
 */
public AsnObjectId[] getObjectIds () {
	AsnObjectId[] ret = new AsnObjectId[extensions.size()];
	Enumeration e = extensions.keys();
	
	// Build the list of object identifiers
	int index = 0;
	while (e.hasMoreElements())
		ret[index++] = (AsnObjectId)e.nextElement();
	return ret;
}
//==============================================================
/** Get the extensions that this class knows how to decode.
 * @return an array with the requested list.
 */
public static AsnObjectId[] getSupportedExtensions () {
	AsnTable table = AsnIdentifierMap.getTable(Extension.TABLE);
	if (table == null) return new AsnObjectId[0];
	
	AsnTableRow[] rows = table.getRows();
	AsnObjectId[] ret = new AsnObjectId[rows.length];
	for (int i = 0; i < ret.length; i++)
		ret[i] = (AsnObjectId)rows[i].getIdentifier();
	return ret;
}
//==============================================================
/** Initialize this object with any set of extensions.
 * @param ext the root object for extensions for a certificate.
 */
public void setExtensions (Extensions ext) {
	extensions = new Hashtable();
	decodedExtensions = new Hashtable();
	
	if (ext == null) return;
	
	// Enumerate the extensions list
	for (int i = 0, count = ext.size(); i < count; i++) {
		Extension extension = (Extension)ext.getValue(i);
		AsnObjectId oid = (AsnObjectId)extension.getValue(0);
		
		// Add the extension to the list with its ID
		extensions.put(oid, extension);
	}
}
//==============================================================
}
