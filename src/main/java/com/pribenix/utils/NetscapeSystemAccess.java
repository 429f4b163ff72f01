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
import java.util.Properties;

import netscape.security.PrivilegeManager;

/** Provides system resources and utilities in a system independent way.
 * <br>Sample Usage:<br>
 * <code>
 * SystemAccess sa = SystemAccess.getInstance();<br>
 * String lineSeparator = System.getProperty("line.separator");<br>
 * String pathSeparator = System.getProperty("path.separator");<br>
 * String fileSeparator = System.getProperty("file.separator");<br>
 * sa.loadLibrary("scmutil");
 * </code>
 * @see com.pribenix.utils.SystemAccess
 */
public class NetscapeSystemAccess extends SystemAccess
{
	/**
	 * These strings are target names handed to the browser's PrivilegeManager, so they must match
	 * the names it knows exactly.
	 */
	public static final String THREE_O_ACCESS = "30Capabilities";
    public static final String FILE_ACCESS = "UniversalFileAccess";
	public static final String LINK_ACCESS = "UniversalLinkAccess";
	public static final String PROP_READ_ACCESS = "UniversalPropertyRead";
	public static final String PROP_WRITE_ACCESS = "UniversalPropertyWrite";
	public static final String CONNECT_ACCESS = "UniversalConnect";
    public static final String CLIPBOARD_ACCESS =
	                                            "UniversalSystemClipboardAccess";
    public static final String FILE_READ_ACCESS = "UniversalFileRead";
    public static final String FILE_WRITE_ACCESS = "UniversalFileWrite";

	/** Creates an instance and enables all required Netscape privileges. */
	public NetscapeSystemAccess()
	{
		// Netscape privileges enabled here last only while the enabling method runs, which is why
		// each accessor below enables its target again right before its guarded call.
		PrivilegeManager.enablePrivilege(THREE_O_ACCESS);
		PrivilegeManager.enablePrivilege(LINK_ACCESS);
		PrivilegeManager.enablePrivilege(FILE_ACCESS);
		PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
		PrivilegeManager.enablePrivilege(PROP_WRITE_ACCESS);
		PrivilegeManager.enablePrivilege(CONNECT_ACCESS);
		PrivilegeManager.enablePrivilege(CLIPBOARD_ACCESS);
        PrivilegeManager.enablePrivilege(FILE_READ_ACCESS);
        PrivilegeManager.enablePrivilege(FILE_WRITE_ACCESS);
	}

    /** Opens the specified file for reading and returns it a stream.
     * @param file The filename.
     * @return  An input stream for the file.
     */
    public InputStream fileInputStream(String file) throws IOException
    {
        // The enable must stay in this same method, just before the file is opened, so that the
        // privilege covers this call.
        PrivilegeManager.enablePrivilege(FILE_READ_ACCESS);
        // A missing or unreadable file raises FileNotFoundException, which the declared
        // IOException covers.
        return(new FileInputStream(file));
    }

    /** Opens the specified file for writing and returns a stream.
     * @param file The filename.
     * @return  An output stream for the file.
     */
    public OutputStream fileOutputStream(String file) throws IOException
    {
        PrivilegeManager.enablePrivilege(FILE_WRITE_ACCESS);
        return(new FileOutputStream(file));
    }

    /** Opens the specified file for reading and returns a reader.
     * @param file The filename.
     * @return  A reader for the file.
     */
    public Reader fileReader(String file) throws IOException
    {
        PrivilegeManager.enablePrivilege(FILE_READ_ACCESS);
        return(new FileReader(file));
    }

    /** Opens the specified file for writing and returns a writer.
     * @param file The filename.
     * @return  A writer for the file.
     */
    public Writer fileWriter(String file) throws IOException
    {
        PrivilegeManager.enablePrivilege(FILE_WRITE_ACCESS);
        return(new FileWriter(file));
    }

    /** Determines whether or not the property specified by <code>
     * property</code> is set to "true".
     * @param property The system property.
     *
     * @return <code>true</code>: The property is set to "true" (ignoring case).
     */
    public boolean getBoolean(String property)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        // Boolean.getBoolean looks up the system property by this name and is false when it is
        // unset or is any text other than "true" in any case.
        return(Boolean.getBoolean(property));
    }

    /** Gets the integer value of the system property indicated by <code>
     * property</code>.
     * @param property The system property.
     * @return The system property value.
     */
    public Integer getInteger(String property)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        // Integer.getInteger returns null when the property is unset or is not a valid integer.
        return(Integer.getInteger(property));
    }

    /** Gets the Integer value of the system property indicated by <code>
     * property</code>. If the property does not have a valid
     * integer value, the default value is returned.
     * @param property The system property.
     * @param defaultVal The default value.
     * @return The system property value.
     */
    public Integer getInteger(String property, int defaultVal)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        // When the property is unset or not a valid integer, defaultVal comes back boxed.
        return(Integer.getInteger(property, defaultVal));
    }

    /** Gets the long value of the system property indicated by <code>
     * property</code>.
     * @param property The system property.
     * @return The system property value.
     */
    public Long getLong(String property)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        // Long.getLong returns null when the property is unset or is not a valid long.
        return(Long.getLong(property));
    }

    /** Gets the Long value of the system property indicated by <code>
     * property</code>. If the property does not have a valid
     * long value, the default value is returned.
     * @param property The system property.
     * @param defaultVal The default value.
     * @return The system property value.
     */
    public Long getLong(String property, long defaultVal)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return(Long.getLong(property, defaultVal));
    }

    /** Gets the system properties.
     * @return The system properties.
     */
    public Properties getProperties()
    {
        // The whole properties object is requested with the write target rather than the read one,
        // since the object System.getProperties returns can be changed through it.
        PrivilegeManager.enablePrivilege(PROP_WRITE_ACCESS);
        return(System.getProperties());
    }

    /** Returns the string value of an installed property.
     * @param property The system property.
     *
     * @return The string value  of the system property or null.
     */
    public String getProperty(String property)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        // Returns null when the property is unset.
        return(System.getProperty(property));
    }

    /** Returns the string value of an installed property.
     * @param property The system property.
     *
     * @return The string value of the system property or <code>
     * defaultValue</code> if the property does not exist.
     */
    public String getProperty(String property, String defaultValue)
    {
        PrivilegeManager.enablePrivilege(PROP_READ_ACCESS);
        return(System.getProperty(property, defaultValue));
    }

    /** Loads the specified library.
     * @param libName The name of the library.
     */
    public void loadLibrary(String libName)
    {
		// Linking a native library needs the link target; System.loadLibrary maps the bare name to
		// the platform's file name, such as "scmutil" to scmutil.dll or libscmutil.so.
		PrivilegeManager.enablePrivilege(LINK_ACCESS);
        System.loadLibrary(libName);
    }
}
