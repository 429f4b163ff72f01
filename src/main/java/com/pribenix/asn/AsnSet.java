/*
 * Keeps the members of an ASN.1 SET in a table keyed by tag, where each member must match one
 * entry of a member description array, and converts the set to and from encoded bytes. The
 * constructor and deleteValue store default values, so a missing member that has a default still
 * reads as present. decode clears the table and fills it from a stream, resolving ANY members
 * through the member that identifies them; it then fills in defaults and enforces required
 * members. encode checks required members, sorts members by tag under encoding scheme 2, and
 * writes them as one constructed element. getIndex, which maps a tag to the position of its
 * matching description, links the table to the info array in most methods.
 */
package com.pribenix.asn;

import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
	This class is the base class for any SET ASN.1 types.
*/

public abstract class AsnSet extends AsnStructured {

	// The array of AsnMember's that define the possible members for this SET.
	protected AsnMember[] info;

	// The Hashtable containing our member AsnObjects, accessable by their AsnTag.
	protected Hashtable members;

	/**
	 * Seeds the table with every default value. The key is the description's own tag, or the
	 * default value's tag when the description has none; decode uses the same rule.
	 */
	protected AsnSet(AsnMember[] optionsArray_p) {

		super(AsnTag.TagSet);
		if (optionsArray_p == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));
		info = optionsArray_p;
		members = new Hashtable();

