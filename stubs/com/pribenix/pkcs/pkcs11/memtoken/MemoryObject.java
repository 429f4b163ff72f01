/*
 * STAND-IN for an object on a PKCS#11 token (see MemoryPKCS11): its attributes, kept in memory.
 */
package com.pribenix.pkcs.pkcs11.memtoken;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An object of the in-memory token.
 */
public class MemoryObject extends PKCS11Object
{
	private final MemorySession session;
	final Hashtable attributes;

	MemoryObject(MemorySession session, Hashtable attributes)
	{
		this.session = session;
		this.attributes = attributes;
	}

	private void check() throws PKCS11Exception
	{
		if (!session.slot.objects.contains(this))
			throw new PKCS11Exception(PKCS11Exception.OBJECT_HANDLE_INVALID);
	}

	boolean isTrue(int type)
	{
		return Boolean.TRUE.equals(attributes.get(new Integer(type)));
	}

	/**
	 * Returns an attribute value, even a sensitive one, for the token's own work.
	 */
	Object value(int type) throws PKCS11Exception
	{
		Object value = attributes.get(new Integer(type));
		if (value == null) throw new PKCS11Exception(PKCS11Exception.TEMPLATE_INCOMPLETE);
		return value;
	}

	public PKCS11Object copy(int[] attrIds, Object[] attrValues) throws PKCS11Exception
	{
		check();
		Hashtable copy = (Hashtable) attributes.clone();
		for (int i = 0; i < attrIds.length; i++)
			copy.put(new Integer(attrIds[i]), attrValues[i]);
		return session.add(copy);
	}

	public void destroy() throws PKCS11Exception
	{
		check();
		session.slot.objects.removeElement(this);
	}

	public PKCS11Attribute getAttribute(int attrId) throws PKCS11Exception
	{
		check();
		Object value = attributes.get(new Integer(attrId));
		if (value == null)
			throw new PKCS11Exception(PKCS11Exception.ATTRIBUTE_TYPE_INVALID);
		// the secret parts of sensitive keys are not revealed
		if (isTrue(PKCS11Attribute.SENSITIVE) && (attrId == PKCS11Attribute.VALUE
			|| (attrId >= PKCS11Attribute.PRIVATE_EXPONENT && attrId <= PKCS11Attribute.COEFFICIENT)))
			throw new PKCS11Exception(PKCS11Exception.ATTRIBUTE_SENSITIVE);
		// A key that is unextractable but not sensitive still gives up its secret parts here. This
		// is unlike PKCS#11, whose C_GetAttributeValue withholds them when the key is either
		// sensitive or unextractable.
		return new PKCS11Attribute(attrId, value);
	}

	public PKCS11Session getSession()
	{
		return session;
	}

	public void setAttribute(PKCS11Attribute attribute) throws PKCS11Exception
	{
		check();
		// the class never changes, a sensitive key stays sensitive
		if (Boolean.FALSE.equals(attributes.get(new Integer(PKCS11Attribute.MODIFIABLE)))
			|| attribute.getType() == PKCS11Attribute.CLASS
			|| (attribute.getType() == PKCS11Attribute.SENSITIVE && isTrue(PKCS11Attribute.SENSITIVE)))
			throw new PKCS11Exception(PKCS11Exception.ATTRIBUTE_READ_ONLY);
		attributes.put(new Integer(attribute.getType()), attribute.getValue());
	}

	public int size() throws PKCS11Exception
	{
		check();
		int size = 0;
		for (Enumeration e = attributes.elements(); e.hasMoreElements();)
		{
			Object v = e.nextElement();
			size += 8 + ((v instanceof byte[]) ? ((byte[]) v).length
				: (v instanceof BigInteger) ? ((BigInteger) v).toByteArray().length
				: (v instanceof String) ? ((String) v).length() : 4);
		}
		return size;
	}
}
