/*
 * Abstract base for an object on a token: subclasses supply attribute reads and writes, copying,
 * destroying, size and the owning session. The typed getters here each fetch one attribute through
 * getAttribute and convert it, and toString dumps every attribute that can be read.
 */
package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

public abstract class PKCS11Object
{

	public abstract PKCS11Object copy(int[] attrIds, Object[] attrValues) throws PKCS11Exception;

	public abstract void destroy() throws PKCS11Exception;

	public abstract PKCS11Attribute getAttribute(int attrId) throws PKCS11Exception;

	/**
	 * Asks for each type in PKCS11Attribute.ALL_TYPES in turn. A type the object lacks or keeps
	 * sensitive is skipped quietly, and any other error is logged at level 2 and also skipped, so
	 * the result holds only readable attributes and no exception leaves this method.
	 */
	public PKCS11Attribute[] getAttributes()
	{
		Vector							v;
		PKCS11Attribute[]				attrs;
		int								i;
	
		v = new Vector();
		for(i = 0; i < PKCS11Attribute.ALL_TYPES.length; i++)
		{
			try
			{
				v.addElement(getAttribute(PKCS11Attribute.ALL_TYPES[i]));
			}
			catch(PKCS11Exception e)
			{
				if((e.getCode() != PKCS11Exception.ATTRIBUTE_TYPE_INVALID) && (e.getCode() != PKCS11Exception.ATTRIBUTE_SENSITIVE))
				{
					StaticLog.write(PKCS11LogFacility.getFacility(), 2, e);
				}
			}
		}
		
		attrs = new PKCS11Attribute[v.size()];
		v.copyInto(attrs);
		return attrs;
	}

	/**
	 * Errors from getAttribute reach the caller; the conversion is done by the returned
	 * PKCS11Attribute.
	 */
	public BigInteger getBigIntegerAttributeValue(int attrType) throws PKCS11Exception
	{
		return getAttribute(attrType).getBigInteger();
	}

	public boolean getBoolAttributeValue(int attrType) throws PKCS11Exception
	{
		return getAttribute(attrType).getBool();
	}
	
	public byte[] getByteArrayAttributeValue(int attrType) throws PKCS11Exception
	{
		return getAttribute(attrType).getByteArray();
	}

	public Date getDateAttributeValue(int attrType) throws PKCS11Exception
	{
		return getAttribute(attrType).getDate();
	}
	
	public int getIntAttributeValue(int attrType) throws PKCS11Exception
	{
		return getAttribute(attrType).getInt();
	}

	/**
	 *	This is a utility function, the same as calling
	 *	getIntAttributeValue(0).
	 *
	 *	@return the PKCS11 class of the PKCS#11 object.
	 *	@exception PKCS11Exception is thrown if a PKCS#11 error occurs.
	 */
	public int getPKCS11Class() throws PKCS11Exception
	{
		return getIntAttributeValue(0);
	}
	
	public abstract PKCS11Session getSession() throws PKCS11Exception;
	
	public String getStringAttributeValue(int attrType) throws PKCS11Exception
	{
		return getAttribute(attrType).getString();
	}
	
	public abstract void setAttribute(PKCS11Attribute attribute) throws PKCS11Exception;

	public abstract int size() throws PKCS11Exception;
	
	/**
	 * Each call queries every type in ALL_TYPES again through getAttributes, giving one line per
	 * readable attribute.
	 */
	public String toString()
	{
		StringBuffer				s;
		PKCS11Attribute[]			attrs;
		String						nl;
		int							i;
		
		s = new StringBuffer();
		nl = StringUtils.NL;
		attrs = getAttributes();
		for(i = 0; i < attrs.length; i++)
		{
			s.append(attrs[i].toString()).append(nl);
		}
		return s.toString();
	}

}
