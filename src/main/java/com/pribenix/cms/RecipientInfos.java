package com.pribenix.cms;

import com.pribenix.asn.AsnMember;

/**
  * The following ASN.1 grammar defines the ordered set
  * of recipient information structures.
  * <p> The grammar is as follows:
  * <p>
  * RecipientInfos ::= SET SIZE (1...MAX) OF RecipientInfo
  */

public class RecipientInfos extends com.pribenix.pkcs.pkcs7.RecipientInfos
{
  static Class recipientInfoClass;
  /**
   * Elements use the CMS RecipientInfo choice, so decoded entries are that class rather than the
   * base PKCS #7 form.
   */
  private static AsnMember info =
      new AsnMember((recipientInfoClass != null ? recipientInfoClass
                                               :
                                               (recipientInfoClass =
                                                loadClass(
                                                    "com.pribenix.cms.RecipientInfo"))),
                    "Recipient Information", false);

  /**
    * <p> Constructs an empty RecipientInfos object.
    */

  public RecipientInfos()
  {
    // Starts empty. The minimum of one element is met only once entries are added.
    super(info);
  }

  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
