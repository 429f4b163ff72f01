package com.pribenix.asn;

import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Abstract class to represent structured ASN.1 types.
 */
public abstract class AsnStructured extends AsnObject {

  /**
   * @param tag        tag.
   */
  AsnStructured(AsnTag tag) {
    super(tag);
  }

  /**
   * For a set-of or sequence-of Any, only the first element is checked against the table's class.
   * Any failure, such as an empty collection, an unknown identifier or a missing class, returns
   * false instead of throwing.
   */
  boolean checkAny(String table, AsnObject id, AsnObject value) {
    try {
      if (value instanceof AsnSequenceOfAny)
        value = ((AsnSequenceOf)value).getValue(0);
      else if (value instanceof AsnSetOfAny)
        value = ((AsnSetOf)value).getValue(0);

      // An absent value passes unless the table marks the parameter as mandatory.
      if (value == null) {
        if (AsnIdentifierMap.isParameterMandatory(table, (AsnObjectId)id))
          return false;

        return true;
      }

      Class clazz = Class.forName(AsnIdentifierMap.getClass(table, (AsnObjectId)id));
      return clazz.isInstance(value);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * @param name Name of class.
   * @return class.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Creates a new member object.  Called when a member is decoded.
   * This method is protected to allow subclassing.
   * @exception CreatorException
   */
  protected AsnObject createMember(Class asnClass, AsnTag tag, int member)
    throws com.pribenix.utils.CreatorException {
    return (AsnObject)Creator.create(asnClass, null);
  }

  /** Decode method for the members.  Used by subclasses.
   */
  AsnObject decodeMember(AsnMember info, AsnTag tag, int member,
                                final InputStream in, final int encodingRules,
                                final long []read)
    throws IOException {
    AsnObject ret;
    try {
      ret = createMember(info.getMemberClass(), info.getTag(), member);
    }
    catch(CreatorException ex) {
      throw new AsnException(AsnLogFacility.getString("Asn_Exception49",
                                                      new Object [] {info.getMemberClass().getName(),
                                                                       getClass().getName(),
                                                                       ex.toString()}));
    }

    // Untagged and implicitly tagged non-choice members are decoded directly with the tag already
    // read. Explicit tags and choices go through AsnExplicit, which reads the inner tag.
    if (info.getTag() == null
        || (!info.getTag().isExplicit()
            && !AsnClass.isChoice(info.getMemberClass())))
      read[0] = ret.checkedDecode(in, tag, encodingRules);
    else
      read[0] = AsnExplicit.decode(ret, in, encodingRules);

    // Constraints are checked after decoding, so a value out of range fails the decode.
    AsnConstraint constraint = info.getConstraint();
    if (constraint != null)
      constraint.check(ret);
    return (ret);
  }

  /** Encode  method for the members.  Used by subclasses.
   */
  long encodeMember(AsnObject member, AsnMember info, OutputStream out,
                           int encodingRules)
    throws IOException {
    long written;
    AsnConstraint constraint = info.getConstraint();
    // The constraint is checked before the default comparison, so a member equal to its default
    // must still satisfy it.
    if (constraint != null)
      constraint.check(member);

    AsnObject defaultValue = info.getDefaultValue();
    // A member equal to its default writes nothing. memberEncodedLength returns 0 in the same
    // case, so the lengths stay consistent.
    if (defaultValue != null && member.equals(defaultValue))
      return 0;
    AsnTag encodedTag = info.getTag();
    if (encodedTag != null)
      // Assume if it is a choice, that the default tag was an explicit
      if (encodedTag.isExplicit() || AsnClass.isChoice(info.getMemberClass()))
        written = AsnExplicit.encode(member, encodedTag, out, encodingRules);
      else
        written = member.checkedEncode(out, encodedTag, encodingRules);
    else {
      written = member.encode(out, encodingRules);
    }

    return written;
  }

  /** Finds the name of the table associated with the member.
   * Subclasses that use tables override this method; this
   * implementation always throws a NullPointerException.
   * @param member Member index.
   * @return Name of the table.
   */
  public String getTableName(int member) {
    throw new NullPointerException(AsnLogFacility.getString("Asn_TableNameNull"));
  }

  /** Match the tag for the member.
   * Used by subclass to match the correct tag for the member.
   */
  boolean matchTag(AsnTag tag, AsnMember info, int member) throws AsnException {
    // The order matters. An explicit member tag wins, then Any matches every tag, then AsnMatchTag
    // types are asked through a fresh instance, and otherwise the class's own tag is compared.
    if (info.getTag() != null) {
      return tag.equals(info.getTag());

    } else if (AsnClass.isAny(info.getMemberClass())) {

      return true;

    } else if (AsnClass.isType(info.getMemberClass(),
                          (asnMatchTagClass != null) ? asnMatchTagClass
                          : (asnMatchTagClass = classForName("com.pribenix.asn.AsnMatchTag")))) {

      try {
        AsnMatchTag object = (AsnMatchTag)
          createMember(info.getMemberClass(), info.getTag(), member);
        return object.isTag(tag);
      }
      catch(CreatorException ex) {
        throw new AsnException(ex.toString());
      }
    }
    else {
      return (AsnClass.getTag(info.getMemberClass())).equals(tag);
    }
  }
  static Class asnMatchTagClass;

  /** Get the size of the encoded member.
   * @return Size or -1 if the size cannot be calculated.
   */
  long memberEncodedLength(AsnMember info, AsnObject object, int encodingRules)
    throws AsnException {

    // Null members contribute no octets, matching the encoder skipping absent values.
    if (object == null)
      return 0;

    // A member equal to its default value is not encoded.
    AsnObject defaultValue = info.getDefaultValue();
    if (defaultValue != null && object.equals(defaultValue))
      return 0;

    if (info.getTag() != null) {
      if(info.getTag().isExplicit()
    || AsnClass.isChoice(info.getMemberClass()))
        return AsnExplicit.encodedLength(object, info.getTag(), encodingRules);
      else
        return object.encodedLength(info.getTag(), encodingRules);
    } else
      return (object).encodedLength(info.getTag(), encodingRules);
  }

  protected AsnObject resolveAny(AsnAnyInterface asnAny, int member, AsnObject oid, String table, int encodingRules)
    throws AsnException {

    // Convert the Any
    return asnAny.convert(oid, table, encodingRules);
  }
} // AsnStructured
