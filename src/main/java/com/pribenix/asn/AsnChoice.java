package com.pribenix.asn;

import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * <code>AsnChoice</code> provides a base class that implements the choice
 * type. <code>AsnChoice</code> stores a single member of a choice type
 * and allows you to retrieve this member.
 *
 * <p>
 * Conceptually, a choice type is one of a set of possible types that
 * can be stored. In a C/C++ union, one can store a value of type
 * <code>float</code> (for example) in utilizing the same memory space
 * designated for that choice type as another entry in the union.
 * This enables you to access a single value as multiple different
 * types. <code>AsnChoice</code>, however, saves the tag for the only
 * object it stores.
 * </p>
 *
 * <p>
 * Consider the following exaple which shows how a a choice type
 * could be represented in ASN.1: <br><br>
 * <pre>
 * <code>
 * VariableLengthMessage ::= CHOICE {
 *                              [1] IMPLICIT BYTES mesg1,
 *                              [2] IMPLICIT BYTES mesg2
 *                              }
 * </code>
 * </pre>
 * <br>
 * In this example <code>VariableLengthMessage</code> is represented as a
 * choice type. It is given one of two different tags, depending upon which
 * variation on the length of the byte is sent:
 * <br><br>
 * <pre>
 * <code>
 * com.pribenix.asn.AsnMember[] info =
 *      new AsnMember[] {
 *              new AsnMember("mesg1", new AsnTag(1, com.pribenix.asn.AsnTag.CONTEXT, AsnTag.IMPLICIT) ,
 *                            AsnBytes.class),
 *              new AsnMember("mesg2", new AsnTag(2, com.pribenix.asn.AsnTag.CONTEXT, AsnTag.IMPLICIT) ,
 *                            AsnBytes.class)
 *      };
 * </code>
 * </pre>
 * <br>
 * </p>
 *
 * <p>
 * In this example, <code>info[0].tag</code> designates the choice tag for the
 * <code>mesg1</code> member of the choice. <code>info[0].type</code> and
 * <code>info[1].type</code> store the classes that implement the above
 * <code>CHOICE</code> for which this <code>AsnChoice</code> implementation
 * is intended. <code>mesg1</code> and <code>mesg2</code> are simply names for
 * the above choices. For further information, refer to
 * "X.209: Specification of Basic Encoding Rules for Abstract Syntax One Notation".
 * </p>
 *
 * <p>
 * <code>AsnChoice</code> allows you to only store one member of a choice at
 * a time. You can, however, override the <code>{@link #getChoice}</code> method
 * and perform additional processing on the data to ensure that future
 * accesses are more optimal. Consider the <code>VariableLengthMessage</code>
 * example. In this example <code>mesg1</code> is intended to store short
 * messages, whereas <code>mesg2</code> can store larger messages. However,
 * due to the semantics of <code>CHOICE</code>, you cannot
 * specify whether the <code>VariableLengthMessage</code> should store the
 * shorter message value or the longer message value. You
 * could provide <code>getShortChoice</code> and
 * <code>getLongChoice</code> methods that calls the <code>getChoice</code>
 * method and then <i>cast</i> the return value to a <code>byte[]</code>, and
 * return this value. The operation could
 * be optimized by hasing the value of the object returned.
 * </p>
 *
 * <p>
 * <code>AsnChoice</code> is designed for use with encoders and decoders
 * like {@link com.pribenix.asn.der.Decoder} or
 * {@link com.pribenix.asn.der.Encoder}.
 * </p>
 *
 * @see AsnObject
 */

abstract public class AsnChoice extends AsnObject
	implements AsnMatchTag
{
    /** Member information for which this decoder or encoder is implemented */
	protected AsnMember[] info;
    /** Value of choice stored in this object */
	protected AsnObject choice;

    /**
     * <code>AsnChoice</code> constructor.
     *
     * @param  info an <code>{@link AsnMember}[]</code> value
     * @throws NullPointerException if <code>info</code> is null
     */
	public AsnChoice(AsnMember info[]) { // EXTERNAL REF
		// No tag is given to the base object. defaultTag stays null until a member is chosen,
		// which is the unset state ensureChoiceSet tests for.
		super(null);
		if (info == null) {
			throw new NullPointerException(AsnLogFacility.getString(
										   "Asn_Exception43"));
		}
		this.info = info;
	}
    /**
     * <code>AsnChoice</code> constructor.
     *
     * @param  info an <code>{@link AsnMember}[]</code> value
     * @param  tag an <code>{@link AsnTag}</code> value
     * @param  obj an <code>{@link AsnObject}</code> value
     * @throws NullPointerException if <code>info</code>, <code>tag</code>, or
     *				<code>obj</code> is null
     * @throws IllegalArgumentException if an entry within the <code>info</code>
     *				array does not match the tag or object specified
     * @see #AsnChoice(AsnMember[])
     * @see #setChoice(AsnTag, AsnObject)
     */
	public AsnChoice(AsnMember info[], AsnTag tag, AsnObject obj){ // EXTERNAL REF
		this(info);
		setChoice(tag, obj);
	}

    /**
     * Utility method to load a class without the checked exception.
     * It just calls Class.forName, catches any exception and creates
     * an instance of NoClassDefFoundError.
     */
	static Class loadClass(java.lang.String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException exc) {
			// A missing class becomes an unchecked error, so callers need no throws clause.
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	/**
	 * Filled lazily on first lookup of an untagged member.
	 */
	static Class matchTagClass;

	@SneakyThrows
	public java.lang.Object clone() { // EXTERNAL REF
		AsnChoice c = (AsnChoice)super.clone();
		// The member-info array and each entry are copied, so changing a clone's member info never
		// affects this object.
		c.info = (AsnMember[])info.clone();
		for (int idx = 0; idx < info.length; ++idx)
			c.info[idx] = (AsnMember)info[idx].clone();

		// An unset choice stays null in the clone.
		if (choice != null)
			c.choice = (AsnObject)choice.clone();

		return c;
	}

    /**
     * Create a new object that represents a member of this AsnChoice of the type and tag provided.
     * Subclasses can override this to provide special handling of the creation of this object 
     * representing a choice member during decoding. By default it simply uses the Creator class
     * to create a new object.
     */
    protected AsnObject createMember(Class asnClass, AsnTag tag, int index) throws CreatorException {
       // The default ignores tag and index; they are passed so overriders can pick a type per
       // member.
       return (AsnObject)Creator.create(asnClass, null);
   	}

    /**
     * This method implements the <code>decode</code>
     * procedure for a choice type.
	 *
     * Searches the members for a match on the tag provided, instantiates it
     * and then depending on if the tag is explicit or implicit, calls the appropriate decode.
     * @param in The InputStream to decode from
     * @param tag The tag used to decode, if this is an implicit CHOICE this would be the tag the
     * choice is implicitly tagged with.
     * @param encodingScheme the encoding rules being used
     * @return long indicating number of bytes decoded from <code>in</code>
     * @exception IOException if an I/O error occurrs Exception
     * @see AsnTag
     * @see AsnClass
     * @see AsnDecodable#decode(InputStream, AsnTag, int)
     */
	long decode(InputStream in, AsnTag tag, int encodingScheme) // EXTERNAL REF
		throws IOException
	{
		// An unknown tag is rejected before any member is created or any input consumed.
		int match = getIndex(tag);
        if(match == -1)
            throw new AsnException(AsnLogFacility.getString("Asn_Exception7",
                                         new Object[]{ tag, getClass().getName()}));
		AsnMember memberInfo = info[match];
		try {
			choice = createMember(memberInfo.getMemberClass(), memberInfo.getTag(), match);
		} catch (CreatorException e) {
			// The creation failure is logged, then reported as an AsnException naming the member
			// class.
			StaticLog.write(AsnLogFacility.getFacility(),
							2, e);
			throw new AsnException(AsnLogFacility.getString(
				"Asn_Exception8", new Object[]{
				memberInfo.getMemberClass().getName(), e.toString()}));
		}

        long bytesDecoded=0;
		// A member that is explicitly tagged, or whose class is itself a CHOICE, has its own tag
		// wrapped around the inner encoding. CHOICE types carry no tag of their own, so a tag on
		// one can only be applied explicitly.
		if ( memberInfo.getTag() != null &&
				(memberInfo.getTag().isExplicit() || 
				 AsnClass.isChoice(memberInfo.getMemberClass())) ) {
            // defaultTag records which member is chosen. It is set before decoding because
            // AsnExplicit.decode is given no tag, only the target object.
            defaultTag = memberInfo.getTag();
            bytesDecoded = AsnExplicit.decode(choice, in, encodingScheme);
		} else {
            // The implicit or untagged case passes the incoming tag straight to the member. An
            // implicit member's tag therefore replaces the member type's own tag on the wire.
            bytesDecoded = choice.checkedDecode(in, tag, encodingScheme);
			if (memberInfo.getTag() != null) {
                defaultTag = memberInfo.getTag();
			} else {
                // An untagged member is identified by whatever tag it reports after decoding,
                // which getIndex later resolves back to the same entry.
                defaultTag = choice.getTag();
			}
		}
		
        //
        // Check the decoded value against any available constraints
        //
		AsnConstraint constraint = memberInfo.getConstraint();
		// If the check fails, the decoded member and defaultTag stay stored on this object.
		if (constraint != null) {
			constraint.check(choice);
		}
		
        return bytesDecoded;
    }

    /**
     * This method implements the <code>encode</code>
     * procedure for a <code>AsnChoice</code> object.
	 *
     * @param  out a value to which the encoded data is written to
     * @param  encodingScheme the encoding rules being used
     * @return long indicating number of bytes written to <code>out</code>
     * @exception IOException if an I/O exception occurs
     * @exception IllegalStateException if a choice has not been set for this object
     * @see AsnEncodable#encode()
     * @see com.pribenix.asn.der.Encoder
     */
	public long encode(OutputStream out, int encodingScheme) // EXTERNAL REF
		throws IOException
    {
		ensureChoiceSet();
        int match = getIndex(defaultTag);
        if (match == -1) {
            throw new AsnException(
                AsnLogFacility.getString("Asn_Exception10",
                    new Object[] { defaultTag, getClass().getName() }));
        }

		AsnMember memberInfo = info[match];

		//
        // Check the value to encode against any available constraints
        //
		AsnConstraint constraint = memberInfo.getConstraint();
		// Constraints are checked before any byte is written, so a rejected value leaves the
		// stream untouched.
		if (constraint != null) {
			constraint.check(choice);
		}
		
		long bytesEncoded;
		AsnTag memberTag = memberInfo.getTag();
		if (memberTag != null) {
            // This follows the same explicit-or-CHOICE rule as decode, so encode and decode read
            // the same layout.
            if (memberTag.isExplicit() || (AsnClass.isChoice(memberInfo.getMemberClass()))) {
                bytesEncoded = AsnExplicit.encode(choice, memberTag, out, encodingScheme);
			} else {
                bytesEncoded = choice.checkedEncode(out, memberTag, encodingScheme);
			}
		} else {
            // An untagged member is written with its own type's tag.
            bytesEncoded = choice.encode(out, encodingScheme);
		}
		
        return bytesEncoded;
    }

	/**
	 * This always throws an AsnException: AsnChoice.encode should never be
	 * called with a tag (use {@link #encode(OutputStream, int)}).
	 *
     * @param  out a <code>{@link OutputStream}</code> value
     * @param  tag an <code>{@link AsnTag}</code> value
     * @param  encodingScheme the encoding rules being used
     * @return never returns normally
     * @exception IOException always, as an <code>AsnException</code>
     * @see #encode(OutputStream, int)
     */
	long encode(OutputStream out, AsnTag tag, int encodingScheme) // EXTERNAL REF
		throws IOException
	{
		// Always throws. A CHOICE's encoding is fixed by the chosen member, so a caller-supplied
		// tag is never honoured.
		throw new AsnException(AsnLogFacility.getString("Asn_Exception9"));
    }
    
    /**
     * Utility method to return the expected encoded length for
     * an encoded <code>AsnChoice</code> object.
     *
     * @param  tag an <code>{@link AsnTag}</code> value
     * @param  encodingScheme the encoding rules being used
     * @return long indicating expected number of encoded bytes
     * @exception AsnException if <code>tag</code> does not match the chosen tag
     *				or the chosen tag matches no member
     * @see #encode(OutputStream, int)
     */
	long encodedLength(AsnTag tag, int encodingScheme) // EXTERNAL REF
		throws AsnException
	{
		ensureChoiceSet();
		// A CHOICE cannot be retagged implicitly, so only a null tag or the chosen tag itself is
		// accepted.
		if (tag != null && !tag.equals(defaultTag)) {
			throw new AsnException(AsnLogFacility.getString("Asn_Exception9"));
		}

        int match = getIndex(defaultTag);
        if (match == -1) {
            throw new AsnException(
                AsnLogFacility.getString("Asn_Exception10",
                    new Object[] { defaultTag, getClass().getName() }));
        }
                
		AsnMember memberInfo = info[match];
        // This branch test mirrors encode so that the predicted length matches what encode writes.
        if ( memberInfo.getTag() != null &&
                (defaultTag.isExplicit() || 
				 (AsnClass.isChoice(memberInfo.getMemberClass()))) ) {
            return AsnExplicit.encodedLength(choice, defaultTag, encodingScheme);
		} else {
            return choice.encodedLength(memberInfo.getTag(), encodingScheme);
		}
	}
	
    /**
	 * Throws IllegalStateException if a choice has not been set for this instance.
	 *
	 * @exception IllegalStateException if choice has not been set for this instance
	 */
	private final void ensureChoiceSet() {
		// "Set" is judged by defaultTag, not by choice. Both setChoice and a successful decode
		// assign both fields.
		if (defaultTag == null) {
			throw new IllegalStateException(AsnLogFacility.getString(
				"Asn_NoChoiceSet", new Object[] { getClass().getName() }));
		}
	}

    /**
     * This method compares a value with a <code>AsnChoice</code>
     * object for equality of content. Sub-classes should override
     * this method and call this super-class method prior to
     * comparing unique data.
     *
     * @param  option <code>AsnChoice</code> option to which the
     *				current option is compared to
     * @return True if the data stored in this <code>AsnChoice</code>
     *				object and <code>option</code> object
     *				are equal; otherwise, False.
     * @exception IllegalStateException if choice has not been set for this instance
     */
    public boolean equals(AsnChoice option) { // EXTERNAL REF
		ensureChoiceSet();
		// Throws IllegalStateException if this instance is unset; a null option throws
		// NullPointerException. Two choices are equal only if both the chosen tag and the member
		// values agree.
		return ((defaultTag.equals(option.defaultTag)) && (choice.equals(option.choice)));
    }


    
    /**
     * The <code>equals</code> method compares two objects for
     * equality and returns True if they are equal. If the value
     * being passed is not of type <code>AsnChoice</code>,
     * then the false value is returned. This method is different
     * from comparing values in that value comparison uses the
     * <code>==</code> operator. This operator tests to see if the
     * same object is being represented. To check if the objects
     * represent the same data value, use the <code>equals</code>
     * method.
     *
     * @param  object an <code>{@link Object}</code> value
     * @return True if the given object is equal to this instance;
     *			otherwise, False.
     * @exception IllegalStateException if a choice has not been set for this instance
     */
    public boolean equals(Object object) { // EXTERNAL REF
		// Non-AsnChoice objects, including null, compare unequal without checking whether this
		// instance is set.
		if (!(object instanceof AsnChoice)) {
			return false;
		}
		return equals((AsnChoice)object);
    }
    
    /**
     * Accessor method to return the choice member of this
     * <code>AsnChoice</code> object.
     *
	 * @return <code>AsnObject</code> choice instance
     */
	public AsnObject getChoice() { // EXTERNAL REF
		return choice;
	}

	/**
	 * Returns the member info for the stored choice.
	 * @return <code>AsnMember</code> containing the member information
	 * @exception IllegalStateException if a choice has not been set for this instance
	 */
	public AsnMember getChoiceInfo() { // EXTERNAL REF
		ensureChoiceSet();
		return info[getIndex(defaultTag)];
	}

	/**
	 * Returns the index of the member that matches the given tag, or -1 if none does.
	 */
	private int getIndex(AsnTag tag) {
		for (int i = 0; i < info.length; i++) {
			AsnMember memberInfo = info[i];
			if (memberInfo.getTag() != null) {
				// The tag must be non-null whenever any member carries a tag. Callers pass either
				// a decoded tag or defaultTag after ensureChoiceSet.
				if (tag.equals(memberInfo.getTag())) {
					return i;
				}
			} else {
				// An untagged member matches on its class's own tag. If the class has none, a
				// class implementing AsnMatchTag, such as a nested CHOICE, is asked to decide
				// instead.
				AsnTag myTag = AsnClass.getTag(memberInfo.getMemberClass());
				if (myTag != null && myTag.equals(tag)) {
					return i;
				} else if (AsnClass.isType(memberInfo.getMemberClass(),
						matchTagClass != null ? matchTagClass : (matchTagClass = loadClass("com.pribenix.asn.AsnMatchTag")))) {

					try {
						// A throwaway instance is created only to ask isTag. If creation fails, it
						// is logged and that member is skipped, so lookup falls through to -1
						// rather than failing.
						AsnMatchTag match = (AsnMatchTag)createMember(memberInfo.getMemberClass(), memberInfo.getTag(), i);
						if (match.isTag(tag)) {
							return i;
						}
					} catch (CreatorException e) {
						StaticLog.write(AsnLogFacility.getFacility(),
										2, e);
					}
				}
			}
		}
		return -1;
	}

	public AsnMember[] getMemberInfo() {
		// This returns the internal array, so changes made by a caller alter member lookup for
		// this object.
		return info;
	}

    /**
     * This method provides a hash code that is
     * invariant amongst different instances with
     * the same choice.
     *
	 * @return int hash code value.
     */
	public int hashCode() { // EXTERNAL REF
		// Equal choices hold equal members, so hashing the member alone keeps hashCode consistent
		// with equals. Calling this while choice is null throws NullPointerException.
		return choice.hashCode();
	}

	/**
	 * Determines if <code>AsnChoice</code> represents the given tag.
	 *
	 * @param tag the tag to check for
	 * @return true if any member of this choice matches <code>tag</code>.
	 */
	public boolean isTag(AsnTag tag) {  // EXTERNAL REF - FROM AsnMatchTag INTERFACE
        int index = getIndex(tag);
		// Any member matching is enough, so a CHOICE nested untagged inside another matches all of
		// its members' tags.
		if(index >= 0) {
			return true;
		}        
		return false;
	}

    /**
     * Associates the given <code>AsnObject</code> with the given
     * <code>AsnTag</code>
     *
     * @param  tag The <code>AsnTag</code> to associate with the given Object.
     * @param  obj The <code>AsnObject</code> to set the choice data to.
     * @exception IllegalArgumentException If the tag does not exist in the choice type
     * @exception NullPointerException if a <code>tag</code> or <code>obj</code> is null
     */
	public void setChoice(AsnTag tag, AsnObject obj) { // EXTERNAL REF

		if (tag == null) {
			throw new NullPointerException(AsnLogFacility.getString(
				"Asn_Exception66"));
		}
		if (obj == null) {
			throw new NullPointerException(AsnLogFacility.getString(
										   "Asn_Exception29"));
		}

		for (int i = 0; i < info.length; i++) {
			AsnTag entryTag = info[i].getTag();
			if (entryTag == null) {
				entryTag = AsnClass.getTag(info[i].getMemberClass());
				if (entryTag == null) {
					// A member with no tag at all can only be chosen if its class implements
					// AsnMatchTag; every other such member is skipped.
					if (!AsnMatchTag.class.isAssignableFrom(info[i].getMemberClass())) {
						continue;
					}
					try {
						AsnMatchTag match = (AsnMatchTag)createMember(info[i].getMemberClass(), info[i].getTag(), i);
						if (!match.isTag(tag)) {
							continue;
						}
						entryTag = tag;
					} catch (CreatorException e) {
						StaticLog.write(AsnLogFacility.getFacility(),
										2, e);
						// Unlike getIndex, a creation failure here is not skipped. It rejects the
						// whole call.
						throw new IllegalArgumentException(AsnLogFacility.
							getString("Asn_ChoiceClassMismatch",
								new Object[] { obj, tag }));
					}
				}
			}
			// The first member whose tag matches and whose class accepts obj wins. Both tag and
			// type must agree, so a right tag with a wrong value class is rejected.
			if (entryTag.equals(tag)
					&& info[i].getMemberClass().isAssignableFrom(
							obj.getClass())) {
				// For a tagged member, defaultTag equals that member's tag here, which encode and
				// encodedLength rely on when they look the member up again.
				defaultTag = tag;
				choice = obj;
				return;
			}
		}
		throw new IllegalArgumentException(AsnLogFacility.getString(
				"Asn_ChoiceClassMismatch", new Object[]{ obj, tag}));
	}
    
    /**
     * Returns the string representation of the
     * member based on the given indentation level.
     *
     * @param indentLevel an <code>int</code> value
     * @return a <code>String</code> value
     * @exception IllegalStateException if a choice has not been set for this instance
     * @see AsnObject#toString(int)
     */
	public String toString(int indentLevel) { // EXTERNAL REF
		AsnTag tag = getChoiceInfo().getTag();
		StringBuffer sb = new StringBuffer();
		sb.append(Indent.indent(indentLevel));
		sb.append(AsnLogFacility.getString("Asn_Choice"));
		sb.append(" ");
		sb.append(getClassString());
		sb.append(":");
		sb.append(lineSeparator);
        sb.append(Indent.indent(indentLevel+2)).
            append((tag != null ? tag.toString() : "")).
            append(choice.toString(indentLevel+2).substring(indentLevel+2));
		return (sb.toString());
	}
}
