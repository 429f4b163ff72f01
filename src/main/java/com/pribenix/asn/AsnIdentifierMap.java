package com.pribenix.asn;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a map between numeric ASN object identifiers and
 * a more <i>logical</i> name, description and Java class corresponding
 * to the numeric identifier. The mapping (Java class) facilitates the
 * decoding process of ASN objects to a more functional Java object.
 */
public class AsnIdentifierMap {
   private static final String MAP_LOCATION = "pribenix.oidMap";
   private static final String DEF_MAP_LOC = 
         "com/pribenix/config/asn/oid.map"; 
   private static final String OID_PROP_STRING = "add_oid.";

   // Maps lower-case table names to their tables
   private static Hashtable tableMap = new Hashtable();

   // When loaded initially, add system defined OIDs. For everything else,
   // use the methods provided.
   static {
      // The default is assigned before the lookup so that a SecurityException from the property
      // read still leaves a usable path.
      String map_loc = DEF_MAP_LOC;
      
      try {
         SystemAccess sa = SystemAccess.getSystemAccess();
         map_loc = sa.getProperty(MAP_LOCATION, DEF_MAP_LOC);
      } catch (SecurityException ign) {
      }

      // Any failure while loading, including parser errors, is caught so class initialization
      // still completes. Tables added before the failure stay in the map.
      try {
         InputStream fis = ApplicationUtils.getResource(map_loc);
         if (fis != null) {
            AsnIdentifierMapParser parser = new AsnIdentifierMapParser(fis);
            AsnTable table = null;
            // TableList returns null once no tables remain. addTable throws on a repeated table
            // name, which abandons the rest of the file through the catch below.
            while ((table = parser.TableList()) != null) {
               addTable(table);
            }
            fis.close();
         } else {
            StaticLog.write(AsnLogFacility.getFacility(), 2,
                            "Asn_Map", new Object[] {map_loc});
         }
      } catch (Throwable th) {
         StaticLog.write(AsnLogFacility.getFacility(), 2, th);
         StaticLog.write(AsnLogFacility.getFacility(), 2, 
                        "Asn_Map", new Object[] {map_loc});
      }
   }

   private AsnIdentifierMap() {
   }
   
