package com.pribenix.asn;

import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds one member whose type and optional tag come from an AsnMember; the envelope's own tag is
 * the info tag, which may be null.
 */
public abstract class AsnEnvelope extends AsnObject implements AsnMatchTag {
    protected AsnMember info;
    protected AsnObject member;

    static Class matchTagClass;

    /**
     * Turns the checked ClassNotFoundException into an Error, so the lazy lookup in isTag needs no
     * throws clause.
     */
    static Class loadClass(String className) {
        Class MatchTagClass;
        try {
            MatchTagClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return MatchTagClass;
    }
    public AsnEnvelope(AsnMember info) {
        super(info.getTag());

        this.info = info;
    }

    /**
     * Clones this ASN envelope
     *
     * @return  A deep copy of this envelope
     */

    public Object clone() {
        // Copies info and member as well, so a clone can be changed without touching this
        // envelope.
        AsnEnvelope c = (AsnEnvelope) super.clone();
        if (info != null)
            c.info = (AsnMember) info.clone();
        if (member != null)
            c.member = (AsnObject) member.clone();
        return c;
    }

    /**
     * Tag and index are ignored here; subclasses can override to pick the member type from them.
     */
    protected AsnObject createMember(Class asnClass, AsnTag tag, int index)
            throws CreatorException {
        return (AsnObject) Creator.create(asnClass, null);
    }
    // === Object methods used internally

    long decode(InputStream in, AsnTag tag, int iContext) throws IOException {
        long iNumRead;

        try {
            // Each decode replaces any earlier member with a fresh instance.
            member = createMember(info.getMemberClass(), info.getTag(), 0);
        }
        catch (CreatorException e) {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception13",
                    new Object[] {info.getMemberClass().getName(), e.toString()}));
        }

        // A CHOICE member has no single tag of its own, so a tagged choice is always read as
        // explicit, like an explicit tag.
        if (info.getTag()!= null && (info.getTag().isExplicit() || AsnClass.isChoice(info.getMemberClass())))
        {
            // The tag is explicit, so the member's own tag is read from
            // inside the explicit wrapper

            defaultTag = info.getTag();
            iNumRead = AsnExplicit.decode(member, in, iContext);
        } else
        {
            // Implicit or untagged: the caller's tag is passed through as the member's tag.
            iNumRead = member.checkedDecode(in, tag, iContext);
            defaultTag = member.getTag();
        }

        // Check value constraint

        AsnConstraint constraint = info.getConstraint();

        // Checked after decoding, so a value that fails the constraint is already stored in member
        // when the exception is thrown.
        if (constraint != null)
            constraint.check(member);

        // We've now got the member

        return iNumRead;
    }

    public long encode(OutputStream out, int iContext) throws IOException {
        // Check the value constraint, if present

        AsnConstraint constraint = info.getConstraint();

        // Checked before any output, so a failing value writes nothing.
        if (constraint != null)
            constraint.check(member);

        // Now encode ourselves

        AsnTag encodedTag = info.getTag();

        if (encodedTag != null) {

            if (encodedTag.isExplicit() || AsnClass.isChoice(info.getMemberClass()))
                return AsnExplicit.encode(member, encodedTag, out, iContext);
            else
                return member.checkedEncode(out, encodedTag, iContext);
        }
        else {
            // No tag in the info: the member writes its own tag.
            return member.encode(out, iContext);
        }
    }

    long encode(OutputStream out, AsnTag tag, int iContext) throws IOException {
        // Check the value constraint, if present

        AsnConstraint constraint = info.getConstraint();

        if (constraint != null)
            constraint.check(member);

        // Now encode ourselves

        AsnTag encodedTag = info.getTag();

        if (encodedTag != null) {

            if (encodedTag.isExplicit() || AsnClass.isChoice(info.getMemberClass())) {
                // Unlike the public encode, the caller's tag replaces the info tag here.
                return AsnExplicit.encode(member, tag, out, iContext);
            }
            else {
                return member.checkedEncode(out, tag, iContext);
            }
        } else {
            return member.checkedEncode(out, tag, iContext);
        }
    }

    long encodedLength(AsnTag tag, int iContext) throws AsnException {
        // For explicit or choice members the tag argument is ignored and the info tag is sized
        // instead.
        if (info.getTag()!= null && (info.getTag().isExplicit() || AsnClass.isChoice(info.getMemberClass())))
            return AsnExplicit.encodedLength(member, info.getTag(), iContext);

        long numWritten;
        if (tag != null)
            numWritten = member.encodedLength(tag, iContext);
        else
            numWritten = member.encodedLength(info.getTag(), iContext);

        return numWritten;
    }

    // === java.lang.Object methods

    public boolean equals(AsnEnvelope object) {
        // Equality and hashCode look only at the member; the member info is ignored.
        return member.equals(object.member);
    }
    public boolean equals(Object object) {
        if (!(object instanceof AsnEnvelope))
            return false;

        return equals((AsnEnvelope) object);
    }

    /**
     * Returns the member of this envelope.
     */

    public AsnObject getMember() {
        return member;
    }

    /**
     * Returns the member information for this envelope.
     */

    public AsnMember getMemberInfo() {
        return info;
    }

    public int hashCode() {
        return member.hashCode();
    }

    /**
     * Checks to see if the member of this AsnEnvelope matches the specified
     * tag.
     *
     * @param  tag  The tag to match
     * @return True if the member matches the specified tag, false otherwise
     */

    public boolean isTag(AsnTag tag) {
        // If the member has an explicit tag, then that's all we should
        // compare against.

        if (info.getTag() != null)
            return tag.equals(info.getTag());

        // If the member matches the given tag, return true.

        AsnTag matchTag = AsnClass.getTag(info.getMemberClass());

        if (matchTag != null)
            return matchTag.equals(tag);

        // If this is a polymorphic class, we can ask it if it has the
        // appropriate tag.

        if (AsnClass.isType(info.getMemberClass(),(matchTagClass != null)?matchTagClass:(matchTagClass = loadClass("com.pribenix.asn.AsnMatchTag")))) {
            try {
                AsnMatchTag object = (AsnMatchTag) createMember(info.getMemberClass(), info.getTag(), 0);

                return object.isTag(tag);
            }
            catch (CreatorException ignored) {
            }
        }

        return false;
    }

    public void setMember(AsnObject value) {
        // Unless the member class is ANY, the value must be an instance of it. The default tag
        // follows the info tag, otherwise the value's own tag.
        if (!AsnClass.isAny(info.getMemberClass()) && !AsnClass.isInstance(info.getMemberClass(), value)) {
            throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception14", new Object[] {info.getMemberClass()}));
        }

        if (info.getTag() != null) {
            defaultTag = info.getTag();
        } else
        {
            defaultTag = value.getTag();
        }
        member = value;
    }

    public String toString(int indentLevel) {
        return member.toString(indentLevel);
    }
}
