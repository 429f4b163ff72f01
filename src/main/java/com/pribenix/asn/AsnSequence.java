package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SEQUENCE whose members Vector has one slot per info entry in the same order. A slot holds the
 * decoded or set value, a default, or null for an absent optional member.
 */
public abstract class AsnSequence extends AsnStructured
{
	/* Member Information */
	protected AsnMember[] info;

	/* Data Elements */
	protected Vector      members;



    /**
     * AsnSequence constructor.
     * 
     * @param	info	an array of AsnMember objects specifying the fields
     * in the sequence
     */
	protected AsnSequence(AsnMember[] info)
	{
		super(AsnTag.TagSequence);
		this.info = info;
		members=new Vector();

		for (int i = 0;i < info.length;i++)
		{
			// identifiedBy names the member holding the identifier that resolves an ANY member.
			// Only the upper bound is checked here; a negative value means none.
			if (info[i].getIdentifiedBy() >= info.length)
				throw new IllegalArgumentException(AsnLogFacility.getString("Asn_IdentByOOB",new Object[] {new Integer(info[i].getIdentifiedBy())}));

			members.addElement(info[i].getDefaultValue());
		}
	}



    /**
     * Returns a clone of this object.
     * 
     * @return	Object
     */
	public Object clone()
	{
		AsnSequence	c;

		c=(AsnSequence)super.clone();

		// Deep copy: member objects and member descriptions are cloned, and null slots stay null.
		c.members = (Vector)members.clone();

		for (int idx=0;idx < members.size();idx++)
			if (members.elementAt(idx) != null)
				c.members.setElementAt(((AsnObject)members.elementAt(idx)).clone(),idx);

		c.info = (AsnMember[])info.clone();

		for (int idx=0;idx < info.length;idx++)
			c.info[idx] = (AsnMember)info[idx].clone();

		return c;
	}



    /**
     * Internal: resolves the Any type by resolving the underlying object's type.
     * 
     * @param	mInfo	member info describing the element
     * @param	any		any type to convert
     * @param	berEncoding	BER type (one of AsnEncoding.BER_*)
     * 
     * @return	AsnObject	object type, or null if one cannot be resolved
     * 
     * @exception	AsnException	invalid any element
     */
	private AsnObject convertAny(AsnMember mInfo,AsnAnyInterface any,int berEncoding)
		throws AsnException
	{
		// Reads members at idBy, which during decode holds only slots filled so far, so the
		// identifying member must come earlier in the sequence.
		int idBy = mInfo.getIdentifiedBy();

		if (idBy < 0)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception40",new Object[] {getClass().getName()}));

		return resolveAny(any,idBy,(AsnObject)members.elementAt(idBy),
						  getTableName(idBy),berEncoding);
	}



