package com.pribenix.utils;

import java.util.StringTokenizer;

/**
 * Used to perform static access to sending a log message.  If you wish to
 * change the Log implementation, use StaticLog.setLog().
 * <p>
 * StaticLog initializes the levels from the System property
 * <code>pribenix.loglevel</code>, which follows the pattern
 * <code>(<i>subsystem</i>:)?(<i>min</i>-)?<i>max</i>(,(<i>subsystem</i>:)?(<i>min</i>-)?<i>max</i>)*</code>.
 * <br><br>
 * A subsystem is specified by a facility name followed by a colon; without
 * it, the level applies to the top-level facility.
 * <br><br>
 * A minimum level is specified by a number followed by a hyphen before the
 * maximum level ("core:5-7"); without it, the minimum level is 0.
 * <br><br>
 * If the property is not set, the top-level facility level is set to 2.
 */
public class StaticLog {

    /**
     * Replaced by setLog; every static method here delegates to whichever LogInterface is current
     * at the time of the call.
     */
    private static LogInterface log = new Log();
    /**
     * Fully specified pribenix.loglevel property.
     */
    public static final String PRIBENIX_LOGLEVEL = "pribenix.loglevel";

    static { setCustomProperties(); }

    private StaticLog() { }

    /**
     * Closes the log.
     */
    public static void close() {

        log.close();
    }

    /**
     * Flushes the log.
     */
    public static void flush() {

        log.flush();
    }

    /**
     * Returns the log level of the top-level facility.
     * @return the log level of the top-level facility.
     */
    public static int getLevel() {

        return getLevel(null);
    }

    /**
     * Returns the log level of a facility.
     * @param string The facility name.
     * @return the log level of a facility.
     */
    public static int getLevel(String string) {

        // Only element 1 of the array from the Log is returned; any other elements are dropped.
        return log.getLevel(string)[1];
    }

    /**
     * Gets the current log format.  Note that the Log implementation may ignore
     * the set format value.
     * @return the log format.
     */
    public static String getLogFormat( ) {

        return log.getLogFormat();
    }

    /**
     * Sets the log level using a custom property.  Note that the user may
     * incorrect assign a level to a facility, resulting in no log output.
     */
    public static void setCustomProperties() {

        try {
            String value = SystemAccess.getSystemAccess().getProperty(PRIBENIX_LOGLEVEL);
            // With no property set, the top-level facility gets level 2 and nothing else is
            // parsed.
            if (value == null) { setLevel(null, 2); return; }
            // Entries are comma separated; StringTokenizer skips empty entries, so "3,,core:5"
            // yields two tokens.
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int index = token.indexOf(':');
                // No colon means a null facility, which is the top-level facility.
                String facility = index < 0 ? null : token.substring(0, index).trim();
                // When there is no colon, index is -1, so this takes the whole token. For
                // "core:5-7" the facility is "core", min 5, max 7; for "3" it is the top level,
                // min 0, max 3.
                String levels = token.substring(index+1);
                index = levels.indexOf('-');
                // A bad number only skips this token. Tokens parsed before it stay applied, and
                // later ones are still parsed.
                try {
                    int min = index < 0 ? 0 : Integer.parseInt(levels.substring(0, index).trim());
                    int max = Integer.parseInt(levels.substring(index+1).trim());
                    log.setLevel(facility, min, max);
                }
                catch (NumberFormatException nfe) {
                    System.err.println(UtilsLogFacility.getString("SL_InvalidLogLevel", new Object[] { value, token, nfe }));
                }
            }
        } catch (SecurityException se) {
            // The property may not be readable; keep the current levels.
        }
    }

    /**
     * Sets the top-level facility log level.
     * @param level The new level.
     */
    public static void setLevel(int level) {

        setLevel(null, level);
    }

    /**
     * Sets the log level for a facility.
     * @param facility The facility name.
     * @param level The level of the facility name.
     */
    public static void setLevel(String facility, int level) {

        log.setLevel(facility, 0, level);
    }

    /**
     * Sets the log implementation.
     * @param newLog The new log implementation.
     */
    public static void setLog(LogInterface newLog) {

        // Read from the old log before replacing it. Only the top-level level carries over, and
        // its minimum is reset to 0. Facility levels set on the old log are lost.
        int facilitiesLevel = getLevel(null);
        log = newLog;
        setLevel(null, facilitiesLevel);
    }

    /**
     * Sets the log format this log should use.  Note that the Log
     * implementation may ignore the set format value.
     * @param string The format in which to log messages.
     */
    public static void setLogFormat(String string) {

        log.setLogFormat(string);
    }

    /**
     * Writes a message to the log.
     * @param facility The log facility that owns this message.
     * @param level The level of the resource string.
     * @param string The message to log.
     */
    public static void write(LogFacility facility, int level, String string) {

        // The string is a key resolved through the facility, so the facility must not be null.
        log.write(facility, level, facility.getString(string));
    }

    /**
     * Writes a message to the log.
     * @param facility The log facility that owns this message.
     * @param level The level of the resource string.
     * @param string The message to log.
     * @param params The parameters to use in the message.
     */
    public static void write(LogFacility facility, int level, String string, Object[] params) {

        log.write(facility, level, facility.getString(string, params));
    }

    /**
     * Writes a message to the log.
     * @param facility The log facility that owns this message.
     * @param level The level of the resource string.
     * @param throwable The throwable to dump to the log.
     */
    public static void write(LogFacility facility, int level, Throwable throwable) {

        log.write(facility, level, throwable);
    }
}
