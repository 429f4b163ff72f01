/*
 * Holds a sequence of UTF-8 strings whose single member type, AsnUTF8String, is resolved by name
 * when the class initializes. The constructors fill it by index, addText appends, and getText
 * reads values back by index.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnUTF8String;

public class PKIFreeText extends AsnSequenceOf
{
	public static final String VALUE = "Text";
	
	protected static AsnMember info =
		new AsnMember(PKIFreeText.utf8StringClass != null ? PKIFreeText.utf8StringClass :
			(utf8StringClass = loadClass("com.pribenix.asn.AsnUTF8String")),
				VALUE, false);

	static Class utf8StringClass;
			
	public PKIFreeText()
	{
		super(info);
	}

	public PKIFreeText(String szText)
	{
		this();
		// A null text leaves the sequence empty.
		if (szText == null)
			return;
		setValue(0, new AsnUTF8String(szText));
	}

	public PKIFreeText(String[] pvalues)
	{
		this();
		if (pvalues == null)
			return;
		for (int iIndex = 0; iIndex < pvalues.length; iIndex++)
			setValue(iIndex, new AsnUTF8String(pvalues[iIndex]));
	}

	public void addText(String szText)
	{
		addValue(new AsnUTF8String(szText));
	}

	static Class loadClass(String clsName)
	{
		try
		{
			return Class.forName(clsName);
		}
		catch (ClassNotFoundException caught)
		{
			throw new NoClassDefFoundError(caught.getMessage());
		}
	}
	
	public String getText(int iIndex)
	{
		// Values added through these constructors and addText are AsnUTF8String; any other value
		// at iIndex makes this cast throw ClassCastException.
		return ((AsnUTF8String) getValue(iIndex)).getValue();
	}
}
