package com.pribenix.asn;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table implementation.  Holds a named list of rows, indexed both by
 * the row identifier and by the (lower case) row names.
 */
public class AsnTable implements Serializable, Cloneable {

  private String name;
  private Vector rows;

  // Provide an identifier to row map
  Hashtable idMap;

  // Provide a name to row map
  Hashtable nameMap;

  /**
   * Constructs using the name of the table as input.
   */
  public AsnTable(String name) {
    this.name = name;
    rows = new Vector();
    idMap = new Hashtable();
    nameMap = new Hashtable();
  }

  /** Adds a row to the table.
   * If the row exists then it is simply not added.
   */
  public void addRow(AsnTableRow row) throws AsnException {
    // A row that is already present (by equals) is silently ignored. A different row with the same
    // identifier is rejected.
    if (rows.contains(row))
      return;
    if (idMap.containsKey(row.getIdentifier()))
      throw new AsnException(AsnLogFacility.getString("Asn_DuplicateIdentifier", new Object [] {row.getIdentifier(), name}));
    else
      idMap.put(row.getIdentifier(), row);

    // Names are stored in lower case, so two names differing only in case collide.
    for (int j = 0; j < row.getNameCount(); j++) {
      String nam = row.getName(j).toLowerCase();
      if (nameMap.containsKey(nam))
      {
        // On a duplicate name, the names added so far and the identifier are removed, leaving the
        // table as it was before the call.
        for (int k = 0; k < j; k++)
          nameMap.remove(row.getName(k).toLowerCase());
        idMap.remove(row.getIdentifier());
        throw new AsnException(AsnLogFacility.getString("Asn_DuplicateName", new Object [] {nam, name}));
      } else
        nameMap.put(nam, row);
    }
    rows.addElement(row);
  }

  /**
   * Copies the table.  The row list is copied; the identifier and
   * name maps are shared with the original.
   *
   * @return Object
   */
  public Object clone() {
    AsnTable c;
      try { c = (AsnTable)super.clone(); }
      catch (CloneNotSupportedException cnse) {
        throw new Error(cnse.toString());
      }
      // Only the row list gets its own copy, so adding rows to the copy changes the shared maps
      // but not the original's row list.
      c.rows = (Vector)rows.clone();

      return c;
  }

  /**
   * Compares for equality.
   *
   * @param object - object to compare for equality
   *
   * @return true if the names of the tables are equal, otherwise false
   */
  public boolean equals(AsnTable object) {
    // Tables compare and hash by name alone, whatever their rows.
    return name.equals(object.name);
  }

  /**
   * equals method
   *
   * @return boolean
   */
  public boolean equals(Object object) {
    if (!(object instanceof AsnTable))
      return false;
    return equals((AsnTable)object);
  }

  /**
   * gets the table name
   *
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * gets all table rows
   *
   * @return AsnTableRow[]
   */
  public AsnTableRow[] getRows() {
    Object [] data = new Object[ rows.size() ];
      for (int i = 0; i < data.length; i++)
        data[i] = rows.elementAt(i);
      AsnTableRow[] rowsData = new AsnTableRow[data.length];
      for (int i = 0; i < data.length; i++) rowsData[i] = (AsnTableRow) data[i];
    return rowsData;
  }

  /**
   * hashCode method
   *
   * @return int
   */
  public int hashCode() {
    return name.hashCode();
  }

  /** Removes a row from the table.
   */
  public void removeRow(AsnTableRow row) {
    if (!rows.contains(row))
      return;
    if (rows.removeElement(row)) {
      // The row's identifier and all its lower-cased names are removed from the maps, so they can
      // be reused by later rows.
      idMap.remove(row.getIdentifier());
      for (int j = 0; j < row.getNameCount(); j++) {
        nameMap.remove(row.getName(j).toLowerCase());
      }
    }
  }

  /**
   * Convert this object to a String format.
   *
   * @return Object in string format.
   */
  public String toString() {
    return AsnLogFacility.getString("Asn_Table") + name + AsnObject.lineSeparator
             + rows.toString();
  }
}
