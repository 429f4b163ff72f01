package com.pribenix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Properties;

/** A <code>Parameters</code> object holds a list of keys (always strings) and their associated values. The values can
 *  be strings or any serializable object including arrays of primitive data types. Besides the methods defined
 *  generically int he Properties class to query for strings, there are method to 'get' an integer, a textual boolean,
 *  and several other primitive types. <br>
 *  Objects are converted to strings by flattening them into a byte string using the
 *  {@link java.io.ObjectOutputStream ObjectOutputStream} class and then
 *  converting the resulting byte string to a base64 encoded string.
 *  When retrieving an object, the process is reversed.
 * @see com.pribenix.utils.Base64
 * @see java.io.ObjectOutputStream
 */
public class Parameters extends Properties
{
	/** Version number for minor modifications. */
	private static final long serialVersionUID = 1L;

	/** Construct an empty parameter list. */
	public Parameters()
	{
	}

	/** Load a parameter list from a file. Each line of the list
	 *  contains one parameter of the form:
	 *  <br>
	 *  <code>key = value</code>
	 *  <br>
	 *  The value of the parameter is always a string.
	 *  @param file Name of the file containing a list of parameters.
	 *  @throws IOException if an error occurs reading the file.
	 */
	public Parameters(String file) throws IOException
	{
		// The file name is logged before the file is opened, so a failed open still leaves the
		// name in the log.
		StaticLog.write(UtilsLogFacility.getFacility(), 5, "Utils_Params", new Object[] { file });
		FileInputStream fis = new FileInputStream(new File(file));
		// Properties.load reads ISO 8859-1 text in key = value form, so every value loaded here is
		// a string.
		load(fis);
		fis.close();
	}

    /** Fill the parameter list with a list of properties.
      * @param properties Properties list to use as default values and fill the new parameter list
	  * with:
     */
    public Parameters(Properties properties)
    {
		// The given list becomes the defaults and is not copied in. getProperty falls back to it,
		// but put, keys and size see only this table's own entries.
		super(properties);
    }

	/** Return the boolean value represented by the given key, assumed to be 'true' if the string equals, ignoring
	 *  case 'true', and 'false' otherwise. 
	 * @param key Key to retrieve a value for. It should contain a boolean value.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return Boolean interpretation of the string value.
	 */
	public boolean getBooleanProperty(String key)
	{
		// getProperty also consults the defaults and returns null only when neither table holds
		// the key.
		String value = getProperty(key);
		if (value != null)
			return "true".equalsIgnoreCase(value.trim());
		// A missing key is reported as a NullPointerException whose localized message names the
		// key.
		throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
	}

