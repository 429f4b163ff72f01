/*
 * Turns X.500 names into a compact WTLS textual name, which is a character-set MIBenum plus the
 * name's encoded bytes, and decodes it again for display. When the class loads, a static block
 * reads a properties file whose keys are attribute object identifiers. The X509Name constructor
 * joins organizational unit, organization, country, common name and any further units with
 * SEPARATOR. It then adds short "type=value" pairs for attributes whose identifier is not a key in
 * that map, and stores the result as UTF-8 through setName. The other constructors take raw bytes,
 * a plain String or separate fields, and toNameString and toString(int) decode the stored bytes
 * with the stored character set.
 */
package com.pribenix.wtls;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnString;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.DirectoryString;
import com.pribenix.pkix.pkix1explicit.RelativeDistinguishedName;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
* A class used to store X.500 names in a more compact format for WTLS
* Separates the different parts with a separator.
*/
public class TextualName {

   //define character set and enter the name
   private int characterSet;
   /**
    * Stays null if a String constructor or setName fails to encode; characterSet is already set to
    * the UTF-8 value in that case.
    */
   private byte[] name = null;

   // Separator for the parts of the DN
   private String SEPARATOR = "; ";

   // Mapping of X.500 attributes and corresponding WTLS fields
   private static final String MAP_LOCATION = "pribenix.X509NameConversion";
   private static final String DEF_MAP_LOC =
      "com/pribenix/config/wtls/x509NameConversion.map";
   /**
    * The shown code only calls containsKey on this map, so its values are never read here.
    */
   private static Properties attribTypeMap = new Properties();

   static {
      // The default is kept if the property lookup throws SecurityException, because that catch is
      // empty.
      String propertyLocation = DEF_MAP_LOC;
      try {
         propertyLocation = SystemAccess.getSystemAccess().getProperty(
            MAP_LOCATION, DEF_MAP_LOC);
      } catch (SecurityException se) {
      }

      try {
         InputStream is =
            ApplicationUtils.getResource(propertyLocation);
         // A missing resource is only logged, and the map stays empty, so every attribute counts
         // as unmapped.
         if (is == null) {
            StaticLog.write(WTLSLogFacility.getFacility(),
               2, "WTLS_X509NameConversionMapNotFound",
               new Object[] {propertyLocation});
         } else {
            attribTypeMap.load(is);
            is.close();
         }
      } catch (Throwable t) {
         // Any failure during loading is logged rather than rethrown, so the class still loads
         // with whatever keys were read.
         StaticLog.write(WTLSLogFacility.getFacility(),
            2, "WTLS_ErrorReadingX509NameConversionMap",
            new Object[] {propertyLocation});
         StaticLog.write(WTLSLogFacility.getFacility(),
            2, t);
      }
   }


   /**
   * Construct a TextualName
   *
   * @param name A byte[] containing a String encoded in the specified
   *    character set.
   * @param characterSet An int The CharacterSet MIBenum value.
   */
   public TextualName(int characterSet, byte[] name) {
      this.characterSet = characterSet;
      this.name = name;
   }

   /**
   * Constructs a TextualName from an X.500 name.
   */
   public TextualName(X509Name x500Name) {
      // Starts empty so that a first organizational unit, if present, gets no leading separator.
      String shortName = "";
      if (x500Name != null) {
         if (x500Name.countOrganizationUnits() > 0) {
            shortName = x500Name.getOrganizationUnitName(0);
         }

         // addName with a null type appends a separator even for an absent value, so positions
         // stay fixed: with no unit, organization "Org", no country and common name "Srv", the
         // result is "; Org; ; Srv".
         shortName = addName(x500Name.getOrganizationName(), shortName, null);
         shortName = addName(x500Name.getCountryName(), shortName, null);
         shortName = addName(x500Name.getCommonName(), shortName, null);

         // Index 0 was already placed first, so the loop adds only the remaining units, after the
         // common name.
         for (int i = 1; i < x500Name.countOrganizationUnits(); i++) {
            shortName = addName(x500Name.getOrganizationUnitName(i),
               shortName, null);
         }

         String tmpObjId = "";
         AttributeTypeAndValue tmpATAV = null;
         // Only the first AttributeTypeAndValue of each RelativeDistinguishedName is examined.
         for (int i = 0; i < x500Name.size(); i++) {
            tmpATAV =
               (AttributeTypeAndValue) ((RelativeDistinguishedName)x500Name
               .getValue(i)).getValue(0);

            tmpObjId = (tmpATAV != null)
               ? ((AsnObjectId)tmpATAV.getValue(0)).getValue()
               : "";

            // Attributes without a mapping are appended as short "type=value" pairs
            if (!attribTypeMap.containsKey(tmpObjId)) {

               String[] attrTypes =
                  AsnIdentifierMap.getNames("AttributeValueAssertions",
                  (AsnObjectId) tmpATAV.getValue(0));

               for (int j = 0; (attrTypes != null) && (j < attrTypes.length);
                  j++) {

                  // The first registered name that is one or two characters long is used, for
                  // example "L" with value "City" appends "; L=City".
                  if ((attrTypes[j].length() > 0) &&
                        (attrTypes[j].length() < 3)) {
                     AsnObject content = tmpATAV.getValue(1);
                     String attrValue = "";

                     if (content instanceof AsnString) {
                        attrValue = ((AsnString)content).getValue();
                     } else if (content instanceof DirectoryString) {
                        attrValue = ((DirectoryString)content).getValue();
                     }
                     // An empty value adds nothing, and the break still stops the search after the
                     // first short name.
                     if(attrValue.length() > 0) {
                        shortName = addName(attrValue, shortName, attrTypes[j]);
                     }
                     break;
                  }
               }
            }
         }
      } else {
         // A null name yields four separators, "; ; ; ; ", the same slots an empty four-field name
         // would occupy.
         shortName = new StringBuffer().append(SEPARATOR)
            .append(SEPARATOR).append(SEPARATOR).append(SEPARATOR).toString();
      }

      setName(shortName);
   }


