package com.pribenix.cms;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides various information about algorithms.  The information
 * comes from map files that any application can create to extend these
 * classes.
 * <p>
 */
class AlgInfoMap
{
    /**
     * This map provides the length of a key for a given encryption algorithm.
     */
    private static final String KL_MAP_LOCATION = "pribenix.cms.keyLengthMap";

    /**
     * Resource path used when the system property named above is not set. The other DEF_*_LOC
     * constants work the same way for their maps.
     */
    private static final String DEF_KL_MAP_LOC = "com/pribenix/config/cms/key_lengths.map";

    /**
     * This map provides the parameter specifications of a given
     * AlgorithmParameter.
     */
    private static final String PS_MAP_LOCATION = "pribenix.cms.paramSpecMap";

    private static final String DEF_PS_MAP_LOC = "com/pribenix/config/cms/param_spec.map";

    /**
     * This map specifies whether an algorithm using a specific mode needs
     * padding.
     */
    private static final String PD_MAP_LOCATION = "pribenix.cms.paddingMap";

    private static final String DEF_PD_MAP_LOC = "com/pribenix/config/cms/padding.map";

    /**
     * This map provides the needed class to use to generate key encryption keys
     * for the given algorithms.
     */
    private static final String KG_MAP_LOCATION = "pribenix.cms.kekGeneratorMap";

    private static final String DEF_KG_MAP_LOC = "com/pribenix/config/cms/kek_generator.map";

    /**
     * This map provides the needed class to use as the param converter for the
     * given algorithms.
     */
    private static final String PC_MAP_LOCATION = "pribenix.cms.ParamConverterMap";

    private static final String DEF_PC_MAP_LOC = "com/pribenix/config/cms/param_converter.map";

    /**
     * This map provides the needed class to use as a KeyWrapHook for the given
     * algorithms.
     */
    private static final String WH_MAP_LOCATION = "pribenix.cms.KeyWrapHookMap";

    private static final String DEF_WH_MAP_LOC = "com/pribenix/config/cms/key_wrap_hook.map";

    /*
     * Maps from algorithm identifier to needed data structure. All lookups in
     * the maps should be done in canonical form.
     */
    private static Hashtable keyLenMap = new Hashtable();

    /**
     * All keys in these maps are the map-file keys lowercased and trimmed. Lookups must normalize
     * the same way or they miss.
     */
    private static Hashtable paramSpecMap; // OID string=> Class

    /**
     * Keys have the form mode '.' algorithm, e.g. "cbc.des-ede3-cbc".
     */
    private static Hashtable paddingMap; // OID string/mode.=> Boolean

    private static Hashtable kekGenMap; // OID string=> KEKGenerator

    private static Hashtable paramConvMap; // OID string=> AlgParameterConverter

    private static Hashtable keyWrapHookMap; // OID string=> KeyWrapHook

    // Lazily resolved java.security.spec.AlgorithmParameterSpec class
    static Class algorithmParameterSpecClass;

