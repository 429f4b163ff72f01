package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
 * This class holds a list of attributes for the AttributeCertificate class
 */
public class AttributeList extends AsnSequenceOf
{
  //***************************************************************************
  // Static Class Members
  //***************************************************************************

  /**
   * For members of this class
   */
  public static final String     VALUE               = "Attribute";

  /**************************************************************************
  * Class AsnMember information. Used for validation of values
  **************************************************************************/
  private static AsnMember info =
    new AsnMember(AttributeList.attributeClass == null
                  ? AttributeList.attributeClass = loadClass("com.pribenix.pkix.pkix1explicit.Attribute")
                  : AttributeList.attributeClass,
                  VALUE,false);

  /**************************************************************************
  * Class object loaded on demand for the member definition
  **************************************************************************/
  static Class attributeClass;

  //***************************************************************************
  // Constructor
  //***************************************************************************

  /**
   * Create an empty attribute list
   */
  public AttributeList ()
  {
    // Every element must be an Attribute, as declared by the single member definition.
    super(info);
  }


  /**
   * Create an object with the given array of attributes.
   * @param a array of attribute objects
   */
  public AttributeList (Attribute a[])
  {
    super(info);

    // A null array gives an empty list. Null entries are skipped, so later indices shift: for [a,
    // null, b], b ends up at index 1.
    if (a != null)
    {
      for (int i=0;i<a.length;i++)
      {
        if(a[i] != null)
        {
          addValue(a[i]);
        }
      }
    }
  }

  //***************************************************************************
  // Static Methods
  //***************************************************************************
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException exc)
    {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }


  //***************************************************************************
  // Public Protocol
  //***************************************************************************

  /**
   * Find an attribute value.  This will find the index of the
   * first occurrence of the input attribute name.
   * @param name the name of the attribute to find
   * @param start the index to start searching from
   * @return the index of the value in the object or -1 if not found
   */
  public int find (String name, int start)
  {
    // Names are resolved through the "Attributes" map, and an unknown name returns -1 without
    // scanning.
    AsnObjectId oid = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("Attributes", name);

    if (oid == null)
    {
      return -1;
    }

    // To walk duplicates, call again with the last index plus one. A start at or past size()
    // returns -1.
    for (int idx = start; idx < size(); idx++)
    {
      // Member 0 of an Attribute is its type identifier.
      if (oid.equals(((Attribute)getValue(idx)).getValue(0)))
      {
        return idx;
      }
    }

    return -1;
  }

  /**
   * Find the first occurrence of an attribute value.
   * @param name the name (string identifier) of the attribute to find
   * @return the AsnSetOf containing the found value
   */
  public AsnSetOf findFirst (String name)
  {
    int val = find(name, 0);

    // Returns null when the name is unknown or not present.
    return (val < 0) ? null : getAttribute(val);
  }

  /**
   * Get a specific attribute from a constructed attribute list
   * @param i the index of the requested attribute
   * @return the attribute value set
   */
  public AsnSetOf getAttribute (int i)
  {
    // Member 1 of an Attribute is the set of its values.
    return (AsnSetOf)((Attribute)getValue(i)).getValue(1);
  }
}
