package com.pribenix.asn;

/** The size constraint.  The size of the ASN.1 "SET OF", "SEQUENCE OF"
 * or "STRING" type must lie inside certain bounds that are specified
 * as the constraint.  The bounds are inclusive.
 * @see AsnMember
 */
public class AsnSizeConstraint
  implements AsnConstraint
{
  /** Absolute maximum possible size of an array.  This is the largest
   * possible positive integer.
   */
  public static int MAX = Integer.MAX_VALUE;

  private int minimum;
  private int maximum;

  /** Constructor.  Takes the minimum and maximum size as the parameters.
   * @param minimum Minimum bound of size.
   * @param maximum Maximum bound of size.
   */
  public AsnSizeConstraint(int minimum, int maximum) {
    this.minimum = minimum;
    this.maximum = maximum;
  }

  /** {@inheritDoc AsnConstraint#check} */
  public void check(AsnObject asnObject)
    throws AsnException
  {
    // Determine the size of the object
    int s;
    // SEQUENCE OF and SET OF are tested before the string types, so collections are sized by
    // element count.
    if (asnObject instanceof AsnSequenceOf)
      s = ((AsnSequenceOf)asnObject).size();
    else
      if (asnObject instanceof AsnSetOf)
        s = ((AsnSetOf)asnObject).size();
      else
        if (asnObject instanceof AsnOctetString)
          s = ((AsnOctetString)asnObject).getValue().length;
        // In ASN.1, the size of a BIT STRING is the number of bits
        // while the size of an OCTET STRING is the number of octets.
        else
          if (asnObject instanceof AsnBitString)
            s = (int)((AsnBitString)asnObject).getLength();
          else
            if (asnObject instanceof AsnString)
              s = ((AsnString)asnObject).getValue().length();
            else
              throw new AsnException(AsnLogFacility.getString("Asn_Exception58", new Object[]{asnObject.toString()}));

    // Both bounds are inclusive. For example, with (1, 4), sizes 0 and 5 fail and sizes 1 through
    // 4 pass.
    if (!(s >= minimum && s <= maximum))
      throw new AsnException(AsnLogFacility.getString("Asn_Exception59", new Object [] {new Integer(minimum), new Integer(s), new Integer(maximum)}));
  }

  /**
   * {@inheritDoc AsnConstraint#clone}
   */
  public Object clone() {
    // Only two ints are held, so a shallow copy is independent of the original.
    try { return super.clone(); }
    catch (CloneNotSupportedException cnse) {
      throw new Error(cnse.toString());
    }
  }

  /**
   * @param size Size to compare.
   * @return true if equal, false otherwise.
   */
  public boolean equals(AsnSizeConstraint size) {
      // Two constraints are equal only when both bounds match.
      return (minimum == size.minimum) && (maximum == size.maximum);
  }

  /**
   * {@inheritDoc AsnConstraint#equals}
   */
  public boolean equals(Object o) {
    if (!(o instanceof AsnSizeConstraint))
      return false;

    return equals((AsnSizeConstraint)o);
  }

} // AsnSizeConstraint
