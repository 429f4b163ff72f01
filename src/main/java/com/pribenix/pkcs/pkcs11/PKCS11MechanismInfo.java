/*
 * Holds what is reported about one mechanism: a minimum and maximum key size and a bit set of
 * capability flags. flagsToString turns the set bits into names, and toString uses it with a "|"
 * separator in a three-line indented dump.
 */
package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StringUtils;

import java.util.Vector;

public class PKCS11MechanismInfo
{
	/**
	 * Each flag is one bit, so a flags value is their OR. EXTENSION is 0x80000000, the int sign
	 * bit, yet the tests in flagsToString still find it because they check for nonzero, not
	 * positive.
	 */
	public static final int					HW								= 0x00000001,
											ENCRYPT							= 0x00000100, 
											DECRYPT							= 0x00000200,
											DIGEST							= 0x00000400,
											SIGN							= 0x00000800,
											SIGN_RECOVER					= 0x00001000,
											VERIFY							= 0x00002000,
											VERIFY_RECOVER					= 0x00004000,
											GENERATE						= 0x00008000,
											GENERATE_KEY_PAIR				= 0x00010000,
											WRAP							= 0x00020000,
											UNWRAP							= 0x00040000,
											DERIVE							= 0x00080000,
											EXTENSION						= 0x80000000;
	private int								minKeySize;
	private int								maxKeySize;
	private int								flags;                                                     
	
	public PKCS11MechanismInfo(int minKeySize, int maxKeySize, int flags)
	{
		this.minKeySize = minKeySize;
		this.maxKeySize = maxKeySize;
		this.flags = flags;
	}
	
	public int flags()
	{
		return flags;
	}
	
	/**
	 *	Creates a string representation of the mechanisms flags.
	 *
	 *	@param separator is the separator to put between flags.
	 *	@return a string representation of the mechanisms flags.
	 */
	public String flagsToString(String separator)
	{
		Vector							v;
		StringBuffer					sb;
		String							s;
		int								i;
		
		// Names are collected in ascending bit order, HW first and EXTENSION last; set bits that
		// match no constant here add no name.
		v = new Vector();
		if((flags & HW) != 0)
		{
			v.addElement("HW");
		}
		if((flags & ENCRYPT) != 0)
		{
			v.addElement("ENCRYPT");
		}
		if((flags & DECRYPT) != 0)
		{
			v.addElement("DECRYPT");
		}
		if((flags & DIGEST) != 0)
		{
			v.addElement("DIGEST");
		}
		if((flags & SIGN) != 0)
		{
			v.addElement("SIGN");
		}
		if((flags & SIGN_RECOVER) != 0)
		{
			v.addElement("SIGN_RECOVER");
		}
		if((flags & VERIFY) != 0)
		{
			v.addElement("VERIFY");
		}
		if((flags & VERIFY_RECOVER) != 0)
		{
			v.addElement("VERIFY_RECOVER");
		}
		if((flags & GENERATE) != 0)
		{
			v.addElement("GENERATE");
		}
		if((flags & GENERATE_KEY_PAIR) != 0)
		{
			v.addElement("GENERATE_KEY_PAIR");
		}
		if((flags & WRAP) != 0)
		{
			v.addElement("WRAP");
		}
		if((flags & UNWRAP) != 0)
		{
			v.addElement("UNWRAP");
		}
		if((flags & DERIVE) != 0)
		{
			v.addElement("DERIVE");
		}
		if((flags & EXTENSION) != 0)
		{
			v.addElement("EXTENSION");
		}

		// Every name is followed by the separator and the trailing one is cut off afterwards.
		// Example: flags 0x00000301 with "|" builds "HW|ENCRYPT|DECRYPT|" and returns
		// "HW|ENCRYPT|DECRYPT"; flags with none of these bits build nothing, which is returned
		// unchanged.
		sb = new StringBuffer();
		for(i = 0; i < v.size(); i++)
		{
			sb.append((String)v.elementAt(i));
			sb.append(separator);
		}
		s = sb.toString();
		if(s.length() == 0)
		{
			return s;
		}
		else
		{
			return s.substring(0, s.length() - separator.length());
		}
	}
	
	public int maxKeySize()
	{
		return maxKeySize;
	}
	
	public int minKeySize()
	{
		return minKeySize;
	}
	
	/**
	 * Each of the three lines starts with two tabs and ends with StringUtils.NL; for flags 0x300
	 * the last one reads "Flags:", a tab, then "ENCRYPT|DECRYPT".
	 */
	public String toString()
	{
		StringBuffer							sb;
		String								nl, tab, indent;
		
		nl = StringUtils.NL;
		tab = "\t";
		indent = new StringBuffer(tab).append(tab).toString();
		sb = new StringBuffer();
		sb.append(indent).append("Min. Key Size:").append(tab).append(minKeySize).append(nl);
		sb.append(indent).append("Max. Key Size:").append(tab).append(maxKeySize).append(nl);
		sb.append(indent).append("Flags:").append(tab).append(flagsToString("|")).append(nl);
		return sb.toString();
	}
}