    // Static Initializing Block
    static
    {
        /*
         * Read the Key Length Map
         */
        try
        {
            // Each map loads in its own try block, so one bad map file does not stop the others.
            // Catching Throwable keeps class initialization from failing. If it failed, every
            // later use of this class would throw NoClassDefFoundError.
            Parameters params = AlgInfoMap.loadMap(KL_MAP_LOCATION, DEF_KL_MAP_LOC);
            if (params != null)
            {
                AlgInfoMap.parseKeyLenMap(params, AlgInfoMap.keyLenMap);
            }
        } catch (Throwable t)
        {
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_ErrReadMap",
                    new Object[]{AlgInfoMap.resolveMapLocation(KL_MAP_LOCATION, DEF_KL_MAP_LOC)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, t);
        }

        /*
         * Read the parameter specification map
         */
        AlgInfoMap.paramSpecMap = new Hashtable();
        try
        {
            Parameters params = AlgInfoMap.loadMap(PS_MAP_LOCATION, DEF_PS_MAP_LOC);
            if (params != null)
            {
                AlgInfoMap.parseParamSpecMap(params, AlgInfoMap.paramSpecMap);
            }
        } catch (Throwable t)
        {
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_ErrReadMap",
                    new Object[]{AlgInfoMap.resolveMapLocation(PS_MAP_LOCATION, DEF_PS_MAP_LOC)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, t);
        }

        /*
         * Read the padding information map
         */
        AlgInfoMap.paddingMap = new Hashtable();
        try
        {
            Parameters params = AlgInfoMap.loadMap(PD_MAP_LOCATION, DEF_PD_MAP_LOC);
            if (params != null)
            {
                AlgInfoMap.parsePaddingMap(params, AlgInfoMap.paddingMap);
            }
        } catch (Throwable t)
        {
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_ErrReadMap",
                    new Object[]{AlgInfoMap.resolveMapLocation(PD_MAP_LOCATION, DEF_PD_MAP_LOC)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, t);
        }

        /*
         * Read the KEK generator map
         */
        AlgInfoMap.kekGenMap = new Hashtable();
        try
        {
            Parameters params = AlgInfoMap.loadMap(KG_MAP_LOCATION, DEF_KG_MAP_LOC);
            if (params != null)
            {
                AlgInfoMap.parseKEKGenMap(params, AlgInfoMap.kekGenMap);
            }
        } catch (Throwable t)
        {
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_ErrReadMap",
                    new Object[]{AlgInfoMap.resolveMapLocation(KG_MAP_LOCATION, DEF_KG_MAP_LOC)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, t);
        }

        /*
         * Read the param converter map
         */
        AlgInfoMap.paramConvMap = new Hashtable();
        try
        {
            Parameters params = AlgInfoMap.loadMap(PC_MAP_LOCATION, DEF_PC_MAP_LOC);
            if (params != null)
            {
                AlgInfoMap.parseParamConvMap(params, AlgInfoMap.paramConvMap);
            }
        } catch (Throwable t)
        {
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_ErrReadMap",
                    new Object[]{AlgInfoMap.resolveMapLocation(PC_MAP_LOCATION, DEF_PC_MAP_LOC)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, t);
        }

        /*
         * Read the KeyWrapHook map
         */
        AlgInfoMap.keyWrapHookMap = new Hashtable();
        try
        {
            Parameters params = AlgInfoMap.loadMap(WH_MAP_LOCATION, DEF_WH_MAP_LOC);
            if (params != null)
            {
                AlgInfoMap.parseKeyWrapHookMap(params, AlgInfoMap.keyWrapHookMap);
            }
        } catch (Throwable t)
        {
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_ErrReadMap",
                    new Object[]{AlgInfoMap.resolveMapLocation(WH_MAP_LOCATION, DEF_WH_MAP_LOC)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, t);
        }
    } // end static{}