   /**
   * Construct a TextualName from the String provided using the UTF-8 character set.
   */
   public TextualName(String name) {
      try {
         // The character set is assigned before encoding, so if getBytes throws, characterSet
         // names UTF-8 while name stays null.
         this.characterSet = CharacterSets.getMIBValue("UTF8");
         this.name = name.getBytes("UTF8");
      } catch (UnsupportedEncodingException uee) {
         StaticLog.write(WTLSLogFacility.getFacility(), 2, uee);
      }
   }

   /**
    * Joins common name, organization and unit in that order, with nulls as empty strings so their
    * slots stay in place. Country is appended only when non-null, and each attribute follows as
    * "key=value" in Hashtable enumeration order. For example ("a", null, "u", null, null) gives
    * "a; ; u".
    */
   public TextualName(String commonName, String organization, String organizationalUnit,
           String country, Hashtable attributes) {

      StringBuffer tn = new StringBuffer();
      tn.append((commonName == null) ? "" : commonName).append(SEPARATOR);
      tn.append((organization == null) ? "" : organization).append(SEPARATOR);
      tn.append((organizationalUnit == null) ? "" : organizationalUnit);
      if (country != null) tn.append(SEPARATOR).append(country);
      if (attributes != null && !attributes.isEmpty()) {
         Enumeration e = attributes.keys();
         while(e.hasMoreElements()) {
            Object key = e.nextElement();
            tn.append(SEPARATOR).append(key).append("=").append(attributes.get(key));
         }
      }
      try {
         this.characterSet = CharacterSets.getMIBValue("UTF8");
         this.name = tn.toString().getBytes("UTF8");
      } catch (UnsupportedEncodingException uee) {
         StaticLog.write(WTLSLogFacility.getFacility(), 2, uee);
      }
   }

   /**
    * Returns the extended name rather than changing a field. addName("x", "a", null) gives "a; x",
    * addName("v", "a", "L") gives "a; L=v", and addName(null, "a", null) gives "a; ".
    * addName(null, "a", "L") returns "a" unchanged, so typed attributes never leave empty slots.
    */
   private String addName(String newName, String currentNames, String attribType) {
      if ((newName != null) && (newName.length() > 0)) {
         currentNames = new StringBuffer().append(currentNames)
            .append(SEPARATOR).append((attribType == null) ? newName :
            new StringBuffer().append(attribType).append("=")
            .append(newName).toString()).toString();
      } else if (attribType == null) {
         currentNames = new StringBuffer().append(currentNames)
            .append(SEPARATOR).toString();
      }

      return currentNames;
   }


   /**
   * Retrieves the name character set.
   *
   * @return int The CharacterSet MIBenum value.
   */
   public int getCharacterSet() {
      return characterSet;
   }


   /**
   * Retrieves the name bytes.
   *
   * @return byte[] The name in its encoded format.
   */
   public byte[] getName() {
      return name;
   }


   /**
   * Sets up the variable length String name in the UTF8 character set.
   *
   * @param name String The name.
   */
   public void setName(String name) {
      // Overwrites both fields, so any character set passed to the byte-array constructor is
      // replaced by UTF-8.
      try {
         this.characterSet = CharacterSets.getMIBValue("UTF8");
         this.name = name.getBytes("UTF8");
      } catch (UnsupportedEncodingException uee) {
         StaticLog.write(WTLSLogFacility.getFacility(), 2, uee);
      }
   }


   /**
   * Returns the name in a Java String.
   */
   public String toNameString() throws UnsupportedEncodingException {
         byte[] bytearray = name;
         // Throws UnsupportedEncodingException when characterSet has no Java converter name;
         // toString calls this only after checking name for null.
         return new String(bytearray, CharacterSets.getJavaConverterName(characterSet));
   }


   /**
   * Text representation of TextualName object.
   */
   private static final String nl = StringUtils.NL;
   public String toString(int indent) {

      String theIndent = Indent.indent(indent);
      Indent.indent(indent + 2);

      StringBuffer buf = new StringBuffer();

      // If the MIBenum has no Java converter, the catch writes an error label but still shows the
      // numeric value.
      try {
         buf.append(theIndent)
            .append("CharacterSet character_set (")
            .append(CharacterSets.getJavaConverterName(characterSet))
            .append("(").append(characterSet).append(")").append(")")
            .append(nl);
      } catch (UnsupportedEncodingException uee) {
         buf.append(theIndent)
            .append("CharacterSet character_set (")
            .append("Error: unsupported character set")
            .append("(").append(characterSet).append(")").append(")")
            .append(nl);
      }

      buf.append(theIndent)
         .append("opaque name<1..2^8-1> (");
         // A null name, or bytes that cannot be decoded, leave the parentheses empty instead of
         // failing the whole rendering.
         if (name != null) {
            try {
               buf.append(toNameString());
            } catch (UnsupportedEncodingException uee) {
            }
         }
         buf.append(")")
         .append(nl);

      return buf.toString();
   }
}
