/*
 * Maps character set names to MIB enum values and back, through two static tables filled once when
 * the class loads. Java2MIB accepts several spellings of one set, such as "ISO_8859-1",
 * "ISO8859_1" and "8859_1". MIB2Java holds one name per value. Turning a name into a value and
 * back can therefore return a different spelling than the one given. Both lookups throw
 * UnsupportedEncodingException for anything not in their table.
 */
package com.pribenix.utils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 *  Encapsulates known character sets and maps their Java
 *  converter names to and from their MIB enum values.
 *
 */
public class CharacterSets {
	/**
	 * No instances are needed, since every member is static.
	 */
	private CharacterSets() {}

	/**
	 * These constants are the names that MIB2Java returns and the main keys of Java2MIB.
	 */
	public static final String UTF_8 = "UTF8";
	public static final String ASCII = "ASCII";
	public static final String ISO_8859_1 = "ISO_8859-1";
	public static final String ISO_8859_2 = "ISO_8859-2";
	public static final String ISO_8859_3 = "ISO_8859-3";
	public static final String ISO_8859_4 = "ISO_8859-4";
	public static final String ISO_8859_5 = "ISO_8859-5";
	public static final String ISO_8859_6 = "ISO_8859-6";
	public static final String ISO_8859_7 = "ISO_8859-7";
	public static final String ISO_8859_8 = "ISO_8859-8";
	public static final String ISO_8859_9 = "ISO_8859-9";
	public static final String ISO_2022_CN = "ISO2022CN";
	public static final String ISO_2022_JP = "JIS";
	public static final String ISO_2022_KR = "ISO2022KR";
	public static final String JIS_0201 = "JIS0201";
	public static final String SJIS = "SJIS";
	public static final String EUC_JP = "EUC_JP";
	public static final String EUC_KR = "EUC_KR";
	public static final String JIS_0208 = "JIS0208";
	public static final String JIS_0212 = "JIS0212";
	public static final String BIG_5 = "Big5";
	public static final String KOI_8_R = "KOI8_R";
	public static final String TIS_620 = "TIS620";

	/**
	 * Values are kept as decimal strings, and getMIBValue parses them. A lookup matches only the
	 * exact spelling of a key, so "utf8" is not found, while "UTF8" gives 106.
	 */
	private static Hashtable Java2MIB = new Hashtable();
	static {
		Java2MIB.put(ASCII, "3");
		Java2MIB.put(ISO_8859_1, "4");
		Java2MIB.put(ISO_8859_2, "5");
		Java2MIB.put(ISO_8859_3, "6");
		Java2MIB.put(ISO_8859_4, "7");
		Java2MIB.put(ISO_8859_5, "8");
		Java2MIB.put(ISO_8859_6, "9");
		Java2MIB.put(ISO_8859_7, "10");
		Java2MIB.put(ISO_8859_8, "11");
		Java2MIB.put(ISO_8859_9, "12");
		// These alias spellings share values with the constants above, so they can be looked up by
		// name. MIB2Java never returns them.
		Java2MIB.put("ISO8859_1", "4");
		Java2MIB.put("ISO8859_2", "5");
		Java2MIB.put("ISO8859_3", "6");
		Java2MIB.put("ISO8859_4", "7");
		Java2MIB.put("ISO8859_5", "8");
		Java2MIB.put("ISO8859_6", "9");
		Java2MIB.put("ISO8859_7", "10");
		Java2MIB.put("ISO8859_8", "11");
		Java2MIB.put("ISO8859_9", "12");
		Java2MIB.put("8859_1", "4");
		Java2MIB.put("8859_2", "5");
		Java2MIB.put("8859_3", "6");
		Java2MIB.put("8859_4", "7");
		Java2MIB.put("8859_5", "8");
		Java2MIB.put("8859_6", "9");
		Java2MIB.put("8859_7", "10");
		Java2MIB.put("8859_8", "11");
		Java2MIB.put("8859_9", "12");
		Java2MIB.put(JIS_0201, "15");
		Java2MIB.put(SJIS, "16");
		Java2MIB.put(EUC_JP, "18");
		Java2MIB.put(ISO_2022_KR, "37");
		Java2MIB.put(EUC_KR, "38");
		// "ISO2022JP" and ISO_2022_JP ("JIS") both map to 39, but MIB2Java maps 39 back to "JIS"
		// only.
		Java2MIB.put("ISO2022JP", "39");
		Java2MIB.put(ISO_2022_JP, "39");
		Java2MIB.put(JIS_0208, "63");
		Java2MIB.put(JIS_0212, "98");
		Java2MIB.put(ISO_2022_CN, "104");
		Java2MIB.put(UTF_8, "106");
		Java2MIB.put(BIG_5, "2026");
		Java2MIB.put(KOI_8_R, "2084");
		Java2MIB.put(TIS_620, "2259");
	}
	/**
	 * Each value appears once here, so the reverse lookup always gives the constant's spelling.
	 * For example, getMIBValue("8859_2") gives 5, and getJavaConverterName(5) gives "ISO_8859-2".
	 */
	private static Hashtable MIB2Java = new Hashtable();
	static {
		MIB2Java.put("3", ASCII);
		MIB2Java.put("4", ISO_8859_1);
		MIB2Java.put("5", ISO_8859_2);
		MIB2Java.put("6", ISO_8859_3);
		MIB2Java.put("7", ISO_8859_4);
		MIB2Java.put("8", ISO_8859_5);
		MIB2Java.put("9", ISO_8859_6);
		MIB2Java.put("10", ISO_8859_7);
		MIB2Java.put("11", ISO_8859_8);
		MIB2Java.put("12", ISO_8859_9);
		MIB2Java.put("15", JIS_0201);
		MIB2Java.put("16", SJIS);
		MIB2Java.put("18", EUC_JP);
		MIB2Java.put("37", ISO_2022_KR);
		MIB2Java.put("38", EUC_KR);
		MIB2Java.put("39", ISO_2022_JP);
		MIB2Java.put("63", JIS_0208);
		MIB2Java.put("98", JIS_0212);
		MIB2Java.put("104", ISO_2022_CN);
		MIB2Java.put("106", UTF_8);
		MIB2Java.put("2026", BIG_5);
		MIB2Java.put("2084", KOI_8_R);
		MIB2Java.put("2259", TIS_620);
	}

	/**
	 *  Gets the Java name for the character set identified by
	 *  <code>enumMIB</code>.
	 */
	public static final String getJavaConverterName(int enumMIB) throws UnsupportedEncodingException {
		// The int is turned into its decimal string to match the keys, so 106 finds "UTF8". A
		// value not in the table, such as 0 or a negative number, throws
		// UnsupportedEncodingException with a localized message.
		if(MIB2Java.containsKey(String.valueOf(enumMIB)))
			return (String)MIB2Java.get(String.valueOf(enumMIB));
		else
			throw new UnsupportedEncodingException(
					UtilsLogFacility.getString(
					"Utils_UnsupportedMIB", new Object[] {String.valueOf(enumMIB)}));
	}

	/**
	 *  Gets the MIB value for the character set identified by
	 *  <code>charSet</code>.
	 */
	public static final int getMIBValue(String charSet) throws UnsupportedEncodingException {
		// Hashtable rejects a null key, so a null charSet throws NullPointerException here rather
		// than UnsupportedEncodingException.
		if(Java2MIB.containsKey(charSet))
			return Integer.parseInt((String)Java2MIB.get(charSet));
		else
			throw new UnsupportedEncodingException(
					UtilsLogFacility.getString(
					"Utils_UnsupportedCharacterSet", new Object[] {charSet}));
	}
}
