package com.pribenix.pkix.cmp;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * <p>Log Facility generic for some classes in pkix.cmp.</p>
 * 
 */
class CMPLogFacility
{
    /**
     * The bundle is loaded when this class is first used. If it cannot be found, initialization
     * fails and every caller of this class fails with it.
     */
    private static final LogFacility facility = 
    	new LogFacilityString("PKIX-CMP",ResourceBundle.getBundle("com.pribenix.resources.pkix.cmp.CMPMessages"));

	/** Empty private constructor */
	private CMPLogFacility()
	{
    }
    
    /**
     * Get the facility.
     * @return Current facility instance.
     */
    static LogFacility getFacility()
    {
		return facility;
    }
	
	/**
	 * Get a message.
	 * @param key Key of item.
	 * @return The message for the key.
	 */
	static String getString(String key)
	{
		return facility.getString(key);
	}
	
	/**
	 * Get the message for the current key where arguments have been inserted.
	 * @param key Key to current message.
	 * @param params Object-array of arguments.
	 * @return The message where the arguments have been inserted.
	 */
	static String getString(String key, Object[] params)
	{
		return facility.getString(key,params);
	}

}