    private AlgInfoMap()
    {
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no throws clause.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Retrieves the parameter converter for the given algorithm.
     *
     * @param algName
     *            The OID string of the desired algorithm.
     * @return An AlgParameterConverter that can understand the specified
     *         algorithm.
     */
    public static final AlgParameterConverter getAlgParamConverter(String algName)
    {
        // A null algName throws NullPointerException. An unknown name returns null.
        return (AlgParameterConverter) AlgInfoMap.paramConvMap.get(algName.toLowerCase().trim());
    }

    /**
     * Retrieves the KEKGenerator for the given algorithm.
     *
     * @param algName
     *            The OID string of the desired algorithm.
     * @return A KEKGenerator that can generate KEKs for the specified algorithm.
     */
    public static final KEKGenerator getKEKGenerator(String algName)
    {
        return (KEKGenerator) AlgInfoMap.kekGenMap.get(algName.toLowerCase().trim());
    }

    /**
     * Retrieves the key length for the given algorithm.
     *
     * @param algName
     *            The OID string of the desired algorithm.
     * @return The key length or -1 if not found.
     */
    public static final int getKeyLength(String algName)
    {
        Integer val = (Integer) AlgInfoMap.keyLenMap.get(algName.toLowerCase().trim());
        // Returns -1 when no key length is mapped for the name.
        return (val != null) ? val.intValue() : -1;
    }

    /**
     * Retrieves the KeyWrapHook for the given key encryption algorithm.
     *
     * @param algName
     *            The OID string of the desired algorithm.
     * @return A KeyWrapHook if one is found, otherwise null.
     */
    public static final KeyWrapHook getKeyWrapHook(String algName)
    {
        return (KeyWrapHook) AlgInfoMap.keyWrapHookMap.get(algName.toLowerCase().trim());
    }

    /**
     * Retrieves the parameter specification class for the given algorithm.
     *
     * @param algName
     *            The OID string of the desired algorithm.
     * @return The parameter specification class or null if not found.
     */
    public static final Class getParamSpec(String algName)
    {
        return (Class) AlgInfoMap.paramSpecMap.get(algName.toLowerCase().trim());
    }

    /**
     * Returns null when the resource does not exist. The caller then skips parsing, and the map
     * stays empty. An IOException from reading propagates to the caller.
     */
    private static final Parameters loadMap(String prOverride, String defaultMapLocation)
            throws IOException
    {
        String pr = AlgInfoMap.resolveMapLocation(prOverride, defaultMapLocation);
        InputStream is = null;
        is = ApplicationUtils.getResource(pr);
        if (is == null)
        {
            // The resource wasn't found.
            StaticLog.write(CMSLogFacility.getFacility(), 2, "AIM_MapNotFound",
                    new Object[]{pr});
            return null;
        }

        // Now parse the resource.
        Parameters params = new Parameters();
        try
        {
            params.load(is);
        } finally
        {
            // Closed in finally so the stream is released even when load throws.
            is.close();
        }
        return params;
    }

    /**
     * Returns true if padding is required for the given encryption algorithm
     * and mode.
     * <p>
     *
     * @param algName
     *            the canonical name of the algorithm to check e.g., des-ede3-cbc
     * @param mode
     *            the mode of cipher operation e.g., cbc
     *
     * @return true if the the given algorithm and mode use padding.
     * @exception IllegalArgumentException
     *                Thrown when the algorithm/mode combination does not have
     *                defined padding.
     */
    public static final boolean needsPadding(String algName, String mode)
            throws IllegalArgumentException
    {
        // Both parts are lowercased but not trimmed, so surrounding spaces in either argument
        // cause a miss and the exception below. Example: mode "CBC" with "des-ede3-cbc" looks up
        // "cbc.des-ede3-cbc".
        Boolean val = (Boolean) AlgInfoMap.paddingMap.get(mode.toLowerCase() + '.'
                + algName.toLowerCase());
        if (val == null)
        {
            throw new IllegalArgumentException(CMSLogFacility.getString("AIM_NoPaddFound",
                    new Object[]{algName, mode}));
        }
        return val.booleanValue();
    }

    /**
     * Parse and load the KEKGenerator map.
     */
    private static final void parseKEKGenMap(Parameters params, Hashtable kekMap)
    {
        // Each value names a class, which is instantiated once with its no-argument constructor.
        // That single instance is then shared by every caller of getKEKGenerator. A bad entry is
        // logged and skipped, and the remaining entries still load. Two keys that normalize to the
        // same string overwrite each other, and the one enumerated last wins.
        Enumeration e = params.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String item = key.toLowerCase().trim();
            try
            {
                KEKGenerator generator = (KEKGenerator) Class.forName(
                        params.getProperty(key).trim()).newInstance();
                kekMap.put(item, generator);
            } catch (ClassNotFoundException cnfe)
            {
                String msg = "AIM_KEKGenClassNotFound";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, cnfe);
            } catch (IllegalAccessException iae)
            {
                String msg = "AIM_KEKGenClassNotInstble";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, iae);
            } catch (InstantiationException ie)
            {
                String msg = "AIM_KEKGenClassNotInstble";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, ie);
            } catch (ClassCastException cce)
            {
                String msg = "AIM_ClassNotKEKGen";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key).trim()});
                StaticLog.write(CMSLogFacility.getFacility(), 2, cce);
            }
        }
    }

    /**
     * Parse and load the key length map.
     */
    private static final void parseKeyLenMap(Parameters params, Hashtable klMap)
    {
        Enumeration e = params.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String item = key.toLowerCase().trim();
            try
            {
                // An entry whose value getIntProperty rejects with NumberFormatException is logged
                // and skipped.
                Integer val = new Integer(params.getIntProperty(key));
                klMap.put(item, val);
            } catch (NumberFormatException nfe)
            {
                String msg = "AIM_InvKeyLenEntry";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, nfe);
            }
        }
    }

    /**
     * Parse and load the KeyWrapHook map.
     */
    private static final void parseKeyWrapHookMap(Parameters params, Hashtable klMap)
    {
        // Same rules as parseKEKGenMap: one shared instance per entry, and bad entries are logged
        // and skipped.
        Enumeration e = params.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String item = key.toLowerCase().trim();
            try
            {
                KeyWrapHook generator = (KeyWrapHook) Class.forName(params.getProperty(key).trim())
                        .newInstance();
                klMap.put(item, generator);
            } catch (ClassNotFoundException cnfe)
            {
                String msg = "AIM_KeyWrapHookClassNotFound";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, cnfe);
            } catch (IllegalAccessException iae)
            {
                String msg = "AIM_KeyWrapHookClassNotInstble";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, iae);
            } catch (InstantiationException ie)
            {
                String msg = "AIM_KeyWrapHookClassNotInstble";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, ie);
            } catch (ClassCastException cce)
            {
                String msg = "AIM_ClassNotKeyWrapHook";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key).trim()});
                StaticLog.write(CMSLogFacility.getFacility(), 2, cce);
            }
        }
    }

    /**
     * Parse and load the padding map.
     */
    private static final void parsePaddingMap(Parameters params, Hashtable paddMap)
    {
        Enumeration e = params.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String item = key.toLowerCase().trim();
            // There is no per-entry error handling here, so every key in the file produces an
            // entry.
            Boolean val = (params.getBooleanProperty(key)) ? Boolean.TRUE : Boolean.FALSE;
            paddMap.put(item, val);
        }
    }

    /**
     * Parse and load the ParamConverter map.
     */
    private static final void parseParamConvMap(Parameters params, Hashtable converterMap)
    {
        // Same rules as parseKEKGenMap: one shared instance per entry, and bad entries are logged
        // and skipped.
        Enumeration e = params.keys();while(e.hasMoreElements())
    {
        String key = (String)e.nextElement();
        String item = key.toLowerCase().trim();
        try {
            AlgParameterConverter generator = (AlgParameterConverter)
                    Class.forName(params.getProperty(key).trim()).newInstance();
            converterMap.put(item, generator);
        }
        catch (ClassNotFoundException cnfe) {
            String msg = "AIM_ParamConvClassNotFound";
            StaticLog.write(CMSLogFacility.getFacility(), 2,
                    msg, new Object[] {key, params.getProperty(key)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, cnfe);
        }
        catch (IllegalAccessException iae) {
            String msg = "AIM_ParamConvClassNotInstble";
            StaticLog.write(CMSLogFacility.getFacility(), 2,
                    msg, new Object[] {key, params.getProperty(key)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, iae);
        }
        catch (InstantiationException ie) {
            String msg = "AIM_ParamConvClassNotInstble";
            StaticLog.write(CMSLogFacility.getFacility(), 2,
                    msg, new Object[] {key, params.getProperty(key)});
            StaticLog.write(CMSLogFacility.getFacility(), 2, ie);
        }
        catch (ClassCastException cce) {
            String msg = "AIM_ClassNotParamConv";
            StaticLog.write(CMSLogFacility.getFacility(), 2,
                    msg, new Object[] {key, params.getProperty(key).trim()});
            StaticLog.write(CMSLogFacility.getFacility(), 2, cce);
        }
    }
}

    /**
     * Parse and load the parameter specification map.
     */
    private static final void parseParamSpecMap(Parameters params, Hashtable paramMap)
    {

        // Classes here are only loaded, never instantiated.
        Class paramSpecificationClass;

        Enumeration e = params.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String item = key.toLowerCase().trim();
            try
            {
                paramSpecificationClass = Class.forName(params.getProperty(key).trim());
                // The AlgorithmParameterSpec class is resolved on first use and cached in the
                // static field.
                if (AlgInfoMap.algorithmParameterSpecClass == null)
                {
                    AlgInfoMap.algorithmParameterSpecClass = AlgInfoMap
                            .classForName("java.security.spec.AlgorithmParameterSpec");
                }
                // Only classes implementing AlgorithmParameterSpec are stored. Others are logged
                // and left out.
                if (AlgInfoMap.algorithmParameterSpecClass
                        .isAssignableFrom(paramSpecificationClass))
                {
                    paramMap.put(item, paramSpecificationClass);
                } else
                {
                    String msg = "AIM_ParamSpecNotAPS";
                    StaticLog.write(CMSLogFacility.getFacility(), 2, msg,
                            new Object[]{key, paramSpecificationClass.getName()});
                }
            } catch (ClassNotFoundException cnfe)
            {
                String msg = "AIM_ParamSpecNotFound";
                StaticLog.write(CMSLogFacility.getFacility(), 2, msg, new Object[]{
                        key, params.getProperty(key)});
                StaticLog.write(CMSLogFacility.getFacility(), 2, cnfe);
            }
        }
    }

    private static final String resolveMapLocation(String prOverride, String defaultMapLocation)
    {
        String pr = defaultMapLocation;
        try
        {
            // The system property, when set, replaces the default resource path.
            pr = SystemAccess.getSystemAccess().getProperty(prOverride, defaultMapLocation);
        } catch (SecurityException e)
        {
            // Without permission to read the property, fall back to the
            // default map location.
            StaticLog.write(CMSLogFacility.getFacility(), 5, e);
        }
        return pr;
    }
}