		// Set up the inital values for all default fields
		for (int idx = 0; idx < info.length; idx++) {
			AsnObject dfl = info[idx].getDefaultValue();

			if (dfl != null) {
				AsnTag idTag = info[idx].getTag();
				if (idTag == null) idTag = dfl.getTag();
				members.put(idTag, dfl);
			}
		}
	}

	/**
	 * Makes a deep copy: a new Hashtable sized to the current count (10 when empty) gets a clone
	 * of each value, and the info array and each of its entries are cloned. Any Throwable is
	 * passed on unchanged through rethrow.
	 */
	public Object clone() {

		try {
		AsnSet c = (AsnSet) super.clone();
		c.members = new Hashtable((members.size() > 0) ? members.size() : 10);
		Enumeration e = members.keys();
		while (e.hasMoreElements()) {

			Object tag = e.nextElement();
			c.members.put(tag, ((AsnObject) members.get(tag)).clone());
		}

		c.info = (AsnMember[]) info.clone();
		for (int idx = 0; idx < info.length; idx++)
			c.info[idx] = (AsnMember) info[idx].clone();

		return c;
		} catch(Throwable t) {throw rethrow(t);}
	}

	/**
	 * Resolves an ANY member through its identifying member, whose index comes from
	 * getIdentifiedBy. A negative index means no identifier is declared, which is an error. The
	 * identifier's value is looked up among the members decoded so far and passed to resolveAny
	 * together with that identifier's table name.
	 */
	private AsnObject convertAny(AsnMember in, AsnAnyInterface out, int encoding_p) throws AsnException {

		int idBy = in.getIdentifiedBy();
		if (idBy < 0)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception40", new Object[] { this.getClass().getName() }));

		AsnTag tag = getMemberTag(idBy);
		return resolveAny(out, idBy, (AsnObject) members.get(tag), getTableName(idBy), encoding_p);
	}

	/**
	 * Uses the same length and end-of-contents loop as SEQUENCE OF, but each tag chooses its
	 * description through getIndex. present records which descriptions were seen, so required
	 * members can be checked after the loop.
	 */
	long decode(
		InputStream inputStream_p,
		AsnTag tag_p,
		int encoding_p)
		throws IOException {

		AsnLen len = new AsnLen(inputStream_p,  encoding_p);
		members.clear();

		// Indefinite lengths are rejected for encoding scheme 2 and for primitive tags
		if (len.length() == -1L && (encoding_p == 2 || !tag_p.isConstructed()))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));

		long numRead = len.numRead();
		long size = len.length();
		boolean indefinite = (len.length() < 0);

		boolean[] present = new boolean[info.length];

		while (true) {

			if (indefinite == false) {

				if (size == 0)
					break;
				else if (size < 0)
					throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
			}

			AsnTag next_tag = new AsnTag(inputStream_p);
			numRead += next_tag.numRead();
			size -= next_tag.numRead();


			if (next_tag.equals(AsnTag.TagEOC)) {

				if (indefinite == false)
					throw new AsnException(AsnLogFacility.getString("Asn_SpuriousEOC"));

				len = new AsnLen(inputStream_p, encoding_p);
				numRead += len.numRead();
				if (len.length() != 0L)
					throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC", new Object[] { new Long(len.length()) }));

				break;
			}

			int i = getIndex(next_tag);
			AsnMember mInfo = info[i];
			long[] numRead_p = new long[1];
			AsnObject setMember = decodeMember(mInfo, next_tag, i, inputStream_p, encoding_p, numRead_p);
			size -= numRead_p[0];
			numRead += numRead_p[0];

			// Start to handle ANY stuff
			if (setMember instanceof AsnAnyInterface) {
				AsnObject tmp = convertAny(mInfo, (AsnAnyInterface)setMember, encoding_p);
				if (tmp != null)
					setMember = tmp;
			}

			AsnTag idTag = mInfo.getTag();
			if (idTag == null) idTag = setMember.getTag();
			members.put(idTag, setMember);
			present[i] = true;
		}

		// A required description that was not seen gets its default value; without a default,
		// decoding fails. Missing optional members stay absent.
		for (int i = 0; i < info.length; i++) {
			if (!info[i].isOptional() && !present[i])
				if (info[i].getDefaultValue() == null)
					throw new AsnException(AsnLogFacility.getString("Asn_Exception41", new Object[] { info[i].getMemberClass().getName(), this.getClass().getName() }));
				else {
					AsnTag idTag = info[i].getTag();
					if (idTag == null) idTag = info[i].getDefaultValue().getTag();
					members.put(idTag, info[i].getDefaultValue());
				}
		}

		return numRead;
	}

	/**
	 * An unknown tag becomes an IllegalArgumentException. If the member has a default, the default
	 * is put back instead of removing the entry, so getValue keeps returning it.
	 */
	public void deleteValue(AsnTag tag) {

		int idx;
		try {
			idx = getIndex(tag);
		} catch (AsnException e) {
			throw new IllegalArgumentException(e.toString());
		}

		AsnObject dfl = info[idx].getDefaultValue();

		if (dfl != null)
			members.put(tag, dfl);
		else
			members.remove(tag);
	}

	/**
	 * Tag, value and description are gathered into three parallel Vectors so that they stay
	 * aligned while being sorted. Only required members are checked here, because defaults are
	 * already in the table from the constructor, decode or deleteValue.
	 */
	long encode(
		OutputStream outStream_p,
		AsnTag tag_p,
		int encoding_p)
		throws IOException {

		ByteArrayOutputStream encoding = new ByteArrayOutputStream();

		Vector tagArray = new Vector();
		Vector memberArray = new Vector();
		Vector infoArray = new Vector();
		boolean[] present = new boolean[info.length];

		Enumeration elements = members.keys();
		while (elements.hasMoreElements()) {

			AsnTag idTag = (AsnTag) elements.nextElement();
			int i = getIndex(idTag);
			AsnObject object = (AsnObject) members.get(idTag);
			memberArray.addElement(object);
			tagArray.addElement(idTag);
			infoArray.addElement(info[i]);
			present[i] = true;
		}

		for (int i = 0; i < info.length; i++) {
			if (!info[i].isOptional() && !present[i])
					throw new AsnException(AsnLogFacility.getString("Asn_Exception41", new Object[] { info[i].getMemberClass().getName(), this.getClass().getName() }));
		}

		// We need to order the set members depending on their tags if we're encoding with DER
		if (encoding_p == 2) {

			// A bubble sort: whenever compare of one tag to the next is positive, the pair is
			// swapped in all three Vectors at once. Passes repeat until one makes no swap. For
			// example, two tags out of order are swapped in the first pass, and the second pass
			// then ends the loop.
			boolean done = false;
			while (!done) {

				done = true;
				for (int i = 0; i < memberArray.size() - 1; i++) {

					AsnTag firstTag =(AsnTag) tagArray.elementAt(i);
					AsnObject firstInterface = (AsnObject) memberArray.elementAt(i);
					AsnMember firstMember = (AsnMember) infoArray.elementAt(i);

					AsnTag secondTag =(AsnTag) tagArray.elementAt(i + 1);
					AsnObject secondInterface = (AsnObject) memberArray.elementAt(i + 1);
					AsnMember secondMember = (AsnMember) infoArray.elementAt(i + 1);

					// Are the two tags out of order
					if (firstTag.compare(secondTag) > 0) {

						tagArray.setElementAt(secondTag, i);
						tagArray.setElementAt(firstTag, i + 1);

						memberArray.setElementAt(secondInterface, i);
						memberArray.setElementAt(firstInterface, i + 1);

						infoArray.setElementAt(secondMember, i);
						infoArray.setElementAt(firstMember, i + 1);

						done = false;
					}
				}
			}
		}

		// Now that the two sorted members vectors are set up, encode them in order
		for (int i = 0; i < memberArray.size(); i++)
			encodeMember((AsnObject) memberArray.elementAt(i),  (AsnMember) infoArray.elementAt(i), encoding, encoding_p);

		byte[] buf = encoding.toByteArray();
		tag_p.setConstructed(true);
		long returnValue = tag_p.encode(outStream_p);
		AsnLen l = new AsnLen(buf.length);
		returnValue += l.encode(outStream_p, encoding_p);
		outStream_p.write(buf);
		return returnValue + buf.length;
	}

	/**
	 * Adds up member sizes, looking up each member's description by its tag; any negative member
	 * size makes the result -1. A null tag falls back to defaultTag.
	 */
	long encodedLength(
		AsnTag tag_p,
		int encoding_p)
		throws AsnException {

		if (tag_p == null)
			tag_p = defaultTag;

		long dataLen = 0;

		Enumeration elements = members.keys();
		while (elements.hasMoreElements()) {
			AsnTag idTag = (AsnTag) elements.nextElement();
			AsnObject object = (AsnObject) members.get(idTag);

			long mLen = memberEncodedLength(info[getIndex(idTag)], object, encoding_p);
			if (mLen < 0L)
				return -1;
			else
				dataLen += mLen;
		}

		return tag_p.size(encoding_p) + new AsnLen((int) dataLen).size(encoding_p) + dataLen;
	}


	/**
	 * Descriptions are compared without regard to order: the counts must match and each of ours
	 * must equal one of the other's. Then both tables must have the same size, and each tag must
	 * map to equal values.
	 */
	public boolean equals(AsnSet object) {

		if (info.length != object.info.length)
			return false;

		// Make sure we have exactly the same mix of element types
		for (int i = 0; i < info.length; i++) {

			boolean matched = false;
			for (int j = 0; j < object.info.length; j++)
				if (info[i].equals(object.info[j])) {
					matched = true;
					break;
				}

			if (!matched)
				return false;
		}

		// Check the members in this Set vs. the other
		if (members.size() != object.members.size())
			return false;

		Enumeration e = members.keys();
		while (e.hasMoreElements()) {

			AsnTag tag = (AsnTag) e.nextElement();

			AsnObject o1 = (AsnObject) members.get(tag);
			AsnObject o2 = (AsnObject) object.members.get(tag);

			if (!o1.equals(o2))

				return false;
		}

		return true;
	}

	public boolean equals(Object object) {

		if (!(object instanceof AsnSet))
			return false;

		return equals((AsnSet) object);
	}

	/**
	 * The first description whose matchTag accepts the tag wins; if none does, an AsnException is
	 * thrown.
	 */
	private int getIndex (AsnTag tag) throws AsnException {

		for (int i = 0; i < info.length; i++)

			if (matchTag(tag, info[i], i))
				return i;

		throw new AsnException(AsnLogFacility.getString("Asn_Exception44", new Object[] { tag, this.getClass().getName() }));
	}

	
	public AsnMember[] getMemberInfo() {
		
		return info;
	}

	/**
	 * Uses the description's explicit tag if it has one, otherwise the tag registered for its
	 * member class; if neither exists, an exception is thrown.
	 */
	private AsnTag getMemberTag(int index) throws AsnException {

		AsnTag tag = info[index].getTag();

		if (tag == null)
			tag = AsnClass.getTag(info[index].getMemberClass());

		if (tag == null)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception47"));


		return tag;
	}

	/**
	 * An absent member falls back to the default of its matching description, which may be null.
	 * An unknown tag is turned into an IllegalArgumentException.
	 */
	public AsnObject getValue(AsnTag tag) {

		AsnObject obj = (AsnObject) members.get(tag);
		if (obj == null)
			try {
				obj = info[getIndex(tag)].getDefaultValue();
			} catch (IOException e) {
				throw new IllegalArgumentException(e.toString());
			}

		return obj;
	}

	public int hashCode() {

		int val = 0;

		Enumeration e = members.elements();
		while (e.hasMoreElements()) {

			val += ((AsnObject) e.nextElement()).hashCode();
		}

		return val;
	}

	/**
	 * For an ANY description, the identifying member must already be set, and checkAny must accept
	 * the value for that identifier's table. This means the identifier has to be set before the
	 * ANY member. Other members must be instances of their member class. A null value is handled
	 * through deleteValue, which restores the member's default.
	 */
	public void setValue(AsnTag tag, AsnObject value) {

		try {
			int index = getIndex(tag);

			if (AsnClass.isAny(info[index].getMemberClass())) {
				AsnObject oid = (AsnObject) members.get(getMemberTag(info[index].getIdentifiedBy()));
				if (oid == null)
					throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NoOIdSet", new Object[] { new Integer(info[index].getIdentifiedBy()) }));
				if (checkAny(getTableName(info[index].getIdentifiedBy()), oid, value) == false)
					throw new IllegalArgumentException(AsnLogFacility.getString("Asn_SetAnyError", new Object[] { value.getClass().getName(), AsnIdentifierMap.getClass(getTableName(index), (AsnObjectId) oid) }));
			}
			else
				if (value != null && !AsnClass.isInstance(info[index].getMemberClass(), value))
					throw new IllegalArgumentException(AsnLogFacility.getString("Asn_SetAnyError", new Object[] { value.getClass().getName(), info[index].getMemberClass().getName() }));

			if (value == null) {
				deleteValue(tag);
				return;
			}

			members.put(tag, value);

		} catch (AsnException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}


	/**
	 * Members are printed in description order, not table order. When a description has an
	 * explicit tag, it is printed first. substring removes the indentation the member's own
	 * toString adds, so the tag sits between the indent and the member text.
	 */
	public String	toString(int indent_p) {

		String retVal =  Indent.indent(indent_p);
		retVal += AsnTag.TagSet.toString().trim() + " " + getClassString() + "{" + AsnObject.lineSeparator;

		for (int i = 0; i < info.length; i++) {

			AsnObject object;
			try {
				object = (AsnObject) members.get(getMemberTag(i));
			} catch (AsnException ae) {
				StaticLog.write(AsnLogFacility.getFacility(), 2, ae);
				throw new Error(ae.toString());
			}

			if (object != null) {

				retVal += Indent.indent(indent_p + 2);

				if (info[i].getTag() != null)
					retVal += info[i].getTag();

				retVal += object.toString(indent_p + 2).substring(indent_p + 2) + AsnObject.lineSeparator;
			}
		}

		retVal += Indent.indent(indent_p) + "}";

		return retVal;
	}

	// Rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable propagates as it is,
		// checked or not, while clone keeps its declared signature.
		throw (T) thrown;
	}

}
