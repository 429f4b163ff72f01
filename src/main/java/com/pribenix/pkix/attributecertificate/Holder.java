package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ArrayUtils;

/**
 * This class holds a X509 certificate holder. Holder ::= SEQUENCE
 */
public class Holder extends AsnSequence
{
  //***************************************************************************
  // Static Class Members
  //***************************************************************************
  /**
   * Constant string used to identify a holder base name
   */
  public static final String        BASE              = "Base Certificate ID";
  /**
   * Constant string used to identify a holder entity name
   */
  public static final String        NAME              = "Entity Name";
  /**
   * Constant string used to identify a holder digest information
   */
  public static final String        DIGEST_INFO       = "Object Digest Info";

  /**
  * Tag information for the IssuerSerial
  */
  public final static AsnTag baseCertIDTag =             new AsnTag(0L, false);
  /**
  * Tag information for the name
  */
  public final static AsnTag entityNameTag =             new AsnTag(1L, false);
  /**
  * Tag information for the digest information
  */
  public final static AsnTag digestInfoTag =             new AsnTag(2L, false);

  /**************************************************************************
  * Class AsnMember information. Used for validation of values
  **************************************************************************/
  private static AsnMember info[] =
  new AsnMember[]
  {
    new AsnMember(Holder.issuerSerialClass  == null
                  ? Holder.issuerSerialClass  = loadClass("com.pribenix.pkix.attributecertificate.IssuerSerial")
                  : Holder.issuerSerialClass,
                  BASE, baseCertIDTag, true),
    new AsnMember(Holder.generalNamesClass  == null
                  ? Holder.generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")
                  : Holder.generalNamesClass,
                  NAME, entityNameTag, true),
    new AsnMember(Holder.objectDigestInfoClass  == null
                  ? Holder.objectDigestInfoClass = loadClass("com.pribenix.pkix.attributecertificate.ObjectDigestInfo")
                  : Holder.objectDigestInfoClass,
                  DIGEST_INFO, digestInfoTag,true),
  };

  /**************************************************************************
  * Class objects loaded on demand for the member definitions
  **************************************************************************/
  static Class                      issuerSerialClass;
  /**
   * These fields have no initializer, so the classes loaded while building the member table are
   * kept.
   */
  static Class                      generalNamesClass;
  static Class                      objectDigestInfoClass;

  //***************************************************************************
  // Constructor
  //***************************************************************************

  /**
   * Constructs an instance of the Holder class with all members set to null
   */
  public Holder ()
  {
    // All three members are optional and tagged 0, 1 and 2, so an empty holder is allowed here.
    super(info);
  }


  /**
   * Constructs an instance of the Holder class with base certificate id set
   * @param baseCertID - the base certificate identification
   */
  public Holder (IssuerSerial baseCertID)
  {
    this(baseCertID,null,null);
  }


  /**
   * Constructs an instance of the Holder class with given element values set
   * @param baseCertID - contains the issuer name and serial number of the certificate holder
   * @param name - the entity name
   * @param info - the object digest information
   */
  public Holder (IssuerSerial baseCertID, GeneralNames name, ObjectDigestInfo info)
  {
    // The parameter named info hides the static member table, so the table must be named through
    // the class.
    super(Holder.info);

    // Null arguments leave their member unset, so it is not encoded.
    if(baseCertID != null)
    {
      setValue(0,baseCertID);
    }

    if(name != null)
    {
      setValue(1,name);
    }

    if(info != null)
    {
      setValue(2,info);
    }
  }


  /**
   * Constructs an instance of the Holder class with object digest information set
   * @param info - the object digest information
   */
  public Holder (ObjectDigestInfo info)
  {
    this(null,null,info);
  }


  /**
   * Constructs an instance of the Holder class with entity name set
   * @param name - the entity name
   */
  public Holder (GeneralNames name)
  {
    this(null,name,null);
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
   * Get the base certificate id
   * @return the base certificate id
   */
  public IssuerSerial getBaseCertID ()
  {
    return (IssuerSerial)getValue(0);
  }

  /**
   * Get the object digest information
   * @return the object digest information
   */
  public ObjectDigestInfo getDigestInfo ()
  {
    return (ObjectDigestInfo)getValue(2);
  }

  /**
   * Get the entity name
   * @return the entity name
   */
  public GeneralNames getEntityName ()
  {
    return (GeneralNames)getValue(1);
  }

  /**
   * Get a string that can be used to display the value
   * @return string representation of the value
   */
  public String toFriendlyString ()
  {
    // The display order is entity name, then base certificate id, then digest information. Only
    // the first name is shown.
    if(getEntityName() != null)
    {
      return getEntityName().getName(0).toString();
    }

    if(getBaseCertID() != null)
    {
      IssuerSerial b = this.getBaseCertID();

      // Shown as the first issuer name and the hex serial, for example "name / 01:2C".
      return new StringBuffer(b.getIssuer().getName(0).toString()).append(" / ").append(ArrayUtils.toHex(b.getSerial().toByteArray(),':')).toString();
    }

    // If no member is set, this fails with a NullPointerException.
    return getDigestInfo().getTypeString();
  }
}
