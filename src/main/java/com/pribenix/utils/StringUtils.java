package com.pribenix.utils;

import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used for performing miscellaneous commonly-used operations that
 * are not part of the JDK.
 */
public class StringUtils {

    /** The line separator to use on this platform. */
    public final static String NL = SystemAccess.getSystemAccess().getProperty("line.separator");

    /** Vector of words that are acronymns. */
    private static Vector abbreviations = null;

    static {

        abbreviations = new Vector();
        StringTokenizer tok = new StringTokenizer(UtilsLogFacility.getString("Utils_Abbreviations").toLowerCase());
        while (tok.hasMoreElements()) {
            String word = tok.nextToken().trim();
            if (!word.equals("")) { abbreviations.addElement(word); }
        }
    }

    private StringUtils() {

    }

    /**
     * Capitalizes the string.
     * @param str A string.
     * @return the string.
     */
    public static String capitalize(String str) {

        if (str != null) {
            if (str.length() > 0) {
                char[] chars = str.toCharArray();
                chars[0] = Character.toUpperCase(chars[0]);
                return new String(chars);
            }
            return "";
        }
        return null;
    }

    /**
     * Determines if the specified <code>substring</code> appears at the end of
     * the <code>string</code>, without regard to case.
     * @param string The <code>String</code>within which to search.
     * @param substring The <code>String</code> to check for match.
     * @return true, if substring appears at the end of string; otherwise false.
     */
    public static boolean endsWithIgnoreCase(String string, String substring) {

        return (string.toLowerCase().endsWith(substring.toLowerCase()));
    }

    /**
     * Determines if there are any of a set of <code>char</code>s present in a
     * <code>String</code>.
     * @param str the <code>String</code> that is to be checked.
     * @param list the <code>char</code>s to check for presence.
     * @return The index in the list of the first found <code>char</code>.
     */
    public static int findAnyChar(String str, char[] list) {

        char ch;
        for (int idx = 0; idx < str.length(); idx++) {
            ch = str.charAt(idx);
            for (int idx2 = 0; idx2 < list.length; idx2++) {
                if (ch == list[idx2]) { return idx2; }
            }
        }
        return -1;
    }

    /**
     * Searches for the first occurrence of the given <code>substring</code> in
     * the <code>string</code>, without regard to case.
     * @param string The <code>String</code>to check.
     * @param substring The <code>String</code> to check for presence.
     * @return The index of the first occurrence of string in substring.
     */
    public static int indexOfIgnoreCase(String string, String substring) {

        return (string.toLowerCase().indexOf(substring.toLowerCase()));
    }

    /**
     * Determines if the provided word is an abbreviation.
     * @param word the word to be checked for existence in the list of
     * abbreviations.
     * @return true if the word is an abbreviation; otherwise false.
     */
    public static boolean isAbbreviation(String word) {

        Enumeration e = abbreviations.elements();
        while (e.hasMoreElements()) {
            if (word.equalsIgnoreCase((String) e.nextElement())) { return true; }
        }
        return false;
    }

    /**
     * Join a set of Strings into a single string.
     * @param list  A list of strings that are to be joined.
     * @param off The beginning of the list to start from.
     * @param len The number of strings to join.
     * @param sep The term separator (defaults to ", ").
     * @return a string.
     */
    public static final String join(String[] list, int off, int len, String sep) {

        if (list == null || list.length == 0) { return ""; }
        if (sep == null) { sep = ", "; }
        StringBuffer buf = new StringBuffer(list.length * (sep.length()+15));
        for (int idx = 0; idx < len; idx++, off++) {
            buf.append(list[off]).append(sep);
        }
        if (len > 0) { buf.setLength(buf.length() - sep.length()); }
        return buf.toString();
    }

    /**
     * Join a set of Strings into a single string.
     * @param list  A list of strings that are to be joined.
     * @param sep The term separator.
     * @return a string.
     */
    public static final String join(String[] list, String sep) {

        return join(list, 0, list.length, sep);
    }

    /**
     * Pads a string with spaces on the left or on the right up to a specified
     * maximum length.  If the string exceeds the maximum length, the string is
     * returned unpadded.
     * @param string The string to pad.
     * @param length The maximum length of the new padded string.
     * @param leftJustify Indicates whether the spaces go before the string.
     * @return A new string that has been padded.
     */
    public static String padSpaces(String string, int length, boolean leftJustify) {

        if (string.length() >= length) {
            return string;
        }
        StringBuffer buffer = new StringBuffer(length - string.length());
        for (int i = 0; i < length - string.length(); i++) {
            buffer.append(' ');
        }
        if (leftJustify)
            return buffer.toString() + string;
        else
            return string + buffer.toString();
    }

