package com.pribenix.pkcs.pkcs7;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;
import com.pribenix.utils.StaticLog;

import java.util.ResourceBundle;

/**
 * PKCS7LogFacility uses a com.pribenix.utils.LogFacilityString
 * class to format log, error, and exception messages.  All message formatting
 * should be done through this facility.
 */
class PKCS7LogFacility
{

    /**
     * This contains the Facility object to access PKCS7Messages.
     */
    private static final LogFacility facility =
        new LogFacilityString
            (
                "PKCS#7",
                ResourceBundle.getBundle ("com.pribenix.resources.pkcs.pkcs7.PKCS7Messages")
            ) ;

    /**
     * This format method given a message key, builds and returns an error or
     * log message.
     *
     * @param  String key - Message key for the message specific message text.
     * @return Returns the log or error message.
     */
    static final String format (String key)
    {
        // If the message bundle is absent, ResourceBundle.getBundle throws during class
        // initialisation. The first call to any method here then fails with
        // ExceptionInInitializerError.
        return (facility.getString (key)) ;
    }

    /**
     * This format method given a message key and an object, builds and returns
     * an error or log message.
     *
     * @param  String key - Message key for the message specific information.
     * @param  Object value - The value that is added to the message text.
     * @return Returns the log or error message.
     */
    static final String format (String key, Object value)
    {
        // The value becomes message argument 0.
        return (facility.getString (key, new Object [] { value })) ;
    }

    /**
     * This format method given a message key and two objects, builds and
     * returns an error or log message.
     *
     * @param  String key - Message key for the message specific information.
     * @param  Object value1 - The value that is added to the message text.
     * @param  Object value2 - The value that is added to the message text.
     * @return Returns the log or error message.
     */
    static final String format (String key, Object value1, Object value2)
    {
        // value1 and value2 become message arguments 0 and 1, in that order.
        return (facility.getString (key, new Object [] { value1, value2 })) ;
    }

    /**
     * This getFacility returns the appropriate facility for the
     * 1.2.840.113549.1.7 PKCS# 7 implementation.
     *
     * @return This returns the facility.
     */
    static LogFacility getFacility ()
    {
        return (facility) ;
    }

    /**
     * This log method writes the exception to the static log.
     *
     * @param  int severity - The severity of the message.
     * @param  Throwable t - The exception for continued logging purposes.
     */
    static final void log (int severity, Throwable t)
    {
        // The severity is passed through unchanged. Callers in this package use 2.
        StaticLog.write (facility, severity, t) ;
    }
}