    /**
     * Internal: decodes BER-encoded SEQUENCE value.
     * 
     * @param	in			InputStream to read from
     * @param	tag			AsnTag to decode a value for
     * @param	berEncoding	BER type (one of AsnEncoding.BER_*)
     * 
     * @return	long	number of bytes read from given stream
     * 
     * @exception	AsnException	invalid components
     * @exception	IOException		read error
     */
	long decode(InputStream in,AsnTag tag,int berEncoding)
		throws IOException
	{
		long tot;
		long[] read = new long[1];
		AsnLen len;
		AsnTag nextTag;
		AsnObject seqMember,tmp;
		AsnMember mInfo;
		int i;
		boolean indef;
		len = new AsnLen(in,berEncoding);
		// Refilled in info order so that slot indices line up with info.
		members.removeAllElements();

		if (len.length() == -1 && berEncoding == 2)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));

		tot = len.numRead();
		long left = len.length();
		// Indefinite length ends only at an end-of-contents tag; definite length ends when left
		// reaches exactly zero.
		indef = len.length() < 0;
		i = 0;
		for (;;)
		{
			if (!indef)
			{
				if (left == 0l)
				// exact end of components
					break;
				else if (left < 0l)
				// overran the end (comp len too big?)
					throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
			}

			// Get the next tag

			nextTag = new AsnTag(in);
			tot += (long)nextTag.numRead();
			left -= (long)nextTag.numRead();

			// End-of-contents is valid only in indefinite form, and its own length must be 0.
			if (nextTag.equals(AsnTag.TagEOC))
			{
				if (!indef)
					throw new AsnException(AsnLogFacility.getString("Asn_SpuriousEOC"));
				// Got an EOC
				len = new AsnLen(in,berEncoding);
				tot += (long)len.numRead();

				if (len.length() != 0)
					throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC",new Object[] {new Long(len.length())}));

				break;
			}

			// Handle extra components
			if (i >= info.length)
				throw new AsnException(AsnLogFacility.getString("Asn_ExtraMembers",new Object[] {nextTag.toString(),getClass().getName()}));

			// Walks forward through info until a member's tag matches. Skipped members become null
			// when optional or take their default; a skipped mandatory member without a default
			// aborts the decode.
			while (i < info.length)
			{
				// Determine next member
				mInfo = info[i++];

				// If tag's match, decode
				if (matchTag(nextTag,mInfo,i - 1))
				{
					seqMember = decodeMember(mInfo,nextTag,i - 1,in,berEncoding,read);
					left -= read[0];
					tot += read[0];

					if (seqMember instanceof AsnAnyInterface)
					{
						// If an Any, convert to actual anyObject
						tmp = convertAny(mInfo,(AsnAnyInterface)seqMember,berEncoding);
						// Null means the type could not be resolved, so the raw ANY value is kept.
						if (tmp != null)
							seqMember = tmp;
					}

					members.addElement(seqMember);
					break;
				}

				// Otherwise use defaults or throw exception
				if (mInfo.isOptional())
					members.addElement(null);
				else if (mInfo.getDefaultValue() == null)
					throw new AsnException(AsnLogFacility.getString("Asn_UnmatchedElement",new Object[] {nextTag.toString(),getClass().getName(),mInfo.getMemberClass().getName()}));
				else
					members.addElement(mInfo.getDefaultValue());
			}
		}

		// Finish up last element(s)

		while (i < info.length)
		{
			// Determine if it is an optional member
			mInfo = info[i++];

			// Members after the last element read are filled by the same optional-or-default rule.
			if (mInfo.isOptional())
				members.addElement(null);
			else if (mInfo.getDefaultValue() == null)
				throw new AsnException(AsnLogFacility.getString("Asn_Exception41",new Object[] {mInfo.getMemberClass().getName(),getClass().getName()}));
			else
				members.addElement(mInfo.getDefaultValue());
		}

		return tot;

	}



    /**
     * Resets value specified by index to the member's default value.
     * 
     * @param	index	index of the member to remove
     */
	public void deleteValue(int index)
	{
		// The default may be null, leaving the slot empty.
		members.setElementAt(info[index].getDefaultValue(),index);
	}



    /**
     * Internal: encodes SEQUENCE value to output stream.
     * 
     * @param	out			OutputStream to encode into
     * @param	tag			AsnTag to encode
     * @param	berEncoding	BER type (one of AsnEncoding.BER_*)
     * 
     * @return	long	number of bytes written to the stream
     * 
     * @exception	AsnException	invalid components
     * @exception	IOException		write error
     */
	long encode(OutputStream out,AsnTag tag,int berEncoding)
		throws IOException
	{
		AsnMember mInfo;
		AsnObject object;
		byte[] octets;
		ByteArrayOutputStream outStr = new ByteArrayOutputStream();

		// A null slot is allowed only for an optional member and is then simply not encoded.
		for (int i = 0;i < info.length;i++)
		{
			mInfo = info[i];
			object=(AsnObject)members.elementAt(i);

			// Determine if the member is optional & whether to encode it
			if (object != null)
				encodeMember(object,mInfo,outStr,berEncoding);
			else if (!mInfo.isOptional())
				throw new AsnException(AsnLogFacility.getString("Asn_Exception41",new Object[] {mInfo.getName(),getClass().getName()}));
		}

		octets = outStr.toByteArray();
		// SEQUENCE is always constructed; this changes the passed tag object.
		tag.setConstructed(true);
		long written = tag.encode(out);
		AsnLen len = new AsnLen(octets.length);
		written += len.encode(out,berEncoding);
		out.write(octets);
		return written + octets.length;
	}



    /**
     * Internal: calculates number of bytes required for encoding.
     * 
     * @param	aTag		AsnTag to encode or null (use default)
     * @param	berEncoding	encoding type (one of AsnEncoding.BER_*)
     * 
     * @return	long	number of bytes, or -1 for an error
     * 
     * @exception	AsnException	invalid encoding
     */
	long encodedLength(AsnTag aTag,int berEncoding)
		throws AsnException
	{
		AsnTag tag;

		if ((tag = aTag) == null)
			tag = defaultTag;

		// Determine content length
		long length = 0l;

		for (int i = 0;i < info.length;i++)
		{
			long mLen = memberEncodedLength(info[i],(AsnObject)members.elementAt(i),berEncoding);

			// A negative length from any member makes the whole result -1.
			if (mLen < 0l)
				return -1l;

			length += mLen;
		}

		return tag.size(berEncoding) + new AsnLen((int)length).size(berEncoding) + length;
	}



    /**
     * Determines if this object is equal to the passed object.
     * 
     * @param	object	AsnSequence object to compare
     */
	public boolean equals(AsnSequence object)
	{
		AsnObject o1,o2;

		// Both the member descriptions and the values must match; a null slot equals only another
		// null slot.
		if (info.length != object.info.length)
			return false;

		// Compare info fields

		for (int idx = 0;idx < info.length;idx++)
			if (!info[idx].equals(object.info[idx]))
				return false;

		// Compare members sizes and values

		if (members.size() != object.members.size())
			return false;

		Enumeration e1 = members.elements();
		Enumeration e2 = object.members.elements();
		
		while (e1.hasMoreElements())
		{
			o1=(AsnObject)e1.nextElement();
			o2=(AsnObject)e2.nextElement();
			
			if (o1 == o2)
				continue;
			if (o1 == null || o2 == null || !o1.equals(o2))
				return false;
		}

		return true;
	}



    /**
     * Determines if this object is equal to the passed object.
     * 
     * @param	object	Object to compare
     */
	public boolean equals(Object object)
	{
		if (!(object instanceof AsnSequence))
			return false;
		else
			return equals((AsnSequence)object);
	}



    /**
     * Returns info field for sequence members.
     * 
     * @return	array of AsnMember describing members in the sequence
     */
	public AsnMember[] getMemberInfo()
	{
		return info;
	}



    /**
     * Returns value of member.  Returns the Default value if any.
     * 
     * @param	index	index of member to return
     * 
     * @return	AsnObject member at index
     */
	public AsnObject getValue(int index)
	{
		AsnObject obj;

		obj = (AsnObject)members.elementAt(index);

		// An empty slot falls back to the member's default, which may still be null.
		if (obj == null)
			obj = info[index].getDefaultValue();

		return obj;
	}



    /**
     * Returns a hash code for this object.
     */
	public int hashCode()
	{
		// Info is not included, which stays consistent with equals because equal sequences have
		// equal members.
		int hash = 0;
		Enumeration e = members.elements();
		AsnObject member;
		
		while (e.hasMoreElements())
		{
			member=(AsnObject)e.nextElement();
			
			if (member != null)
				hash += member.hashCode();
		}
			
		return hash;
	}



    /**
     * Sets the value of a SEQUENCE member at given index position.
     * 
     * @param	index	index of member to change
     * @param	value	new value for member
     * 
     * @throws	IllegalArgumentException
     * 	null parameter for mandatory member, or invalid member type
     */
	public void setValue(int index,AsnObject value)
	{
		if (AsnClass.isAny(info[index].getMemberClass()))
		{
			// If an Any is required, use the appropriate object id
			if (info[index].getIdentifiedBy() >= 0)
			{
				// If an id field is required, the id field's value must be set
				AsnObject oid = (AsnObject)members.elementAt(info[index].getIdentifiedBy());

				if (oid == null)
					throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NoOIdSet",new Object[] {new Integer(info[index].getIdentifiedBy())}));

				if (!checkAny(getTableName(info[index].getIdentifiedBy()),oid,value))
				{
					if (value == null)
					// error: this member is mandatory
						throw new IllegalArgumentException(AsnLogFacility.getString("Asn_RequiredField",new Object[] {info[index].getName()}));

					// Determine what the correct type is, if possible

					String exp = AsnIdentifierMap.getClass(getTableName(info[index].getIdentifiedBy()),(AsnObjectId)oid);

					if (exp != null)
						throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42",new Object[] {value.getClass().getName(),exp}));
					else
						throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NoOidMapEntry",new Object[] {oid.toString(),getTableName(info[index].getIdentifiedBy())}));
				}
			}

		}
		else if (value != null
				 && !AsnClass.isInstance(info[index].getMemberClass(),value))
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42",new Object[] {value.getClass().getName(),info[index].getMemberClass().getName()}));

		// Null resets the slot to the default rather than leaving it empty, unless the default is
		// itself null.
		if (value == null)
			members.setElementAt(info[index].getDefaultValue(),index);
		else
			members.setElementAt(value,index);
	}



    /**
     * Returns number of members in this SEQUENCE.
     * 
     * @return	number of members in this SEQUENCE
     */
	public int size()
	{
		return info.length;
	}



    /**
     * Returns String representation of this object.
     * 
     * @param	indentLevel	indentation level
     * 
     * @return	String representation
     * 
     * @see	Indent
     */
	public String toString(int indentLevel)
	{
		AsnObject object;
		String s = Indent.indent(indentLevel) + AsnTag.TagSequence.toString().trim() + " " + getClassString() + "{" + AsnObject.lineSeparator;

		for (int i = 0;i < info.length;i++)
		{
			object=(AsnObject)members.elementAt(i);

			if (object != null)
			{
				s += Indent.indent(indentLevel + 2);

				if (info[i].getTag() != null)
					s += info[i].getTag();

				// The nested string starts with its own indent; cutting it off lets the member's
				// tag appear before the value on the same line.
				s += object.toString(indentLevel + 2).substring(indentLevel + 2) + AsnObject.lineSeparator;
			}
		}

		s += Indent.indent(indentLevel) + "}";
		return s;
	}



    /**
     * Rethrows the given throwable without declaring it.
     */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
