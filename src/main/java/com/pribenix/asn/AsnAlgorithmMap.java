package com.pribenix.asn;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.Regexp;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * @brief ASN.1 algorithm name map
 *
 * This class maps keys of the form "sourceTable.destinationTable.algName" to lists
 * of names separated by ',' or ';'.  The map is loaded from a resource whose location
 * may be given by the pribenix.algorithmMap property.  Keys containing regular
 * expression characters are matched as regular expressions.
 *
 * @see Regexp
 */
public class AsnAlgorithmMap
{
	/** the place we should read the algorithm map from */
	private static final String	MAP_LOCATION = "pribenix.algorithmMap";

	/** default location of the algorithm map */
	private static final String DEF_MAP_LOC = "com/pribenix/config/asn/algorithm.map";

	/** characters to look for when deciding whether this is a RE or not */
	private static final char[] RE_CHARS =
	{
		'*','?','+','|','(',')','{','}','[',']',
	};

	/** layout of key/value string pairs for non-regular expression keys */
	private static Parameters tableMap = new Parameters();

	/** layout of key/value string pairs for regular expression keys */
	private static Parameters regexpMap = new Parameters();

	/** prohibit creation of objects of this type */
	private AsnAlgorithmMap() { };

	/**
	 * Runs once at class load. A failure here is only logged, so the maps keep whatever was added
	 * before it and lookups for anything else return empty lists.
	 */
	static
	{
		Parameters tempMap = new Parameters();
		String map_loc = DEF_MAP_LOC;
		try
		{
			// On a SecurityException map_loc keeps DEF_MAP_LOC, so the default resource is still
			// tried.
			map_loc = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
		}catch(SecurityException se)
		{
			// ignore
		}
		try
		{
			InputStream fis = ApplicationUtils.getResource(map_loc);
			if (fis != null)
			{
				tempMap.load(fis);

				fis.close();

				for(Enumeration names=tempMap.keys(); names.hasMoreElements();)
				{
					String key = (String)names.nextElement();

					// if this is a regular expression, store it in the regexpMap
					if (StringUtils.findAnyChar(key,RE_CHARS) >= 0)
					{
						// Keys are lowercased because getNames lowercases every part of the lookup
						// key.
						Regexp cre = new Regexp(key.toLowerCase());
						regexpMap.put(cre,tempMap.get(key));
					}else
					{
						// otherwise store in the tableMap
						tableMap.put(key.toLowerCase(),tempMap.get(key));
					}
				}
			}else
			{
				StaticLog.write(AsnLogFacility.getFacility(),2,"Asn_AlgorithmMap",new Object[]{ map_loc });
			}
		}catch(Throwable e)
		{
			StaticLog.write(AsnLogFacility.getFacility(),2,e);
			StaticLog.write(AsnLogFacility.getFacility(),2,"Asn_AlgorithmMap",new Object[]{ map_loc });
		}
	}	// end of static

	/**
	 * get the primary ASN.1 name for a particular algorithm.
	 *
	 * @param sourceTable the table implementing \"algName\"
	 * @param destinationTable the table \"sourceTable\" generates keys for
	 * @param algName the primary algorithm name to look up.
	 *
	 * @return the first name mapped for the given algName for \"sourceTable\" when
	 * getting keys for \"destinationTable\", or null if there is none
	 */
	public static String getName(String sourceTable, String destinationTable, String algName)
	{
		String[] names = getNames(sourceTable,destinationTable,algName);
		// A mapped value with no names, such as "" or ",;", gives zero tokens and so null here.
		if (names.length < 1)
		{
			return null;
		}
		return names[0];
	}	// end of public static String getName(String,String,String)

	/**
	 * get the primary ASN.1 names for a particular algorithm.
	 *
	 * @param sourceTable the table implementing \"algName\"
	 * @param destinationTable the table \"sourceTable\" generates keys for
	 * @param algName the primary algorithm name to look up.
	 *
	 * @return the list of names for the given algName for \"sourceTable\" when
	 * getting keys for \"destinationTable\", empty if none is mapped
	 */
	public static String[] getNames(String sourceTable, String destinationTable, String algName)
	{
		// For example, getNames("RSA","X509","SHA1withRSA") looks up "rsa.x509.sha1withrsa".
		String key = new StringBuffer().append(sourceTable.toLowerCase()).append(".").append(destinationTable.toLowerCase()).append(".").append(algName.toLowerCase()).toString();

		// search the table map first
		String names = (String)tableMap.getStringProperty(key,null);

		// otherwise search the regexps
		if (names == null)
		{
			// search the regular expressions
			for(Enumeration re_list = regexpMap.keys(); re_list.hasMoreElements();)
			{
				// The first expression that matches the whole key, in enumeration order, wins.
				// When several match, the result depends on that order.
				Regexp re = (Regexp)re_list.nextElement();
				if (re.exactMatch(key))
				{
					names = (String)regexpMap.get(re);
					break;
				}
			}
		}

		// didn't find it?
		if (names == null)
		{
			// dump the error to the log and return an empty list
			StaticLog.write(AsnLogFacility.getFacility(),4,"Asn_AlgNameMissing",new Object[]{ algName,sourceTable,destinationTable });
			return new String[0];
		}

		// otherwise tokenize the list
		StringTokenizer	tokens = new StringTokenizer(names,",;");

		// convert the tokenized names into a list
		String[] retVal = new String[tokens.countTokens()];
		for(int i=0; i<retVal.length; i++)
		{
			retVal[i] = tokens.nextToken();
		}

		// return the results
		return retVal;
	}	// end of public String[] getNames(String,String,String)
}	// end of public class AsnAlgorithmMap