   /**
    * Reads <code>add_oid.N</code> properties from the given stream and
    * adds the described rows to the tables in the map.
    *
    * @param is The stream containing the properties; it is closed after
    *           loading.
    */
   public static void addOIDs(InputStream is) throws IOException {
      if (is == null)
         return;

      Parameters params = new Parameters();

      params.load(is);
      is.close();

      String[] args;

      int propIndex = 0;

      // Indices must run without gaps from 0, and the first missing one ends the load. A rejected
      // entry still uses up its index, so add_oid.0, add_oid.1, add_oid.3 loads only the first
      // two.
      while (true) {
         String propName = new StringBuffer(OID_PROP_STRING).
                           append(propIndex++).toString();
         String val = params.getStringProperty(propName, null);
         if (val == null)
            return;

         // Fields are table name, comma-separated logical names, Java class name, OID string and
         // an optional mandatory flag.
         args = StringUtils.split(val, "|");
         if ((args.length != 4) && (args.length != 5)) {
            StaticLog.write(AsnLogFacility.getFacility(), 2,
                            "Asn_AddInvalidArgsNum", 
                            new Object[] {propName, val});
            continue;
         }

         for (int i = 0; i < args.length; i++) {
            args[i] = args[i].trim();
         }

         // The table is created and registered before the row is checked, so a row rejected below
         // still leaves its new table in the map.
         AsnTable table = getTable(args[0]);
         if (table == null) {
            table = new AsnTable(args[0]);
            addTable(table); 
         }

         // If any one of the names already exists in the table, the whole row is rejected. getName
         // lower-cases the name, so the comparison ignores case.
         String[] names = StringUtils.split(args[1], ",");
         boolean found = false;
         for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
            if (getName(args[0], names[i]) != null) {
               StaticLog.write(AsnLogFacility.getFacility(), 2,
                               "Asn_AddDuplicateName", 
                               new Object[] {propName, val, names[i]});
               found = true;
               break;
            }
         }
         if (found)
            continue;

         // validate OID string
         try {
            // The OID is parsed here only to check its format. A bad string is logged and the row
            // skipped.
            new AsnObjectId(args[3]);
         } catch (Exception e3) {
            StaticLog.write(AsnLogFacility.getFacility(), 2,
                            "Asn_AddInvalidOIDFormat", 
                            new Object[] {propName, val, args[3]});
            continue;
         }

         // An OID already present in the table also rejects the row, even if every name is new.
         if (getName(args[0], new AsnObjectId(args[3])) != null) {
            StaticLog.write(AsnLogFacility.getFacility(), 2,
                            "Asn_AddDuplicateOID", 
                            new Object[] {propName, val, args[3]});
            continue;
         }

         boolean mandatory = true;
         if (args.length == 5) {
            // Only "true" in any case gives true; any other text gives false. Without a fifth
            // field the row is mandatory.
            mandatory = new Boolean(args[4].toLowerCase()).booleanValue();
         }

         table.addRow(new AsnTableRow(args[1], args[2], 
                                      args[3], mandatory));
      }
   }
   
   /**
    * Add a mapping table.
    * 
    * @param table The table to add.
    */
   public static void addTable(AsnTable table) throws IOException {
      // Keys are lower-cased, so names that differ only in case count as the same table.
      if (tableMap.containsKey(table.getName().toLowerCase())) {
         throw new AsnException(AsnLogFacility.
                                getString("Asn_Exception17", 
                                          new Object[] {table.getName()}));
      }
      tableMap.put(table.getName().toLowerCase(), table);
   }
   
   /**
    * Get a Java class name from an OID.
    *
    * @param table The table in which to look up the OID.
    * @param oId The OID for which to get a Java class. 
    *
    * @return A String containing the Java class name that corresponds to
    *         the OID or <b>null</b> if there is no corresponding Java class.
    */
   public static String getClass(String table, AsnObjectId oId) {
      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      // Unlike the name lookup, an unknown OID returns null without logging.
      AsnTableRow tableRow = (AsnTableRow)tbl.idMap.get(oId);
      if (tableRow == null)
         return null;
   
      return tableRow.getClassName();
   }
   
   /**
    * Get a Java class name from a logical name.
    *
    * @param table The table in which to look up the OID.
    * @param name The logical name from which to get a Java class.
    *
    * @return A String containing the Java class name that corresponds to
    *         the logical name or <b>null</b> if there is no corresponding Java
    *         class.
    */
   public static String getClass(String table, String name) {
      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      // The name is lower-cased before lookup, so rows must be keyed by lower-case names. A null
      // table or name throws NullPointerException.
      AsnTableRow tableRow = (AsnTableRow)tbl.nameMap.get(name.toLowerCase());
      if (tableRow == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_NameMissing", new Object[] {name, table});
         return null;
      }

      return tableRow.getClassName();
   }
    
    /**
    * Get a logical name from an OID - attempt a search within all known
    * tables and return after first match. The name returned is not guaranteed
    * to be from the intended table.
    *
    * @param oId The OID for which to get a logical name.
    *
    * @return The logical name or <b>null</b> if there is none known or 
    *         no such table exists.
    */
   static String getName(AsnObject oId) {
      // Hashtable enumeration order is unspecified. When the same OID is in several tables, which
      // table's name comes back is not fixed.
      AsnTable[] tables = getTables();
      String name;
      for (int i = 0; i < tables.length; i++)
         if ((name = getNameFromTable(tables[i], oId)) != null)
            return name;
      return null;
   }

   /**
    * Get the logical name from an OID.
    *
    * @param table The table in which to look up the OID.
    * @param oId The OID for which to get a logical name.
    *
    * @return The logical name or <b>null</b> if there is none known or 
    *         no such table exists.
    */
   public static String getName(String table, AsnObject oId) {
      // A null table returns null without logging, unlike an unknown table name.
      if (table == null)
         return null;

      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      return getNameFromTable(tbl, oId);
   }
   
   /**
    * Get the primary logical name of the row matching a logical name.
    *
    * @param table The table in which to look up the name.
    * @param name The logical name to look up.
    *
    * @return The primary logical name or <b>null</b> if no such row
    *         exists.
    */
   public static String getName(String table, String name) {
      if (table == null || name == null)
         return null;

      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      AsnTableRow tableRow = (AsnTableRow)tbl.nameMap.get(name.toLowerCase());
      if (tableRow == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_NameMissing", new Object[] {name, table});
         return null;
      }
      // Index 0 is the primary name, whichever name in the row was matched.
      return tableRow.getName(0);
   }

   /**
    * Helper method for getName.
    */ 
   private static String getNameFromTable(AsnTable tbl, AsnObject oId) {
      AsnTableRow tableRow = (AsnTableRow)tbl.idMap.get(oId);
      if (tableRow == null)
         return null;
      return tableRow.getName(0);
   }

   /**
    * Get all logical names from an OID.
    *
    * @param table The table in which to look up the OID.
    * @param oId The OID for which to get logical names.
    *
    * @return The logical names or <b>null</b> if there are none known or
    *         no such table exists.
    */
   public static String[] getNames(String table, AsnObject oId) {
      if (table == null)
         return null;

      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      return getNamesFromTable(tbl, oId);
   }
   
   /**
    * Get all logical names of the row matching a logical name.
    *
    * @param table The table in which to look up the name.
    * @param name The logical name to look up.
    *
    * @return The logical names of the row or <b>null</b> if no such row
    *         exists
    */
   public static String[] getNames(String table, String name) {
      if (table == null || name == null)
         return null;

      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      AsnTableRow tableRow = (AsnTableRow)tbl.nameMap.get(name.toLowerCase());
      if (tableRow == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_NameMissing", new Object[] {name, table});
         return null;
      }
      return tableRow.getNames();
   }

   /**
    * Helper method for getNames.
    */ 
   private static String[] getNamesFromTable(AsnTable tbl, AsnObject oId) {
      AsnTableRow tableRow = (AsnTableRow)tbl.idMap.get(oId);
      if (tableRow == null)
         return null;
      return tableRow.getNames();
   }

   /**
    * Helper method for others, used to get an object identifier from
    * a logical name.
    *
    * @param table The table in which to look up the object identifier.
    * @param name The logical name from which to get an object identifier.
    *
    * @return The object identifier for the given name or 
    *         <b>null</b> if no such object identifier exists
    */
   public static AsnObject getObjectIdentifier(String table, String name) {
      AsnTable tbl = getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         return null;
      }
      AsnTableRow tableRow = (AsnTableRow)tbl.nameMap.get(name.toLowerCase());
      if (tableRow == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_NameMissing", new Object[] {name, table});
         return null;
      }
      return tableRow.getIdentifier();
   }

   /**
    * Get a table by name.
    * 
    * @param name The name of the table to return.
    *
    * @return The named table. <code>null</code> if no such table exists.
    */
   public static AsnTable getTable(String name) {
      // The key is lower-cased to match addTable. A null name throws NullPointerException.
      return (AsnTable)tableMap.get(name.toLowerCase());
   }

   /**
    * Get an array of all known tables in this map.
    *
    * @return The list of currently known tables.
    */
   public static AsnTable[] getTables() {
      // The result is a new array, so changing it does not change the map.
      AsnTable[] tables = new AsnTable[tableMap.size()];
      Enumeration list = tableMap.elements();
      int i = 0;
      while (list.hasMoreElements())
         tables[i++] = (AsnTable)list.nextElement();
      return tables;
   }

   /**
    * Determine if parameter field for this OID is required, optional
    * or must be ASN NULL.
    *
    * @param table The table to look in
    * @param oId   The OID for which to test
    * @return mandatory value
    */
   public static boolean isParameterMandatory(String table, AsnObjectId oId) {
      AsnTable tbl= getTable(table);
      if (tbl == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_TableMissing", new Object[] {table});
         // A missing table, a missing OID and a non-mandatory row all return false. Callers cannot
         // tell these cases apart.
         return false;
      }

      AsnTableRow tableRow = (AsnTableRow)tbl.idMap.get(oId);
      if (tableRow == null) {
         StaticLog.write(AsnLogFacility.getFacility(), 4,
                         "Asn_NoOidMapEntry", new Object[] {oId, table});
         return false;
      }
      return tableRow.isMandatory();
   }
   
   /**
    * Remove a table from the map.
    * 
    * @param table The table to remove.
    * @exception AsnException
    */
   public static void removeTable(AsnTable table) throws AsnException {
      AsnTable remd;
      // Removal goes by the table's name, so any table registered under that name is removed, even
      // a different instance.
      if ((remd = (AsnTable)tableMap.
                  remove(table.getName().toLowerCase())) == null) {
         throw new AsnException(AsnLogFacility.
                          getString("Asn_Exception18", 
                                    new Object[] {table.getName()}));
      }
   }
}
