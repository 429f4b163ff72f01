package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/** Set-Of abstraction.  An implementation of ITU-T Rec. X.680 8.9.
 * It should not be necessary to subclass this class directly unless one
 * is needing to implement a constrained set-of.
 * This type retains the strongly typed nature of ASN.1 programming, as well
 * as recording relevant ASN.1 specific information on the type.
 * Subclasses of this class are used to implement the strongly typed
 * set-of with the classes {@link AsnMember} and {@link AsnConstraint}
 * used to provide the varying  parameterization.
 * @see AsnSetOfAny
 */
public abstract class AsnSetOf extends AsnStructured {

  /** @serial */
  protected AsnMember info;

  /** @serial */
  protected Vector members;

  static Class asnAnyClass;

  /**
   * @param info Member info.
   */
  protected AsnSetOf(AsnMember info) {
    // Members are always encoded as constructed, so the set-of tag is built as constructed from
    // the start.
    super(AsnTag.TagSetOf);
    // Member info is required, because every add, decode and encode reads the member class or tag
    // from it.
    if (info == null)
      throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));
    this.info = info;
    members    = new Vector();
  }

  /** Append an element.
   * @param value Value to be appended. null indicates the
   *              absence of a DEFAULT value.
   */
  public void addValue(AsnObject value) {
    // Any value is accepted when the member class is an AsnAny type
    if (!(value == null || info.getMemberClass().isInstance(value))
      && !((asnAnyClass != null) ? asnAnyClass
           : (asnAnyClass = classForName("com.pribenix.asn.AsnAny"))).isAssignableFrom(info.getMemberClass())
    )
      throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42",
                                                         new Object [] {value.getClass().getName(), info.getMemberClass().getName()}));
    // A null element is stored as given. Encoding and length calculation treat it as absent.
    members.addElement(value);
  }

  /**
   * @param name Name of class.
   * @return class.
   */
  static Class classForName(String name) {
    try {
      // The class is looked up by name and cached by callers in asnAnyClass, so the lookup happens
      // once per class.
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * {@inheritDoc AsnObject#clone}
   */
  public Object clone() {
    AsnSetOf c = (AsnSetOf)super.clone();
    // The cloned Vector still holds the original elements, so each non-null element is replaced by
    // its own clone below. Null entries stay null.
    c.members = (Vector)members.clone();

    for(int idx=0; idx < members.size(); idx++) {

      if (members.elementAt(idx) != null)
        c.members.setElementAt(((AsnObject)members.elementAt(idx)).clone(), idx);

    }
    c.info = (AsnMember)info.clone();

    return c;
  }

  /**
   * {@inheritDoc AsnStructured#decode}
   */
  long decode (InputStream in, AsnTag tag, int encodingRules)
    throws IOException {

    AsnLen len = new AsnLen(in, encodingRules);
    // Decoding replaces any existing content rather than appending to it.
    members.removeAllElements();

    // An indefinite length (-1) is rejected under encodingRules 2 and for a primitive tag.
    if (len.length() == -1
        && (encodingRules==2 || !tag.isConstructed()))
      throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));

    // The running total starts with the length octets, so the returned count covers everything
    // after the outer tag.
    long tot = len.numRead();

    long left = len.length();
    // The sign of the length decides the stop rule. A definite length stops when the remaining
    // count reaches zero; an indefinite length stops at an end-of-contents tag.
    boolean indef = len.length() < 0;

    for(;;) {
      if (!indef) {
  // A negative remainder means the members used more octets than the declared length allowed.
  if (left == 0)
    return tot;
  else if (left < 0)
    throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
      }

      AsnTag nextTag = new AsnTag(in);
      tot += nextTag.numRead();
      // Both the tag octets and the member contents are deducted from the remaining count.
      left -= nextTag.numRead();

      // An end-of-contents tag terminates an indefinite length set-of.
      if (nextTag.equals(AsnTag.TagEOC))
  break;

      // Every element must carry the member tag. The member index is always 0 because all elements
      // share one member description.
      if (matchTag(nextTag, info, 0)) {
  long[] read = new long[1];
        members.addElement(decodeMember(info, nextTag, 0, in, encodingRules, read));
  left -= read[0];

  tot += read[0];
      }
      else
        throw new AsnException(AsnLogFacility.getString("Asn_Exception44",
                                                        new Object [] {tag, getClass().getName()}));
    }

    // After the end-of-contents tag, its length octet must be zero. An end-of-contents tag inside
    // a definite length is an error.
    if (indef) {
      len = new AsnLen(in, encodingRules);
      tot += len.numRead();
      if (len.length() != 0)
  throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC", new Object [] {new Long(len.length())}));
    }
    else
      throw new AsnException(AsnLogFacility.getString("Asn_SpuriousEOC"));

    return tot;
  }

  /** Deletes an element.  Note that this is a zero based index.
   * @param index Member to be deleted.
   */
  public  void deleteValue(int index) {
    members.removeElementAt(index);
  }

  /**
   * {@inheritDoc AsnStructured#encode}
   */
  long encode(OutputStream out, AsnTag tag, int encodingRules) throws IOException {
    new ByteArrayOutputStream();
    Enumeration e = members.elements();

    // Encode each member and store the result
    Vector v = new Vector();
    // The elements are encoded into separate buffers first, because the total length must be
    // written before the contents.
    int length = 0;
    while (e.hasMoreElements()) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();

      encodeMember((AsnObject)e.nextElement(), info, b, encodingRules);
      byte[] array = b.toByteArray();
      length += array.length;

      v.addElement(array);
    }

    // Under encodingRules 2, the encoded elements are put in ascending ArrayUtils.order order, so
    // equal sets encode to the same octets whatever the insertion order.
    if (encodingRules == 2) {
      // Sort the members
      boolean done = false;
      while (!done) {
        done = true;
        // This bubble sort repeats passes until a pass makes no swap.
        for (int i = 0; i < v.size()-1; i++) {
          byte[] array1 = (byte[])v.elementAt(i);
          byte[] array2 = (byte[])v.elementAt(i+1);
          if (ArrayUtils.order(array1, array2) > 0) {
            v.setElementAt(array2, i);
            v.setElementAt(array1, i+1);
            done = false;
          }
        }
      }
    }

    tag.setConstructed(true);
    long written = tag.encode(out);

    // Output the calculated length.
    written += new AsnLen(length).encode(out, encodingRules);

    e = v.elements();
    while (e.hasMoreElements()) {
      byte[] array = (byte[]) e.nextElement();

      out.write(array);
      written += array.length;
    }

    return written;
  }

  /**
   * {@inheritDoc AsnObject#encodedLength}
   */
  long encodedLength(AsnTag tag, int encodingRules)
    throws AsnException {

    long length = 0;

    // A null tag means the type's own default tag is used.
    if (tag == null)
      tag = defaultTag;

    Enumeration e = members.elements();
    while (e.hasMoreElements()) {
      long mLen = memberEncodedLength(info, (AsnObject)e.nextElement(), encodingRules);

      // If any element length cannot be calculated, the whole length is unknown and -1 is
      // returned.
      if (mLen < 0)
        return -1;

      length += mLen;
    }

    return tag.size(encodingRules) + new AsnLen((int)length).size(encodingRules)
      + length;
  }

  /**
   * @param object Object to compare.
   * @return true if equal, false otherwise.
   */
  public boolean equals(AsnSetOf object) {
    // Equality is order-insensitive but counts duplicates. Each element of the other set can match
    // only one of ours. For example, {a,a,b} does not equal {a,b,b}.
    if (!info.equals(object.info))
      return false;

    // Have we the same number of elements?
    if (members.size() != object.members.size())
      return false;

    // matched[i] marks elements of the other set that have already been paired. Its size is safe
    // because both sizes were checked to be equal.
    boolean [] matched = new boolean [members.size()];
    // Try to find an object for each of our members
    for(int tidx = 0; tidx < matched.length; tidx++) {
      boolean found = false;

      for(int oidx = 0; oidx < matched.length; oidx++) {
  if (!matched[oidx])
    if (object.members.elementAt(oidx) == null ? members.elementAt(tidx) == null
        : object.members.elementAt(oidx).equals(members.elementAt(tidx))) {
      matched[oidx] = true;
      found = true;
      break;
    }
      }

      if (!found)
        return false;
    }

    return true;
  }

  /**
   * {@inheritDoc AsnObject#equals}
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof AsnSetOf))
      return false;

    return equals((AsnSetOf)obj);
  }

  /** Return Member info.
   * @return Member info.
   */
  public AsnMember getMemberInfo() {
    return info;
  }

  /** Returns the element at a requested index.
   * Note that the index is zero based.
   * @param index The location of the element to return
   */
  public AsnObject getValue(int index) {
    return (AsnObject)members.elementAt(index);
  }

  /**
   * {@inheritDoc AsnObject#hashCode}
   */
  public int hashCode() {
    // The hash is a sum, so it does not depend on element order, which agrees with the
    // order-insensitive equals. Null elements add nothing.
    int hash = 0;

    Enumeration e = members.elements();
    while(e.hasMoreElements()) {
      AsnObject m = (AsnObject)e.nextElement();
      if (m != null)
        hash += m.hashCode();
    }

    return hash;
  }

  /** Set the value of the given component.
   * @param index Member index.
   * @param value Member value. If null then default value.
   */
  public void setValue(int index, AsnObject value) {
    // Any value is accepted when the member class is an AsnAny type
    if (!(value == null || info.getMemberClass().isInstance(value))
      && !((asnAnyClass != null) ? asnAnyClass
           : (asnAnyClass = classForName("com.pribenix.asn.AsnAny"))).isAssignableFrom(info.getMemberClass()))
      throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception42",
                                                         new Object [] {value.getClass().getName(), info.getMemberClass().getName()}));

    int size = members.size();
    // The index may equal the size, which appends. Anything beyond the size would leave a gap.
    if (index > size)
      throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception45"));

    if (index == size)
      members.addElement(value);
    else
      members.setElementAt(value, index);
  }

  /** Current number of elements contained in the set.
   * @return Number of set members.
   */
  public int size() {
    return members.size();
  }

  /**
   * {@inheritDoc AsnObject#toString}
   */
  public  String toString(int indentLevel) {
    String s = Indent.indent(indentLevel)+AsnTag.TagSetOf.toString().trim()
      +" "+getClassString()+"{"
      +AsnObject.lineSeparator;
    Enumeration e = members.elements();
    while(e.hasMoreElements()) {
      AsnObject object = (AsnObject)e.nextElement();
      s += object.toString(indentLevel+2)+AsnObject.lineSeparator;
    }
    s += Indent.indent(indentLevel)+"}";
    return s;
  }
} // AsnSetOf
