package com.pribenix.asn.utils;

import com.pribenix.utils.Parameters;
import com.pribenix.utils.SystemAccess;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages text converter class entries. To support output containing arbitrary object
 * types, the text decoder needs to be able to map from text formats to class
 * names. This class manages the mapping list.
 * <p>
 * Entries in the map list contain the class name, text format header, and text format
 * footer. Comma delimiters appear between each field. For example:
 * <blockquote>
 * <pre>
 *     com.pribenix.asn.x509.Certificate, -----BEGIN CERTIFICATE-----, -----END CERTIFICATE-----
 * </pre>
 * </blockquote>
 * </p>
 *
 *
 * @see     TextConverterUtils
 */
public class TextConverter {

    // text map file property and defaults
    private static final String MAP_LOCATION = "pribenix.text.format.map";
    private static final String DEF_MAP_LOC = "com/pribenix/config/asn/utils/text.format.map";

    // convertor class entries. Each entry contains the class name,
    // text format header, and text format footer separated by commas.
    private static Hashtable classes = new Hashtable();

    static {

        // determine location of map file
        java.io.InputStream infile;
        // The default is set before the property read so that a SecurityException still leaves a
        // usable map location.
        String mapfile = DEF_MAP_LOC;
        try {
            mapfile = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
        } catch (SecurityException se) {
            // use defaults
        }

        // open input stream
        try {
            infile = com.pribenix.utils.ApplicationUtils.getResource(mapfile);
            if (infile != null) {

                // read format entries
                Parameters props = new Parameters();
                props.load(infile);
                int num = 1;
                String klass;
                String header;
                String footer;
                // Entries are read from class.1 upward and stop at the first missing class.N, so
                // any entry after a gap in the numbering is never loaded.
                while ((klass = (String)props.get("class."+num)) != null) {
                    header = (String)props.get("header."+num);
                    // An entry that lacks its header or footer is logged and skipped, and the scan
                    // goes on to the next number.
                    if (header == null) {
                        com.pribenix.utils.StaticLog.write(AsnUtilsLogFacility.getFacility(),
                                                             2,
                                                             "AsnUtils_MissingHeader",
                                                             new Object[] { String.valueOf(num) });
                    } else {
                        footer = (String)props.get("footer."+num);
                        if (footer == null) {
                            com.pribenix.utils.StaticLog.write(AsnUtilsLogFacility.getFacility(),
                                                                 2,
                                                                 "AsnUtils_MissingFooter",
                                                                 new Object[] { String.valueOf(num) });
                        } else {
                            // Lookups split this stored string on commas, so none of the class
                            // name, header or footer may itself contain a comma.
                            addFormat(klass, klass+","+header+","+footer);
                        }
                    }
                    ++num;
                }

                // close input stream
                infile.close();

            } else {
                com.pribenix.utils.StaticLog.write(AsnUtilsLogFacility.getFacility(),
                                                     2,
                                                     "AsnUtils_TextFormatMap",
                                                     new Object[] { mapfile });
            }

        } catch(Throwable t) {
            // Any failure while loading is only logged, so the class still initializes with
            // whatever entries were added before the failure.
            com.pribenix.utils.StaticLog.write(AsnUtilsLogFacility.getFacility(),
                                                 2, t);
            com.pribenix.utils.StaticLog.write(AsnUtilsLogFacility.getFacility(),
                                                 2,
                                                 "AsnUtils_TextFormatMap",
                                                 new Object[] { mapfile });
        }
    }

    // private constructor to prevent instantiation
    private TextConverter() {
    }

    /**
     * Adds a class to the set of known text converters.
     * @param klass The fully qualified class name.
     * @param header The text format header name.
     * @param footer The text format footer name.
     */
    public static void add(String klass, String header, String footer) {
        addFormat(klass, klass+","+header+","+footer);
    }

    // adds a new text converter
    private static void addFormat(String klass, String data) {
        // A class name maps to an array of entries, so adding the same class again appends another
        // entry rather than replacing the old one.
        String[] entries = new String[0];
        if (classes.get(klass) != null) {
            entries = (String[])classes.get(klass);
        }
        entries = (String[])com.pribenix.utils.ArrayUtils.increment(entries, data);
        classes.put(klass, entries);
    }

    // retrieves a token from the specified entry
    private static String extractToken(String line, int num) {
        // StringTokenizer drops empty fields, so in "a,,b" the token at index 1 is "b". The method
        // returns null when the entry has fewer than num+1 tokens.
        java.util.StringTokenizer tokens = new java.util.StringTokenizer(line, ",");
        String text;
        int cnt = 0;
        while (tokens.hasMoreTokens()) {
            text = tokens.nextToken();
            if (cnt++ == num) {
                return text.trim();
            }
        }
        return null;
    }

    /**
     * Returns the class associated with the specified text string. The
     * string can either be a text converter header or footer.
     * @param str The text string.
     * @return The class name associated with the input string.
     */
    public static String getClass(String str) {
        // The match may be against any field of an entry, so a header or a footer line both
        // resolve to the class name.
        return getFormat(str, 0);
    }

    /**
     * Returns the text format footer name associated with the specified
     * class name.
     * @param klass The class name.
     * @return The footer name.
     */
    public static String getFooter(String klass) {
        return getFormat(klass, 2);
    }

    // retrieves the appropriate format information for the specified format id
    private static String getFormat(String klass, int index) {
        Enumeration e = classes.elements();
        String[] entries;
        String text = null;
        while (e.hasMoreElements()) {
            entries = (String[])e.nextElement();
            for (int x=0; x<entries.length; ++x) {
                // Wrapping both strings in commas forces a whole-field match. For example,
                // ",a.B,-----BEGIN X-----,-----END X-----," contains ",-----BEGIN X-----," but not
                // ",B,". Hashtable iteration order is unspecified, so when several entries share a
                // field, which one wins is undefined.
                if (("," + entries[x] + ",").indexOf("," + klass + ",") != -1) {
                    return extractToken(entries[x], index);
                }
            }
        }
        // This is null when no entry contains the string as a field.
        return text;
    }

    /**
     * Returns the text format header name associated with the specified
     * class name.
     * @param klass The class name.
     * @return The header name.
     */
    public static String getHeader(String klass) {
        return getFormat(klass, 1);
    }

    // for test purposes only -- verifies all map entries
    public static void main(String[] args) {

        com.pribenix.utils.StaticLog.setLevel(9);
        System.out.println("Text Formats: "+classes);
        Enumeration e = classes.elements();
        String[] entries;
        String klass;
        String header;
        while (e.hasMoreElements()) {
            entries = (String[])e.nextElement();
            for (int x=0; x<entries.length; ++x) {
                klass = extractToken(entries[x], 0);
                System.out.println("-----");
                System.out.println("Class = "+klass);

                header = getHeader(klass);
                System.out.println("  header = "+header);
                System.out.println("  footer = "+getFooter(klass));
                System.out.println("  class = "+getClass(header));
                System.out.println("-----");
            }
        }
    }

    /**
     * Removes the specified class from the text converter set.
     * @param klass The class name.
     */
    public static void remove(String klass) {
        // This drops every entry for the class, including entries loaded from the map file.
        classes.remove(klass);
    }
}
