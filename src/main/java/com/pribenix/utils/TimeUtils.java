/*
 * Converts between time interval text and milliseconds. The static initializer reads unit words
 * from resource strings and builds a lookup table from lower-cased word to multiplier, plus
 * index-aligned arrays of multipliers and {singular, plural} display names in the order of the
 * assemble calls. parseInterval uses the lookup table, while toIntervalString walks the arrays
 * from largest unit to smallest.
 */
package com.pribenix.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class is used for performing miscellaneous commonly-used
 * time interval operations that are not part of the JDK.
 */
public class TimeUtils {

    private TimeUtils() {
        
    }
    
    private static final Hashtable units_to_millis;
    private static final long[] multipliers;
    private static final String[][] units;
    private static final String all_unit_strings;
    
    static {
        
        Hashtable unitMillis = new Hashtable();
        // Single-element holder arrays let assemble replace the grown array in place, since a
        // static method cannot reassign these locals.
        long[][] multiplierArr = new long[1][0];
        String[][][] unitArr = new String[1][0][];
        
        // Keep these calls in descending multiplier order, because toIntervalString takes the
        // largest unit first.
        assemble("TU_Unit_Year", "TU_Unit_Years", 31556930003l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Month", "TU_Unit_Months", 2629744167l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Week", "TU_Unit_Weeks", 604800000l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Day", "TU_Unit_Days", 86400000l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Hour", "TU_Unit_Hours", 3600000l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Minute", "TU_Unit_Minutes", 60000l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Second", "TU_Unit_Seconds", 1000l, unitMillis, multiplierArr, unitArr);
        assemble("TU_Unit_Milli", "TU_Unit_Millis", 1l, unitMillis, multiplierArr, unitArr);

        units_to_millis = unitMillis;
        multipliers = multiplierArr[0];
        units = unitArr[0];
        // The joined list of all accepted unit words goes into the unrecognised-unit error
        // message; its order follows Hashtable enumeration, not the order of the assemble calls.
        StringBuffer sb = new StringBuffer(unitMillis.size() * 10);
        Enumeration unitNames = unitMillis.keys();
        while (unitNames.hasMoreElements()) {
            sb.append(unitNames.nextElement()).append(", ");
        }
        if (sb.length() > 0) { sb.setLength(sb.length() - 2); }
        all_unit_strings = sb.toString();
    }

    /**
     * Every listed singular and plural word maps to the same multiplier, so a word repeated in a
     * later call overwrites the earlier entry. Each call appends exactly one multiplier and one
     * name pair, keeping both arrays at the same index.
     */
    private static final void assemble(String singular, String plural, long multiplier, Hashtable unitMillis, long[][] multiplierArr, String[][][] unitArr) {

        String[] singulars = StringUtils.split(UtilsLogFacility.getString(singular), ", \t");
        String[] plurals = StringUtils.split(UtilsLogFacility.getString(plural), ", \t");
        Long mul = new Long(multiplier);
        for (int idx = 0; idx < singulars.length; idx++) {
            unitMillis.put(singulars[idx].toLowerCase(), mul);
        }
        for (int idx = 0; idx < plurals.length; idx++) {
            unitMillis.put(plurals[idx].toLowerCase(), mul);
        }
        multiplierArr[0] = ArrayUtils.expand(multiplierArr[0], multiplierArr[0].length+1);
        multiplierArr[0][multiplierArr[0].length-1] = multiplier;
        // Only the first singular and first plural word of each resource are used for output.
        unitArr[0] = (String[][]) ArrayUtils.increment(unitArr[0], new String[] {singulars[0], plurals[0]});
    }

    /**
     * Parses a life span that may be represented in seconds or in the form of
     * "3 days 22 hours".
     * @param str A string representation of a life span.
     * @return the life span in milliseconds.
     */
    public static final long parseInterval(String str) {

        str = str.trim();
        try {
            // A bare integer is read as seconds, so "90" gives 90000.
            return (Long.parseLong(str) * 1000l);
        } catch (NumberFormatException nfe) {
            // The failed plain parse is logged at level 7 before the text is read as quantity-unit
            // pairs.
            StaticLog.write(UtilsLogFacility.getFacility(), 7, nfe);
            long res = 0;
            StringTokenizer st = new StringTokenizer(str);
            while (st.hasMoreTokens()) {
                // A non-numeric quantity lets Double.valueOf's NumberFormatException propagate.
                // Blank input produces no tokens and returns 0.
                double quant = Double.valueOf(st.nextToken()).doubleValue();
                if (!st.hasMoreTokens()) { throw new IllegalArgumentException(UtilsLogFacility.getString("TU_MissingToken", new Object[] { str })); }
                String unit = st.nextToken().toLowerCase();
                Long multip = (Long) units_to_millis.get(unit);
                if (multip == null) { throw new IllegalArgumentException(UtilsLogFacility.getString("TU_UnrecogUnit", new Object[] { str, unit, all_unit_strings })); }
                // The fraction is truncated per pair, so "2 u" with a multiplier of 3600000 adds
                // 7200000.
                res += (long) (quant * multip.longValue());
            }
            return res;
        }
    }

    /**
     * Returns a span of time in the form of "3 days 22 hours", or "0" if the
     * span is not positive.
     * @param millis The time span in milliseconds.
     * @return a string representation of the time span.
     */
    public static final String toIntervalString(long millis) {

        StringBuffer sb = new StringBuffer(100);
        // Greedy division: 90061000 gives 0 of each unit larger than a day, then 1 day, 1 hour, 1
        // minute and 1 second, each with its singular name.
        for (int idx = 0; idx < multipliers.length && millis > 0; idx++) {
            long quant = millis / multipliers[idx];
            millis -= quant * multipliers[idx];
            if (quant == 1) {
                sb.append(quant).append(' ').append(units[idx][0]).append(' ');
            } else if (quant > 1) {
                sb.append(quant).append(' ').append(units[idx][1]).append(' ');
            }
        }
        // This drops the trailing space. The buffer stays empty only when millis was not positive,
        // because the last multiplier is 1.
        if (sb.length() > 0) { sb.setLength(sb.length() - 1); }
        else { sb.append("0"); }
        return sb.toString();
    }
}
