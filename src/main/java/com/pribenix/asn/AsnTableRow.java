package com.pribenix.asn;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * One row of an {@link AsnTable}: the names of an object identifier (the first is the primary name), the OID itself, the Java class
 * created for the value it identifies (none for a name-only row) and whether that value is mandatory.
 */
public class AsnTableRow implements Serializable {

  private String[] names;
  private String className;
  private AsnObjectId identifier;
  private boolean mandatory;

  /**
   * @param names     comma separated names, the first is the primary name.
   * @param className fully qualified class name, null or blank for none.
   * @param oid       the OID in dotted form.
   * @param mandatory true if the identified value must be present.
   */
  public AsnTableRow(String names, String className, String oid, boolean mandatory) {
    StringTokenizer st = new StringTokenizer(names, ",");
    this.names = new String[st.countTokens()];
    for (int i = 0; i < this.names.length; i++)
      this.names[i] = st.nextToken().trim();
    this.className = (className == null || className.trim().length() == 0) ? null : className.trim();
    this.identifier = new AsnObjectId(oid.trim());
    this.mandatory = mandatory;
  }

  public AsnObject getIdentifier() {
    return identifier;
  }

  public int getNameCount() {
    return names.length;
  }

  public String getName(int index) {
    return names[index];
  }

  public String[] getNames() {
    return (String[])names.clone();
  }

  public String getClassName() {
    return className;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public boolean equals(Object object) {
    if (!(object instanceof AsnTableRow))
      return false;
    AsnTableRow row = (AsnTableRow)object;
    return toString().equals(row.toString());
  }

  public int hashCode() {
    return identifier.hashCode();
  }

  public String toString() {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < names.length; i++)
      s.append(i == 0 ? "" : ",").append(names[i]);
    return s.append(" | ").append(className == null ? "" : className).append(" | ")
      .append(identifier.getValue()).append(" | ").append(mandatory).toString();
  }
} // AsnTableRow