    /**
     * Removes all whitespace from a String.
     * @param string The string to strip.
     */
    public static String removeWhitespace(String string) {

        char[] charArray = string.toCharArray();
        int i = 0;
        for (int k = 0; k<charArray.length; k++) {
            if (!Character.isWhitespace(charArray[k])) {
                charArray[i] = charArray[k];
                i++;
            }
        }
        return new String(charArray, 0, i);
    }

    /**
     * Splits a string into a list of tokens using the specified delimiter.
     * @param str A string to split.
     * @param delim The delimiter characters to split upon (defaults to whitespace).
     * @return the tokens; an empty array if str is null.
     */
    public static final String[] split(String str, String delim) {

        if (str == null) { return new String[0]; }
        if (delim == null) { delim = " \t\f\r\n\u000B"; }
        Vector list = new Vector();
        StringTokenizer st = new StringTokenizer(str, delim);
        while (st.hasMoreTokens()) {
            list.addElement(st.nextToken());
        }
        String res[] = new String[list.size()];
        list.copyInto(res);
        return res;
    }

    /**
     * Pretty-prints a java identifier string.  This method distinguishes
     * acronymns from ordinary words.
     * @param str A java identifier string.
     * @return A pretty-printed java identifier string.
     */
    public static String splitWords(String str) {

        StringBuffer friendly = new StringBuffer(str.length() * 2);

        StringCharacterIterator iter = new StringCharacterIterator(str);
        String word = "";
        for (char c = iter.first(); c != StringCharacterIterator.DONE; c=iter.next()) {
            if (friendly.length() != 0 && Character.isUpperCase(c) && word.length() > 0 &&
                (!word.toUpperCase().equals(word) || isAbbreviation(word))) {
                if (friendly.charAt(friendly.length()-1) != ' ') { friendly.append(' '); }
                word = "";
            }
            friendly.append(c);
            word += c;
        }
        return friendly.toString();
    }

    /**
     * Determines if string <code>string</code> starts with the specified
     * <code>substring</code>, without regard to case.
     * @param string The <code>String</code> to test.
     * @param substring The substring to check for.
     * @return true, if string starts with substring; otherwise false.
     */
    public static boolean startsWithIgnoreCase(String string, String substring) {

        return (string.toLowerCase().startsWith(substring.toLowerCase()));
    }

    /**
     * Strips all occurrences of a character from the <code>str</code>.
     * @param str The <code>String</code> to strip.
     * @param cStrip The character to remove.
     */
    public static String strip(String str, char cStrip) {

        StringBuffer buffer = new StringBuffer(str.length());
        StringCharacterIterator iter = new StringCharacterIterator(str);
        for (char c = iter.first(); c != StringCharacterIterator.DONE; c = iter.next()) {
            if (c != cStrip) { buffer.append(c); }
        }
        return buffer.toString();
    }

    /**
     * Substitutes a pattern with a string in a buffer.
     * @param source The source string.
     * @param pattern The pattern to replace.
     * @param subStr The substitution string.
     */
    public static String substitute(String source, String pattern, String subStr) {

        StringBuffer head = new StringBuffer();
        String tail = source;
        int index = pattern.length() == 0 ? -1 : tail.indexOf(pattern);
        int patternLength = pattern.length();
        if (index >= 0) {
            while (index >= 0) {
                if (index == 0) {
                    head.append(subStr);
                } else {
                    head.append(tail.substring(0, index)).append(subStr);
                }
                tail = tail.substring(index + patternLength);
                index = tail.indexOf(pattern);
            }
            if (tail.length() > 0) {
                head.append(tail);
            }
            return head.toString();
        }
        return tail;
    }

    /**
     * Substitutes a pattern with a string in a buffer.
     * @param source The source string.
     * @param pattern The pattern to replace.
     * @param subStr The substitution string.
     * @param start The start index of the subsection.
     * @param end The end index of the subsection.
     */
    public static String substitute(String source, String pattern, String subStr, int start, int end) {

        if (start < 0 || end > source.length() || start >= end) {
            return (substitute(source, pattern, subStr));
        }
        String first = source.substring(0, start);
        String substring = source.substring(start, end);
        String last = source.substring(end, source.length());
        return first + substitute(substring, pattern, subStr) + last;
    }
}