	/** Return the boolean value represented by the given key assumed to be 'true' if the string equals, ignoring case
	 *  'true', and 'false' otherwise. If there is no value associated with the key, the given default value is returned.
	 * @param key Key to get the value for.
	 * @param defaultValue Default value to return if the key has no associated value.
	 * @return The value interpreted as a boolean.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		String value = getProperty(key);
		if (value != null)
			return "true".equalsIgnoreCase(value.trim());
		return defaultValue;
	}

	/** Return the value interpreted as a double precision floating point number.
	 * @param key Key to retrieve a value for. It should contain a number.
	 * @throws NumberFormatException if the value does not represent a valid floating point number.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return Value of the string representation as a double.
	 */
	public double getDoubleProperty(String key)
	{
		String value = getProperty(key);
		if (value != null)
			try
			{
				// Surrounding whitespace is trimmed first. Double.valueOf also accepts forms such
				// as "1e3", "NaN" and "Infinity".
				return Double.valueOf(value.trim()).doubleValue();
			}
			catch (NumberFormatException nfe)
			{
				// The exception is rethrown with a message naming the key, so the offending text
				// itself is not reported.
				throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty",
																			new Object[] { key }));
			}
		throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
	}

	/** Return the value interpreted as a double precision floating point number. If there is no valid value
	 *  associated with the key, the default value passed in is returned instead.
	 * @param key Key to retrieve value for.
	 * @param defaultValue Default value to return when there is no associated value.
	 * @return Value interpreted as a double precision floating point number.
	 */
	public double getDoubleProperty(String key, double defaultValue)
	{
		String value = getProperty(key);
		try
		{
			// A missing value and an unparseable one both yield defaultValue, so a caller cannot
			// tell the two apart.
			return (value != null) ? Double.valueOf(value.trim()).doubleValue() : defaultValue;
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}

	/** Return the value interpreted as a floating point number.
	 * @param key Key to retrieve a value for. It should contain a number.
	 * @throws NumberFormatException if the value does not represent a valid floating point number.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return Value of the string representation as a float.
	 */
	public float getFloatProperty(String key)
	{
		String value = getProperty(key);
		if (value != null)
			try
			{
				// Text outside float range does not fail: "1e40" parses to Infinity.
				return Float.valueOf(value.trim()).floatValue();
			}
			catch (NumberFormatException nfe)
			{
				throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty",
																			new Object[] { key }));
			}
		throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
	}

	/** Return the value interpreted as a floating point number. If there is no valid value associated
	 *  with the key, the default value passed in is returned instead.
	 * @param key Key to retrieve value for.
	 * @param defaultValue Default value to return when there is no associated value.
	 * @return Value interpreted as a floating point number.
	 */
	public float getFloatProperty(String key, float defaultValue)
	{
		String value = getProperty(key);
		try
		{
			return (value != null) ? Float.valueOf(value.trim()).floatValue() : defaultValue;
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}

	/** Return the value interpreted as an integer.
	 * @param key Key to retrieve a value for. It should contain an integer.
	 * @throws NumberFormatException if the value does not represent a valid integer.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return Value of the string representation as an integer.
	 */
	public int getIntProperty(String key)
	{
		String value = getProperty(key);
		if (value != null)
			try
			{
				// Only optional-signed decimal digits are accepted. "0x10", "1.0" and "2147483648"
				// all throw here.
				return Integer.parseInt(value.trim());
			}
			catch (NumberFormatException nfe)
			{
				throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty",
																			new Object[] { key }));
			}
		throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
	}

	/** Return the value interpreted as an integer. If there is no valid value associated
	 *  with the key, the default value passed in is returned instead.
	 * @param key Key to retrieve value for.
	 * @param defaultValue Default value to return when there is no associated value.
	 * @return Value interpreted as a integer.
	 */
	public int getIntProperty(String key, int defaultValue)
	{
		String value = getProperty(key);
		try
		{
			// Both a missing value and an unparseable one fall back to defaultValue.
			return (value != null) ? Integer.parseInt(value.trim()) : defaultValue;
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}

	/** Return the value interpreted as a long integer.
	 * @param key Key to retrieve a value for. It should contain an integer.
	 * @throws NumberFormatException if the value does not represent a valid integer.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return Value of the string representation as a long integer.
	 */
	public long getLongProperty(String key)
	{
		String value = getProperty(key);
		if (value != null)
			try
			{
				// A suffix is not accepted: "10L" throws.
				return Long.parseLong(value.trim());
			}
			catch (NumberFormatException nfe)
			{
				throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty",
																			new Object[] { key }));
			}
		throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
	}

	/** Return the value interpreted as a long integer. If there is no valid value associated
	 *  with the key, the default value passed in is returned instead.
	 * @param key Key to retrieve value for.
	 * @param defaultValue Default value to return when there is no associated value.
	 * @return Value interpreted as a long integer.
	 */
	public long getLongProperty(String key, long defaultValue)
	{
		String value = getProperty(key);
		try
		{
			return (value != null) ? Long.parseLong(value.trim()) : defaultValue;
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}

	/** Return the value interpreted as a serialized object of whatever type.
	 * @param key Key to retrieve vlaue for. The string should be a legal encoded object.
	 * @throws ClassNotFoundException if the class can't be loaded for the object to be restored.
	 * @throws ObjectStreamException if there is a problem restoring the object, such as the inability to read the stream.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return Object that was stored away while being serialized.
	 */
	public Object getObjectProperty(String key) throws ClassNotFoundException, ObjectStreamException
	{
		String value = getProperty(key);
		if (value == null)
			throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
		// This reverses setObjectProperty. The Base64 text is decoded to bytes, and
		// ArrayUtils.deserialize rebuilds the object from them.
		return ArrayUtils.deserialize(Base64.decode(value.trim()));
	}

	/** Return the value interpreted as a serialized object of whatever type. If there is no value associated
	 *  with the given key, the default value passed in is returned instead.
	 * @param key Key to retrieve value for.
	 * @param defaultValue Default value to return when there is no associated value.
	 * @throws ClassNotFoundException if the class can't be loaded for the object to be restored.
	 * @throws ObjectStreamException if there is a problem restoring the object, such as the inability to read the stream.
	 * @return Object representation of the value, or the given default value.
	 */
	public Object getObjectProperty(String key, Object defaultValue) throws ClassNotFoundException, ObjectStreamException
	{
		String value = getProperty(key);
		// Only a missing key yields the default. A present but malformed value still throws from
		// decoding or deserialization.
		return (value != null) ? ArrayUtils.deserialize(Base64.decode(value.trim())) : defaultValue;
	}

	/** Retrieve the value for the key. The value must be interpretable as a string.
	 * @param key Key to retrieve value for.
	 * @throws NullPointerException if there is no value associated with the key.
	 * @return String retrieved
	 */
	public String getStringProperty(String key)
	{
		String value = getProperty(key);
		// The value is returned as stored, without the trimming the typed getters apply.
		if (value != null)
			return value;
		throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] { key }));
	}

	/** Retrieve the value for the key. The value must be interpretable as a string. If there is
	 *  no value associated with the key, then the given default value is returned instead.
	 * @param key Key to retrieve value for.
	 * @param defaultValue Default value to return if there is no value associated with the key.
	 * @return String retrieved or the default value.
	 */
	public String getStringProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		if (value != null)
			return value;
		return defaultValue;
	}

	/** Returns a list of properties as a byte array.
	 *  @return A list of properties as a byte array.
	 */
	public byte[] list()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// With a null comment, Properties.save writes only its timestamp comment line before the
		// escaped ISO 8859-1 entries, which load(byte[]) reads back.
		save(os, null);
		return os.toByteArray();
	}

	/** Loads a list of properties from a <code>byte</code> array. */
	public void load(byte[] list)
	{
		try
		{
			// This resolves to Properties.load(InputStream), not to this overload. A byte array
			// stream has no I/O to fail, so an IOException is treated as impossible and rethrown
			// as an Error.
			load(new ByteArrayInputStream(list));
		}
		catch (IOException ioe)
		{
			// Not possible
			throw new Error(ioe.toString());
		}
	}

	/** Set the boolean value of the key. The value is set as the string "false" or "true".
	 * @param key Key to associate with the value passed in.
	 * @param value Boolean value to be stored as a string.
	 */
	public void setBooleanProperty(String key, boolean value)
	{
		// Stored as exactly "true" or "false", which getBooleanProperty reads back.
		put(key, value ? "true" : "false");
	}

	/** Set the double precision floating point value of the key.
	 * @param key Key to associate with the value passed in.
	 * @param value Number value to be stored as a string.
	 */
	public void setDoubleProperty(String key, double value)
	{
		// String.valueOf yields forms such as "1.0E10" or "NaN", which getDoubleProperty parses
		// back.
		put(key, String.valueOf(value));
	}

	/** Set the single precision floating point value of the key.
	 * @param key Key to associate with the value passed in.
	 * @param value Number value to be stored as a string.
	 */
	public void setFloatProperty(String key, float value)
	{
		put(key, String.valueOf(value));
	}

	/** Set the integer value of the key.
	 * @param key Key to associate with the value passed in.
	 * @param value Number value to be stored as a string.
	 */
	public void setIntProperty(String key, int value)
	{
		put(key, String.valueOf(value));
	}

	/** Set the long integer value of the key.
	 * @param key Key to associate with the value passed in.
	 * @param value Number value to be stored as a string.
	 */
	public void setLongProperty(String key, long value)
	{
		put(key, String.valueOf(value));
	}

	/** Set the key to an arbitrary object.
     * @param key Key to associate with the value passed in.
	 * @param value Object to associate with the key.
	 * @throws ObjectStreamException if there is a problem serializing the object.
	 */
	public void setObjectProperty(String key, Serializable value) throws ObjectStreamException
	{
		// Storing the object as Base64 text keeps every value a string, so it survives list() and
		// load(byte[]).
		put(key, Base64.encode(ArrayUtils.serialize(value)));
	}

	/** Set the key to an arbitrary string.
	 * @param key Key to associate with the value passed in.
	 * @param value String to be stored as a string.
	 */
	public void setStringProperty(String key, String value)
	{
		// Hashtable.put throws NullPointerException for a null key or value.
		put(key, value);
	}
}
