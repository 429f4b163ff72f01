/*
 * Declares a list whose elements are certificate identifiers. The element class is resolved
 * through classForName as the static descriptor is built, and elements are added through inherited
 * list methods.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class RevCerts extends AsnSequenceOf
{
  public static final String VALUE = "Certificate Identifiers";

  private static AsnMember info =
    new AsnMember((RevCerts.classCertId != null) ? RevCerts.classCertId :
        (classCertId = classForName("com.pribenix.pkix.crmf.CertId")),
        VALUE, false);

  static Class classCertId;

  public RevCerts()
  {
    super(info);
  }

  static Class classForName(String name)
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
