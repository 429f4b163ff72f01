package com.pribenix.pkcs.pkcs7;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class maps of signature algorithms for PKCS#7.
 */
class SignatureAlgorithmMap
{
    /**
     * This String contains the location of the mapping information on the
     * pribenix.signatureMap system property.
     */
    private static final String MAP_LOCATION = "pribenix.signatureMap" ;

    /**
     * This String is the default location of the mapping information.
     */
    private static final String DEF_MAP_LOC =
        "com/pribenix/config/pkcs7/algorithm.map" ;
        
    /**
     * This Properties object contains the mapping table.
     */
    private static Properties tableMap = new Properties () ;

    /**
     * Runs once at class load. Any failure is only logged and leaves the table empty or partly
     * loaded, so getSigAlg then returns null.
     */
    static
    {
        String location = DEF_MAP_LOC ;
        // If reading the system property is denied, the default location is kept.
        try
        {
            location =
                SystemAccess.getSystemAccess ().getProperty
                    (MAP_LOCATION, DEF_MAP_LOC) ;
        }
        catch (SecurityException e)
        {
        }
        try
        {
            InputStream in = ApplicationUtils.getResource (location) ; 
            // A missing resource is logged, not thrown.
            if (in == null)
            {
                StaticLog.write
                    (PKCS7LogFacility.getFacility (), 2,
                    "AM_MapNotFound", new Object [] { location }) ;
            }
            else
            {
                tableMap.load (in) ;
                in.close () ;
            }
        }
        catch (Throwable e)
        {
            StaticLog.write
                (PKCS7LogFacility.getFacility (), 2,
                "AM_ErrorReadingMap", new Object [] { location }) ;
            StaticLog.write
                (PKCS7LogFacility.getFacility (), 2, e) ;
        }
    }

    /**
     * This default constructor is private so that no one can instantiate.
     */
    private SignatureAlgorithmMap ()
    {
    }
    
    /**
     * This getSigAlg attempts to find a signature algorithm in the mapping
     * table given a digest algorithm and an encryption algorithm.  If the
     * mapping is not found, the function will return null.
     *
     * @param  String keyAlg - The signature's key encryption algorithm
     *         (i.e. RSA, DSA, etc...)
     * @param  String digestAlg - The digest algorithm used to create the
     *         integrity information (i.e. MD5, SHA1, etc...)
     * @return Returns the signature algorithm or null.
     */
    public static String getSigAlg (String keyAlg, String digestAlg)
    {
        // Keys take the form keyAlg.digestAlg; for example, getSigAlg("RSA", "MD5") looks up
        // "RSA.MD5". The lookup is case sensitive, and a null argument becomes the text "null".
        return (tableMap.getProperty (keyAlg + "." + digestAlg)) ;
    }

    /**
     * For debugging purposes.
     */
    public static void main (String [] v)
    {
        // Prints only the keys, in hash table order.
        Enumeration e = tableMap.keys () ;
        while (e.hasMoreElements ())
        {
            System.out.println (e.nextElement ().toString ()) ;
        }
    }
}
