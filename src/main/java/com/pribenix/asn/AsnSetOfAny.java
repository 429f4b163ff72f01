package com.pribenix.asn;

import java.util.Enumeration;

/** Used to implement an X.680/8.9 "Any" set type.
 */
public class AsnSetOfAny extends AsnSetOf implements AsnAnyInterface {

  /**
   * Default constructor.
   */
  public AsnSetOfAny() {
    // info is a static field, so it is already initialized when this constructor runs, even though
    // it is declared below.
    super(info);
  }

  /** Constructs from an enumeration of AsnObjects.
   * A copy is not made. It is a shallow copying.
   * @param e Enumeration of AsnObjects.
   * @exception AsnException
   */
  public AsnSetOfAny(Enumeration e) throws AsnException {
    // Each element is checked to be an AsnObject, but it is not wrapped or copied.
    super(info);
    while (e.hasMoreElements()) {
      Object check = e.nextElement();
      if (check instanceof AsnObject)
        members.addElement(check);
      else
        throw new AsnException(AsnLogFacility.getString("Asn_Exception48"));
     }
  }

  /**
   * Every instance shares this member description, whose member class is AsnAny, so any value type
   * is accepted.
   */
  private static AsnMember info
    = new AsnMember((AsnSetOfAny.asnAnyClass != null) ? AsnSetOfAny.asnAnyClass
                  : (AsnSetOfAny.asnAnyClass = classForName("com.pribenix.asn.AsnAny")),
                    "SET OF ANY", false);
  static Class asnAnyClass;

  /**
   * {@inheritDoc AsnSetOf#classForName}
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /** {@inheritDoc AsnAnyInterface#convert} */
  public AsnObject convert(AsnObject oid, String table, int encodingRules) throws AsnException {
    for (int i = 0; i < members.size(); i++) {
      // Replace each AsnAny member by its converted value.
      AsnAny any = (AsnAny) members.elementAt(i);
      members.setElementAt(any.convert(oid, table, encodingRules), i);
    }
    return this;
  }
} // AsnSetOfAny
