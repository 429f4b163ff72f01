package com.pribenix.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class can be extended to provide a security exception-free means of
 * system access.
 */
public class SystemAccess {

    /**
     * Used by every thread that has no entry of its own in threadSystems.
     */
    private static SystemAccess defaultSystem = new SystemAccess();
    /**
     * Keyed by the Thread object itself, so an access set by one thread is not seen by threads it
     * starts.
     */
    private static Hashtable threadSystems = new Hashtable();

    /**
     * Opens a file for reading.
     * @param file a file path.
     * @return an <code>InputStream</code> for reading bytes from the file.
     * @exception IOException Thrown on I/O errors.
     */
    public InputStream fileInputStream(String file) throws IOException {

        // The file methods are instance methods so a subclass can route file access its own way;
        // loadProperties goes through fileInputStream for the same reason.
        return new FileInputStream(file);
    }

    /**
     * Opens a file for writing.
     * @param file a file path.
     * @return an <code>OutputStream</code> for writing bytes to the file.
     * @exception IOException Thrown on I/O errors.
     */
    public OutputStream fileOutputStream(String file) throws IOException {

        return new FileOutputStream(file);
    }

    /**
     * Opens a file for reading.
     * @param file a file path.
     * @return a <code>Reader</code> for reading characters from the file.
     * @exception IOException Thrown on I/O errors.
     */
    public Reader fileReader(String file) throws IOException {

        return new FileReader(file);
    }

    /**
     * Opens a file for writing.
     * @param file a file path.
     * @return a <code>Writer</code> for writing characters to the file.
     * @exception IOException Thrown on I/O errors.
     */
    public Writer fileWriter(String file) throws IOException {

        return new FileWriter(file);
    }

    /**
     * Gets the system property indicated by the <code>key</code> argument. The
     * boolean returned represents the value of this property.
     * @param key the system property key.
     * @return the <code>boolean</code> value of the property.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public boolean getBoolean(String key) {

        // Boolean.getBoolean is true only when the property equals "true", ignoring case; it is
        // false when missing.
        return Boolean.getBoolean(key);
    }

    /**
     * Determines the integer value of the system property with the specified
     * name.  The string value of the system property is interpreted
     * as an integer and an <code>Integer</code> object representing this value
     * is returned.  Details of possible numeric formats are defined by
     * the <code>Integer.decode</code> method.
     * @param key the property name.
     * @return The <code>Integer</code> value of the property.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public Integer getInteger(String key) {

        // Integer.getInteger returns null when the property is missing or not parseable by
        // Integer.decode.
        return Integer.getInteger(key);
    }

    /**
     * Determines the integer value of the system property with the specified
     * name.  The first argument is treated as the name of a system property.
     * System properties are accessed as if by a call to the
     * <code>getProperty</code> method of the <code>System</code> class. The
     * string value of this property is then interpreted as an integer.  The
     * <code>Integer</code> value represented by this string is then returned.
     * Details of possible numeric formats are defined by
     * the <code>Integer.decode</code> method.
     * @param key          a property name.
     * @param defaultValue the value to be used as the default.
     * @return the <code>Integer</code> value of the property.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public Integer getInteger(String key, int defaultValue) {

        // The default is used when the property is missing or malformed.
        return Integer.getInteger(key, defaultValue);
    }

    /**
     * Returns the <code>Long</code> value represented by the system property
     * with the specified name.  The first system property is interpreted as a
     * signed decimal <code>Long</code> value as defined by
     * <code>Long.decode</code>.
     * @param key a property name.
     * @return the <code>Long</code> value of the property.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public Long getLong(String key) {

        // Long.getLong returns null when the property is missing or malformed.
        return Long.getLong(key);
    }

    /**
     * Returns the <code>Long</code> value represented by the system property
     * with the specified name.  The first system property is interpreted as a
     * signed decimal <code>Long</code> value as defined by
     * <code>Long.decode</code>.
     * @param key a property name.
     * @param defaultValue the value to be used as the default.
     * @return the <code>Long</code> value of the property.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public Long getLong(String key, long defaultValue) {

        return Long.getLong(key, defaultValue);
    }

    /**
     * Gets the system properties.
     * @return the system properties.
     */
    public Properties getProperties() {

        return System.getProperties();
    }

