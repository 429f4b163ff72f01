package com.pribenix.pkix.pkix1explicit;

import com.pribenix.utils.Indent;

/**
	RDN's (RelativeDistinguishedName)
*/
public class RDNSequence extends com.pribenix.asn.AsnSequenceOf {
/** A label for the composed type elements. */
public static final String VALUE = "Relative Distinguished Name";
/**
	Type information for the sequence elements.
*/
private static com.pribenix.asn.AsnMember info = new com.pribenix.asn.AsnMember(RDNSequence.classRelativeDistinguishedName != null 
	? RDNSequence.classRelativeDistinguishedName : (RDNSequence.classRelativeDistinguishedName = classForName("com.pribenix.pkix.pkix1explicit.RelativeDistinguishedName")),
	VALUE, false);
/**
 * Elements are RelativeDistinguishedName objects. A name parsed from a string is stored with its
 * last component first.
 */
public RDNSequence() {
	super(info);
}
/**
	Given a String containing a distinguished name, construct an RDN sequence.
*/
public RDNSequence(String name) {
	// One-element arrays serve as in/out position and length. The parsers both advance the
	// position and shorten the array when they remove escape backslashes.
	this();
	
	char [] nameChars = name.toCharArray();
	
	int [] pos = new int[1];
	pos[0] = 0;
	int [] len = new int[1];
	len[0] = nameChars.length;
	
	RelativeDistinguishedName rdn;
	while ((rdn = parseNameComp(nameChars, pos, len)) != null) {
		// Inserting at the front reverses the order, so "CN=a, O=b" is stored as [O=b, CN=a].
		// toString prints it back in the string's order.
		this.members.insertElementAt(rdn, 0);
		// Steps past the ',' or ';' that ended the component.
		pos[0]++;
	}
}
/**
	Given an array of attribute names and and array of attribute values,
	construct an RDN. The attrNames should contain valid oids, or strings
	that correspond to the generally accepted names for OIDs.
*/
public RDNSequence(String [] attrNames, String [] values) {
	this();
	
	// attrNames must be at least as long as values. Null or empty values are skipped.
	for (int i = 0; i < values.length; i++) {
		if (values[i] != null && values[i].length() > 0)
			addValue(new RelativeDistinguishedName(attrNames[i], values[i]));
	}
}
static Class classRelativeDistinguishedName;
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException exception) {
		throw new NoClassDefFoundError(exception.getMessage());
	}
}
/**
	Parse an attribute.
*/
private static final AttributeTypeAndValue parseAttribute(char [] nameChars, int [] posRef, int [] lenRef)
{
	// A null key means only whitespace is left, which ends the parse.
	String key = parseKey(nameChars, posRef, lenRef);
	if (key == null) return null;
	// Steps past the '='.
	posRef[0]++;
	String value = parseValue(nameChars, posRef, lenRef);
	return new AttributeTypeAndValue(key, value);
}
/**
	Parse a key from the name and return the attribute value.
*/
private static final String parseKey(char [] nameChars, int [] posRef, int [] lenRef) {
	// Returns the key trimmed of surrounding whitespace and leaves the position on its '='. For "
	// cn =x" the key is "cn" and the position is 5. Throws when the key reaches ',', ';', '+' or
	// the end without an '='.
	int i = posRef[0];
	int len = lenRef[0];
	while (i < len && Character.isWhitespace(nameChars[i])) i++;
	if (i >= len) return null;
	int start = i;
	while (i < len && nameChars[i] != '=' 
	&& nameChars[i] != ';' && nameChars[i] != ',' && nameChars[i] != '+') i++;
	if (i >= len || nameChars[i] != '=')
		throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_KeyWithoutValue", new Object[] { new String(nameChars, start, i - start)}));
	posRef[0] = i;
	i--;
	while (i > start && Character.isWhitespace(nameChars[i])) i--;
	return new String(nameChars, start, i - start + 1);
}
/**
	* Parse a name component, eg cn=value+cn2=value2. Stop when
	* we hit a ','.
*/
private static final RelativeDistinguishedName parseNameComp(char [] nameChars, int [] posRef, int [] lenRef) {
	// Collects attributes joined by '+' into one RDN. Returns null when no attribute was found,
	// which ends the outer loop.
	RelativeDistinguishedName rdn = new RelativeDistinguishedName();
	AttributeTypeAndValue atav;
	while ((atav = parseAttribute(nameChars, posRef, lenRef)) != null) {
		rdn.addValue(atav);
		if (posRef[0] < lenRef[0] && nameChars[posRef[0]] == '+') posRef[0]++;
		else break;
	}
	return rdn.size() > 0 ? rdn : null;
}
/**
	* Parse the value, up to the next ',' or ';' or '+' or end
*/
private static final String parseValue(char [] nameChars, int [] posRef, int [] lenRef) {
	// A backslash is removed by shifting the rest of the array left and shortening len. The
	// character after it is therefore kept literally and cannot end the value. lenRef is updated
	// so later parsing sees the shorter array.
	int i = posRef[0];
	int len = lenRef[0];
	while (i < len && Character.isWhitespace(nameChars[i])) i++;
	if (i >= len) {
		posRef[0] = i;
		return null;
	}
	int start, end;
	
	boolean quoted = (nameChars[i] == '"');
	if (quoted) {
		i++;
		start = i;
		while (i < len && nameChars[i] != '"') {
			if (nameChars[i] == '\\') {
				len--;
				System.arraycopy(nameChars, i + 1, nameChars, i, len - i);
			}
			i++;
		}
		if (i >= len)
			throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_StringNotClosed", new Object [] { new String(nameChars, start, len - start)}));
		end = i;
		i++;
		while (i < len && Character.isWhitespace(nameChars[i])) i++;
	}
	else {
		// Trailing whitespace is trimmed, but not past the last escaped space, so "a\ " yields "a
		// ".
		int escapedSpace = -1;
		start = i;
		while (i < len && nameChars[i] != ',' && nameChars[i] != ';' && nameChars[i] != '+') {
			if (nameChars[i] == '\\') {
				len--;
				System.arraycopy(nameChars, i + 1, nameChars, i, len - i);
				if (nameChars[i] == ' ') escapedSpace = i;
			}
			i++;
		}
		end = i - 1;
		while (end > escapedSpace && Character.isWhitespace(nameChars[end])) end--;
		end++;
	}
	posRef[0] = i;
	lenRef[0] = len;
	// An empty value, such as cn= or cn="", returns null.
	if (end <= start) return null;
	else return new String(nameChars, start, end - start);
}
/**
 * Walks from the last element back, undoing the reversed storage order. The trailing ", " is
 * removed only when something was appended after the indent.
 */
public String toString(int indentSize) {
	StringBuffer buffer = new StringBuffer(indentSize + size() * 20);
	Indent.indent(buffer, indentSize);
	for (int i = size() - 1; i >= 0; i--) {
		buffer.append(getValue(i).toString()).append(", ");
	}
	if (buffer.length() > indentSize) buffer.setLength(buffer.length() - 2);
	return buffer.toString();
}
}
