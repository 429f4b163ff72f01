package com.pribenix.asn;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the tables of the OID map (com/pribenix/config/asn/oid.map). One row a line, in the syntax of the
 * <code>add_oid.N</code> values that {@link AsnIdentifierMap#addOIDs} reads:
 * <pre>
 *   Table | name1,name2 | fully.qualified.Class | 1.2.3.4 [| true|false]
 * </pre>
 * The class field is left blank (<code>| |</code>) for a row without class; the last field (mandatory) defaults to true.
 * Blank lines and lines starting with <code>#</code> are ignored. Rows of one table may stand anywhere in the file;
 * each table is returned once. A row repeating another row of its table is dropped. A row without 4 or 5 fields or
 * with an invalid OID (Asn_Exception53), or that gives a name or an OID of its table a second time (Asn_Exception54),
 * is logged and skipped.
 */
class AsnIdentifierMapParser {

  private Enumeration tables;

  /**
   * Reads the whole map.
   * @param in the map; UTF-8 text.
   */
  AsnIdentifierMapParser(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    Hashtable byName = new Hashtable();
    Vector list = new Vector();
    String line;

    for (int lineNo = 1; (line = reader.readLine()) != null; lineNo++) {
      line = line.trim();
      if (line.length() == 0 || line.startsWith("#"))
        continue;

      String[] args = StringUtils.split(line, "|");
      if (args.length != 4 && args.length != 5) {
        StaticLog.write(AsnLogFacility.getFacility(), 2, "Asn_Exception53", new Object[] {new Integer(lineNo), line});
        continue;
      }

      String key = args[0].trim().toLowerCase();
      AsnTable table = (AsnTable)byName.get(key);
      if (table == null) {
        table = new AsnTable(args[0].trim());
        byName.put(key, table);
        list.addElement(table);
      }
      AsnTableRow row;
      try {
        row = new AsnTableRow(args[1], args[2], args[3], args.length == 4 || args[4].trim().equalsIgnoreCase("true"));
      } catch (RuntimeException e) {
        StaticLog.write(AsnLogFacility.getFacility(), 2, "Asn_Exception53", new Object[] {new Integer(lineNo), line});
        continue;
      }
      if (!conflicts(table, row)) {
        table.addRow(row);
      } else {
        StaticLog.write(AsnLogFacility.getFacility(), 2, "Asn_Exception54",
                        new Object[] {new Integer(lineNo), table.getName(), line});
      }
    }
    tables = list.elements();
  }

  /**
   * @return true if the table has another row with the OID or one of the names of the row.
   */
  private static boolean conflicts(AsnTable table, AsnTableRow row) {
    if (java.util.Arrays.asList(table.getRows()).contains(row))
      return false;
    boolean found = table.idMap.containsKey(row.getIdentifier());
    for (int i = 0; i < row.getNameCount(); i++)
      found |= table.nameMap.containsKey(row.getName(i).toLowerCase());
    return found;
  }

  /**
   * @return the next table, null after the last.
   */
  AsnTable TableList() {
    return tables.hasMoreElements() ? (AsnTable)tables.nextElement() : null;
  }
} // AsnIdentifierMapParser