    /**
     * Gets the system property indicated by the specified <code>key</code>.
     * @param key The key of the desired property.
     * @return The property corresponding to the key.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public String getProperty(String key) {

        // Returns null when the property is unset; StaticLog relies on that to choose its default
        // level.
        return System.getProperty(key);
    }

    /**
     * Gets the system property indicated by the specified <code>key</code>.
     * @param key          a key for the system property.
     * @param defaultValue the value to be used as the default.
     * @return the system property.
     * @exception SecurityException Thrown if the property exists but the caller
     * cannot read the property.
     */
    public String getProperty(String key, String defaultValue) {

        return System.getProperty(key, defaultValue);
    }

    /**
     * Get the system access to be used for the current context.
     * @return The system access to be used for the current context.
     */
    public static SystemAccess getSystemAccess() {

        // Per-thread access takes precedence; otherwise the default at the time of the call is
        // used.
        SystemAccess sys = (SystemAccess) threadSystems.get(Thread.currentThread());
        if (sys == null) { return defaultSystem; }
        return sys;
    }

    /**
     * Loads the native system library.
     * @param libName a system library name.
     * @exception UnsatisfiedLinkError If the file does not exist.
     * @exception SecurityException Thrown if the program does not have access
     * to the specified library.
     */
    public void loadLibrary(String libName) {

        System.loadLibrary(libName);
    }

    /**
     * Loads properties file.
     * @param filename The name of the properties file.
     * @return the properties file.
     * @exception IOException Thrown on I/O error.
     */
    public Properties loadProperties(String filename) throws IOException {

        Properties props = new Properties();
        // Opened through fileInputStream so an overriding subclass also controls how properties
        // files are read.
        InputStream in = fileInputStream(filename);
        try {
            props.load(in);
        }
        finally {
            // Closes the stream even when load throws.
            in.close();
        }
        return props;
    }

    /**
     * Sets the default system access dependent on the browsers properties.
     */
    public static void setDefaultBrowserSystemAccess() {

        // Outside an applet, or in an applet that is neither Netscape nor Microsoft, the default
        // stays unchanged.
        if (ApplicationContext.isApplet()) {
            try {
                if (ApplicationContext.isNetscape()) {
                    defaultSystem = (SystemAccess) Creator.create("com.pribenix.utils.NetscapeSystemAccess", null);
                }
                else if (ApplicationContext.isMicrosoft()) {
                    defaultSystem = (SystemAccess) Creator.create("com.pribenix.utils.MicrosoftSystemAccess", null);
                }
            }
            catch (CreatorException ce) {
                // The failure is logged with its stack, then rethrown unchecked, carrying only the
                // message text.
                StaticLog.write(UtilsLogFacility.getFacility(), 2, ce);
                throw new RuntimeException(ce.toString());
            }
        }
    }

    /**
     * Sets the system access to be used for the <i>default</i> system access.
     * This value is used by every thread that has no system access of its own.
     * @param defaultSystemAccess The default system access.
     */
    public static void setDefaultSystemAccess(SystemAccess defaultSystemAccess) {

        // Takes effect on the next getSystemAccess call from any thread that has no entry of its
        // own.
        defaultSystem = defaultSystemAccess;
    }

    /**
     * Sets the system access to be used for the current context.
     * @param newSystemAccess A new thread-specific system access.
     */
    public static void setSystemAccess(SystemAccess newSystemAccess) {

        // Hashtable rejects null values, so passing null throws NullPointerException rather than
        // clearing the entry.
        threadSystems.put(Thread.currentThread(), newSystemAccess);
    }
}
