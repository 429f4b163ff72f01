/*
 * Keeps an ordered list of ASN.1 values that all fit one member description, and converts that
 * list to and from encoded bytes. addValue and setValue check each value against the member class
 * before storing it in the shared members Vector. decode clears that Vector and refills it from a
 * stream. encode writes the stored values back as one constructed element, and encodedLength
 * predicts that element's size without writing anything. clone, equals, hashCode and toString all
 * walk the same Vector in index order.
 */
package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
	This class is the base class for any SEQUENCE OF ASN.1 types.
*/

public abstract class AsnSequenceOf extends AsnStructured  {

	// The member type for the sequence of.
	protected AsnMember info;

	// The Vector in which we store our member AsnObjects
	protected Vector members;

	/**
	 * A null member description is rejected here, so every later method can use info without
	 * checking it.
	 */
	protected AsnSequenceOf(AsnMember member) {
	
		super(AsnTag.TagSequenceOf);
		if (member == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));
		info = member;
		members = new Vector();
	}

	/**
	 * A value is accepted if it is an instance of the member class, or if the member class is
	 * AsnAny or a subtype of it; in that case any AsnObject is allowed. A null value is rejected
	 * before the check.
	 */
	public void addValue(AsnObject value) {

		if (value == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));

		// Make sure the specified type matches the AsnMember for the sequence of
		if (!info.getMemberClass().isInstance(value)
			&& !(((asnAnyClass != null) ? asnAnyClass : (asnAnyClass = loadClass("com.pribenix.asn.AsnAny")))).isAssignableFrom(info.getMemberClass())) {

			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42", new Object[] { value.getClass().getName(), info.getMemberClass().getName() }));
		}

		members.addElement(value);
	}

	/**
	 * Loaded on the first type check and cached for later calls; a missing class surfaces as
	 * NoClassDefFoundError instead of a checked exception.
	 */
	static Class asnAnyClass;
	static Class loadClass(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cNFE) {
			throw new NoClassDefFoundError(cNFE.getMessage());
		}
	}

	/**
	 * Makes a deep copy: the Vector is copied, then each non-null element is replaced by its own
	 * clone, so the two objects share no members; info is cloned as well.
	 */
	public Object clone() {

		AsnSequenceOf c = (AsnSequenceOf) super.clone();
		c.members = (Vector) members.clone();
		for (int idx = 0; idx < members.size(); idx++)
			if (members.elementAt(idx) != null)
				c.members.setElementAt(((AsnObject) members.elementAt(idx)).clone(), idx);
		c.info = (AsnMember) info.clone();
		return c;
	}

	/**
	 * Reads the length after the tag, then decodes members until the definite length is used up,
	 * or, for an indefinite length, until an end-of-contents tag with zero length is found. size
	 * counts down the content bytes still expected, while numRead counts up every byte consumed,
	 * length octets included. For example, length 6 holding two 3-byte members gives size 3, then
	 * 0, then a break, and returns len.numRead() + 6.
	 */
	long decode(
		InputStream inputStream_p,
		AsnTag tag_p,
		int encoding_p)
		throws IOException {


		AsnLen len = new AsnLen(inputStream_p,  encoding_p);
		members.removeAllElements();

		// Indefinite lengths are rejected for encoding scheme 2 and for primitive tags
		if (len.length() == -1L && (encoding_p == 2 || !tag_p.isConstructed()))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));


		long numRead = len.numRead();
		long size = len.length();

		// AsnLen reports an indefinite length as -1.
		boolean indefinite = (len.length() < 0);


		while (true) {

			if (indefinite == false) {

				// A negative size means the last member ran past the declared length.
				if (size == 0)
					break;
				else if (size < 0)
					throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
			}

			AsnTag next_tag = new AsnTag(inputStream_p);
			numRead += next_tag.numRead();
			size -= next_tag.numRead();


			// An end-of-contents tag is only valid in indefinite form, and its own length must be
			// zero.
			if (next_tag.equals(AsnTag.TagEOC)) {

				if (indefinite == false)
					throw new AsnException(AsnLogFacility.getString("Asn_SpuriousEOC"));

				len = new AsnLen(inputStream_p, encoding_p);

				numRead += len.numRead();
				if (len.length() != 0L)
					throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC", new Object[] { new Long(len.length()) }));

				break;
			}

			// Every element must match the one member description, so position 0 is always used.
			if (!matchTag(next_tag, info, 0))
				throw new AsnException(AsnLogFacility.getString("Asn_Exception44", new Object[] { next_tag, this.getClass().getName() }));

			long[] num_read = new long[1];
			// decodeMember stores the bytes it consumed in num_read[0], so they can be deducted
			// from the remaining size.
			members.addElement(decodeMember(info, next_tag, 0, inputStream_p, encoding_p, num_read));
			size -= num_read[0];
			numRead += num_read[0];

		}

		return numRead;
	}

	public void deleteValue(int index) {

		// This can throw an exception if index is bigger than the size of the vector, but we don't need to catch it!
		members.removeElementAt(index);
	}

	/**
	 * Members are first encoded into a buffer so that their total length is known before the
	 * length octets are written. The caller's tag is marked constructed as a side effect. The
	 * return value is tag bytes plus length bytes plus content bytes.
	 */
	long encode(

		OutputStream outStream_p,
		AsnTag tag_p,
		int encoding_p)

		throws IOException {

		ByteArrayOutputStream encoding = new ByteArrayOutputStream();
		Enumeration e = members.elements();
		while (e.hasMoreElements()) {

			AsnObject o = (AsnObject) e.nextElement();
			encodeMember(o, info, encoding, encoding_p);
		}

		byte[] buf = encoding.toByteArray();
		tag_p.setConstructed(true);
		long returnValue = tag_p.encode(outStream_p);
		AsnLen l = new AsnLen(buf.length);
		returnValue += l.encode(outStream_p, encoding_p);
		outStream_p.write(buf);
		return returnValue + buf.length;

	}

	/**
	 * Adds up the encoded size of each member. If any member reports a negative size, the whole
	 * result is -1. A null tag falls back to defaultTag.
	 */
	long encodedLength(
		AsnTag tag_p,
		int encoding_p)
		throws AsnException {

		if (tag_p == null)
			tag_p = defaultTag;

		long dataLen = 0;
		Enumeration e = members.elements();
		while (e.hasMoreElements()) {
			AsnObject o = (AsnObject) e.nextElement();
			long mLen = memberEncodedLength(info, o, encoding_p);
			if (mLen < 0)
				return -1L;
			else
				dataLen +=mLen;
		}

		return tag_p.size(encoding_p) + new AsnLen((int) dataLen).size(encoding_p) + dataLen;
	}

	/**
	 * Two sequences are equal only when their member descriptions are equal and their elements
	 * match pairwise in the same order.
	 */
	public boolean equals(AsnSequenceOf object) {

		// Check the members in this Sequence Of vs. the other

		// If we don't have the same info them we aren't equal
		if (!info.equals(object.info))
			return false;

		if (members.size() != object.members.size())
			return false;

		Enumeration e1 = members.elements();
		Enumeration e2 = object.members.elements();
		while (e1.hasMoreElements()) {

			AsnObject o1 = (AsnObject) e1.nextElement();
			AsnObject o2 = (AsnObject) e2.nextElement();

			if (!o1.equals(o2))

				return false;
		}

		return true;
	}

	public boolean equals(Object object) {

		if (!(object instanceof AsnSequenceOf))
			return false;

		return equals((AsnSequenceOf) object);
	}

	public AsnMember getMemberInfo() {

		return info;
	}

	public AsnObject getValue(int index) {

		return (AsnObject) members.elementAt(index);
	}

	/**
	 * The sum of element hashes. Equal sequences hold equal elements, so they get equal values.
	 */
	public int hashCode() {

		int val = 0;

		Enumeration e = members.elements();
		while (e.hasMoreElements()) {

			val += ((AsnObject) e.nextElement()).hashCode();
		}

		return val;
	}

	/**
	 * An index equal to size() appends the value, an index below size() replaces an element, and
	 * an index above size() is rejected. The type check is the same one addValue uses.
	 */
	public void setValue(int index, AsnObject value) {

		if (value == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));

		// Make sure the specified AsnObject is the same class as the AsnMember info
		if (!info.getMemberClass().isInstance(value)
			&& !(((asnAnyClass != null) ? asnAnyClass : (asnAnyClass = loadClass("com.pribenix.asn.AsnAny")))).isAssignableFrom(info.getMemberClass())) {

			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42", new Object[] { value.getClass().getName(), info.getMemberClass().getName() }));
		}

		int size = members.size();

		if (index > size)
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception45"));

		if (index == size)
			members.addElement(value);
		else
			members.setElementAt(value,  index);	// Vector's setElementAt throws an exception on its own!
	}

	public int size() {

		return members.size();
	}


	/**
	 * Each member is printed on its own line, indented two more than the braces.
	 */
	public String	toString(int indent_p) {
		String retVal =  Indent.indent(indent_p);
		retVal += AsnTag.TagSequenceOf.toString().trim() + " " + getClassString() + "{\n";

		Enumeration e = members.elements();
		while (e.hasMoreElements()) {

			AsnObject o = (AsnObject) e.nextElement();

			retVal += o.toString(indent_p + 2) + "\n";
		}
		retVal += Indent.indent(indent_p) + "}";

		return retVal;
	}

}
