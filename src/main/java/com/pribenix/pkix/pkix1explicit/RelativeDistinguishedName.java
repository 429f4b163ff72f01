package com.pribenix.pkix.pkix1explicit;

import com.pribenix.utils.Indent;

/**
	RDN (RelativeDistinguishedName)
*/
public class RelativeDistinguishedName extends com.pribenix.asn.AsnSetOf {
/** A label for the attribute types and values. */
public static final String VALUE = "Attribute Type and Value";
	/**
		Type information for the attribute types and values.
	*/
	private static com.pribenix.asn.AsnMember info = new com.pribenix.asn.AsnMember(RelativeDistinguishedName.classAttributeTypeAndValue != null 
		? RelativeDistinguishedName.classAttributeTypeAndValue : (RelativeDistinguishedName.classAttributeTypeAndValue = classForName("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue")),
		VALUE, false);
/**
	Constructor for a relative distinguished name.
*/
public RelativeDistinguishedName() {
	// Elements are AttributeTypeAndValue objects, and more are added with addValue.
	super(info);
}
/**
	Constructor for a RelativeDistinguishedName with an attribute name and its
	value. This constructor is easy to use, but does not allow you to have more
	than one attribute specified for the relative DN.
	@param	attributeName	name of the attribute type to initialize.
	@param	attributeValue	must be consistent with the attribute type.
*/
public RelativeDistinguishedName(String attributeName, String attributeValue) {
	this();
	// This form holds exactly one attribute.
	setValue(0, new AttributeTypeAndValue(attributeName, attributeValue));
}
protected void checkConstraint() throws com.pribenix.asn.AsnException {
	// An RDN must hold at least one attribute type and value.
	if (size() < 1) {
		throw new com.pribenix.asn.AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_NoName"));
	}
}
static Class classAttributeTypeAndValue;
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException exception) {
		throw new NoClassDefFoundError(exception.getMessage());
	}
}
/**
	Replace all sequences of white space with a simple white space.
	
	@param	string	a string to collapse.
	@return	The argument string with all white space sequences replaced with a simple white space.
*/
private static String collapseWS(String string) {
	// Replaces each run of whitespace, or a single whitespace character other than a space, with
	// one space. Both "a \t b" and "a\tb" become "a b". Leading and trailing runs are collapsed,
	// not removed. len is recomputed after each replacement so the loop continues after the
	// inserted space.
	int len = string.length();
	for (int i=0; i<len; i++) {
		if (Character.isWhitespace(string.charAt(i))) {
			int j = i + 1;
			while ((j < len) && Character.isWhitespace(string.charAt(j))) {
				j++; 
			}
			if ((j > i+1) || (string.charAt(i) != ' ')) {
				string = string.substring(0,i) + ' ' + string.substring(j,len);
				len = string.length();
			}
		}
	}
	return string;
}
/** A special case for compare to EMAILADDRESS. */
private final static com.pribenix.asn.AsnObjectId EMAIL_ADDR = new com.pribenix.asn.AsnObjectId("1.2.840.113549.1.9.1");
/** A special case for compare strings. */
public boolean equals (com.pribenix.asn.AsnSetOf value) {
  // Compares without regard to order, once the sizes match. This overloads equals(Object), so it
  // is chosen only when the argument's static type is AsnSetOf.
  if (value.size() != size()) {
    return (false);
  }
  // match marks the other set's elements that are already paired, so each pairs only once. A
  // duplicate on one side therefore needs a duplicate on the other.
  boolean [] match = new boolean[size()];
  for (int i = 0; i < size(); ++i) {
    boolean found = false;
    com.pribenix.asn.AsnSequence av0 = (AttributeTypeAndValue )getValue(i);
    for (int j = 0; !found && j < size(); j++) {
      if (!match[j]) {
        com.pribenix.asn.AsnSequence av1 = (AttributeTypeAndValue )value.getValue(j);
        
        // Index 0 is the attribute type and index 1 its value. Values are compared only when the
        // types are equal.
        if (av0.getValue(0).equals(av1.getValue(0))) {
          com.pribenix.asn.AsnObject v0 = av0.getValue(1);
          com.pribenix.asn.AsnObject v1 = av1.getValue(1);
          
          // Email address values are cast to IA5 strings and compared trimmed, ignoring case.
          if (av0.getValue(0).equals(EMAIL_ADDR)) {
            if (((com.pribenix.asn.AsnIA5String )v0).getValue().trim().equalsIgnoreCase(
              ((com.pribenix.asn.AsnIA5String )v1).getValue().trim()))
            {
              match[j] = true;
              found = true;
            }
          }
          else if (v0 instanceof com.pribenix.asn.AsnPrintableString && v1 instanceof com.pribenix.asn.AsnPrintableString) {
            // Printable strings are compared trimmed, ignoring case, with inner whitespace
            // collapsed, so "A  b" equals "a B".
            String s0 = ((com.pribenix.asn.AsnPrintableString )v0).getValue().trim();
            String s1 = ((com.pribenix.asn.AsnPrintableString )v1).getValue().trim();
            if (collapseWS(s0).equalsIgnoreCase(collapseWS(s1))) {
              match[j] = true;
              found = true;            
            }
          } else if (v0 instanceof com.pribenix.asn.AsnChoice && v1 instanceof com.pribenix.asn.AsnChoice
                && ( ( (com.pribenix.asn.AsnChoice)v0 ).getChoice() instanceof com.pribenix.asn.AsnPrintableString)
                && ( ( (com.pribenix.asn.AsnChoice)v1 ).getChoice() instanceof com.pribenix.asn.AsnPrintableString)) {
            // The same rule applies when both values are choices whose chosen form is a printable
            // string.
            String s0 = ((com.pribenix.asn.AsnPrintableString)((com.pribenix.asn.AsnChoice)v0).getChoice()).getValue().trim();
            String s1 = ((com.pribenix.asn.AsnPrintableString)((com.pribenix.asn.AsnChoice)v1).getChoice()).getValue().trim();
            if (collapseWS(s0).equalsIgnoreCase(collapseWS(s1))) {
              match[j] = true;
              found = true;            
            }
          } else if (v0.equals(v1)) {
            match[j] = true;
            found = true;
          }
        }
      }
    }
    if (found == false) {
      return false;
    }
  }
  return true;
}
public String toString(int indentSize) {
	StringBuffer buffer = new StringBuffer(indentSize + size() * 20);
	Indent.indent(buffer, indentSize);
	for (int i = 0; i < size(); i++) {
		buffer.append(getValue(i).toString()).append(" + ");
	}
	// Removes the last " + " only when something was appended after the indent.
	if (buffer.length() > indentSize) buffer.setLength(buffer.length() - 3);
	return buffer.toString();
}
}
