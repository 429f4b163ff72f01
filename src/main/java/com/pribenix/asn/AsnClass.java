/*
 * Maps ASN.1 model classes to their universal tags and answers subtype questions about them, with
 * every lookup done by class assignability. Class references are loaded by fully qualified name
 * through classForName and cached in the static fields, which start null and are filled on first
 * use by the repeated null-check ternary. Class initialization fills primitiveTypeMap first and
 * then resolves the structural class constants, so getTag can compare against both. Missing
 * classes surface as NoClassDefFoundError during initialization or at first use.
 */
package com.pribenix.asn;

import java.util.Hashtable;

class AsnClass
{
	// Lazily resolved class references, loaded on first use by name.
	static Class asnObjectClass;
	static Class asnPrimitiveClass;
	static Class asnEnumeratedClass;
	static Class asnSequenceClass;
	static Class asnSequenceOfClass;
	static Class asnSetClass;
	static Class asnSetOfClass;
	static Class asnChoiceClass;
	static Class asnAnyClass;
	
	static Class asnUTF8StringClass;
	static Class asnPrintableStringClass;
	static Class asnIA5StringClass;
	static Class asnT61StringClass;
	static Class asnVisibleStringClass;
	static Class asnNumericStringClass;
	static Class asnBMPStringClass;
	static Class asnGeneralStringClass;
	static Class asnUTCTimeClass;
	static Class asnGeneralizedTimeClass;
	static Class asnBooleanClass;
	static Class asnIntegerClass;
	static Class asnOctetStringClass;
	static Class asnBitStringClass;
	static Class asnNullClass;
	static Class asnObjectIdClass;
	static Class asnRealClass;

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private AsnClass()
	{
	}
	
	/**
	 * Wraps Class.forName so the field initializers and the static block can load classes without
	 * declaring a checked exception.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException forName)
		{
			// NoClassDefFoundError is an Error, so it escapes the static initializer without being
			// declared, and the class then fails to initialize.
			throw new NoClassDefFoundError(forName.getMessage());
		}
	}
	
	
	
	/**
	 * Keys are exact Class objects, so a get finds only the listed classes themselves and never
	 * their subclasses; getTag falls back to assignability checks for those.
	 */
	private static final Hashtable primitiveTypeMap = new Hashtable();
	
	/**
	 * Runs before the constants at the next declaration because static initializers execute in
	 * textual order; each put also caches the loaded class in its field for later reuse.
	 */
	static
	{
		primitiveTypeMap.put(asnUTF8StringClass!=null ? asnUTF8StringClass : (asnUTF8StringClass=classForName("com.pribenix.asn.AsnUTF8String")), AsnTag.TagUTF8);
		primitiveTypeMap.put(asnPrintableStringClass!=null ? asnPrintableStringClass : (asnPrintableStringClass=classForName("com.pribenix.asn.AsnPrintableString")), AsnTag.TagPrintableString);
		primitiveTypeMap.put(asnIA5StringClass!=null ? asnIA5StringClass : (asnIA5StringClass=classForName("com.pribenix.asn.AsnIA5String")), AsnTag.TagIA5String);
		primitiveTypeMap.put(asnT61StringClass!=null ? asnT61StringClass : (asnT61StringClass=classForName("com.pribenix.asn.AsnT61String")), AsnTag.TagT61String);
		primitiveTypeMap.put(asnVisibleStringClass!=null ? asnVisibleStringClass : (asnVisibleStringClass=classForName("com.pribenix.asn.AsnVisibleString")), AsnTag.TagVisibleString);
		primitiveTypeMap.put(asnNumericStringClass!=null ? asnNumericStringClass : (asnNumericStringClass=classForName("com.pribenix.asn.AsnNumericString")), AsnTag.TagNumericString);
		primitiveTypeMap.put(asnBMPStringClass!=null ? asnBMPStringClass : (asnBMPStringClass=classForName("com.pribenix.asn.AsnBMPString")), AsnTag.TagBMPString);
		primitiveTypeMap.put(asnGeneralStringClass!=null ? asnGeneralStringClass : (asnGeneralStringClass=classForName("com.pribenix.asn.AsnGeneralString")), AsnTag.TagGeneralString);
		primitiveTypeMap.put(asnUTCTimeClass!=null ? asnUTCTimeClass : (asnUTCTimeClass=classForName("com.pribenix.asn.AsnUTCTime")), AsnTag.TagUTCTime);
		primitiveTypeMap.put(asnGeneralizedTimeClass!=null ? asnGeneralizedTimeClass : (asnGeneralizedTimeClass=classForName("com.pribenix.asn.AsnGeneralizedTime")), AsnTag.TagGeneralizedTime);
		
		primitiveTypeMap.put(asnBooleanClass!=null ? asnBooleanClass : (asnBooleanClass=classForName("com.pribenix.asn.AsnBoolean")), AsnTag.TagBoolean);
		primitiveTypeMap.put(asnIntegerClass!=null ? asnIntegerClass : (asnIntegerClass=classForName("com.pribenix.asn.AsnInteger")), AsnTag.TagInteger);
		primitiveTypeMap.put(asnOctetStringClass!=null ? asnOctetStringClass : (asnOctetStringClass=classForName("com.pribenix.asn.AsnOctetString")), AsnTag.TagOctetString);
		primitiveTypeMap.put(asnBitStringClass!=null ? asnBitStringClass : (asnBitStringClass=classForName("com.pribenix.asn.AsnBitString")), AsnTag.TagBitString);
		primitiveTypeMap.put(asnNullClass!=null ? asnNullClass : (asnNullClass=classForName("com.pribenix.asn.AsnNull")), AsnTag.TagNull);
		primitiveTypeMap.put(asnObjectIdClass!=null ? asnObjectIdClass : (asnObjectIdClass=classForName("com.pribenix.asn.AsnObjectId")), AsnTag.TagObjectId);
		primitiveTypeMap.put(asnRealClass!=null ? asnRealClass : (asnRealClass=classForName("com.pribenix.asn.AsnReal")), AsnTag.TagReal);
	}
	
	/**
	 * Resolved once at class initialization; the ternary reuses a field only if an earlier
	 * initializer already loaded that class, otherwise it loads it now.
	 */
	private static final Class ASN_OBJECT=(asnObjectClass!=null ? asnObjectClass : (asnObjectClass=classForName("com.pribenix.asn.AsnObject"))),
							PRIMITIVE=(asnPrimitiveClass!=null ? asnPrimitiveClass : (asnPrimitiveClass=classForName("com.pribenix.asn.AsnPrimitive"))),
							ENUMERATED=(asnEnumeratedClass!=null ? asnEnumeratedClass : (asnEnumeratedClass=classForName("com.pribenix.asn.AsnEnumerated"))),
							SEQUENCE=(asnSequenceClass!=null ? asnSequenceClass : (asnSequenceClass=classForName("com.pribenix.asn.AsnSequence"))),
							SEQUENCE_OF=(asnSequenceOfClass!=null ? asnSequenceOfClass : (asnSequenceOfClass=classForName("com.pribenix.asn.AsnSequenceOf"))),
							SET=(asnSetClass!=null ? asnSetClass : (asnSetClass=classForName("com.pribenix.asn.AsnSet"))),
							SET_OF=(asnSetOfClass!=null ? asnSetOfClass : (asnSetOfClass=classForName("com.pribenix.asn.AsnSetOf"))),
							CHOICE=(asnChoiceClass!=null ? asnChoiceClass : (asnChoiceClass=classForName("com.pribenix.asn.AsnChoice"))),
							ANY=(asnAnyClass!=null ? asnAnyClass : (asnAnyClass=classForName("com.pribenix.asn.AsnAny")));
	
	/**
	 * Returns null, rather than throwing, for an AsnObject subtype that matches no branch, such as
	 * a choice or any type, and also for a primitive subtype that matches none of the listed
	 * classes; only a class outside the AsnObject hierarchy gets an IllegalArgumentException.
	 */
	public static final AsnTag getTag(Class memberClass)
	{
		// Stays null unless a branch below assigns it, which is how unmatched AsnObject subtypes
		// yield a null result.
		AsnTag tag=null;
		// Primitives are tested first, so a class under AsnPrimitive never reaches the sequence or
		// set checks.
		if (PRIMITIVE.isAssignableFrom(memberClass))
		{
			// The fast path covers only the exact registered classes; e.g. the class loaded for
			// com.pribenix.asn.AsnInteger yields TagInteger here directly.
			tag=(AsnTag)primitiveTypeMap.get(memberClass);
			// A miss means memberClass is a subclass of some primitive, or an unregistered
			// primitive, so the chain below matches by supertype.
			if (tag==null)
			{
				// Checked ahead of the others because AsnEnumerated extends AsnPrimitive but has
				// no map entry; a concrete enumeration subclass misses the map and lands here with
				// TagEnumerated. In the chain that follows the first match wins, so a class
				// assignable to two listed types takes the earlier one's tag.
				if (ENUMERATED.isAssignableFrom(memberClass))
					tag=AsnTag.TagEnumerated;
				else
				if (isType(memberClass, (asnBooleanClass!=null ? asnBooleanClass: (asnBooleanClass=classForName("com.pribenix.asn.AsnBoolean")))))
				  tag=AsnTag.TagBoolean;
				else
				if (isType(memberClass, (asnIntegerClass!=null ? asnIntegerClass: (asnIntegerClass=classForName("com.pribenix.asn.AsnInteger")))))
				  tag=AsnTag.TagInteger;
				else
				if (isType(memberClass, (asnBitStringClass!=null ? asnBitStringClass: (asnBitStringClass=classForName("com.pribenix.asn.AsnBitString")))))
				  tag=AsnTag.TagBitString;
				else
				if (isType(memberClass, (asnOctetStringClass!=null ? asnOctetStringClass: (asnOctetStringClass=classForName("com.pribenix.asn.AsnOctetString")))))
				  tag=AsnTag.TagOctetString;
				else
				if (isType(memberClass, (asnNullClass!=null ? asnNullClass: (asnNullClass=classForName("com.pribenix.asn.AsnNull")))))
				  tag=AsnTag.TagNull;
				else
				if (isType(memberClass, (asnObjectIdClass!=null ? asnObjectIdClass: (asnObjectIdClass=classForName("com.pribenix.asn.AsnObjectId")))))
				  tag=AsnTag.TagObjectId;
				else
				if (isType(memberClass, (asnRealClass!=null ? asnRealClass: (asnRealClass=classForName("com.pribenix.asn.AsnReal")))))
				  tag=AsnTag.TagReal;
				else
				if (isType(memberClass, (asnUTF8StringClass!=null ? asnUTF8StringClass: (asnUTF8StringClass=classForName("com.pribenix.asn.AsnUTF8String")))))
				  tag=AsnTag.TagUTF8;
				else
				if (isType(memberClass, (asnNumericStringClass!=null ? asnNumericStringClass: (asnNumericStringClass=classForName("com.pribenix.asn.AsnNumericString")))))
				  tag=AsnTag.TagNumericString;
				else
				if (isType(memberClass, (asnPrintableStringClass!=null ? asnPrintableStringClass: (asnPrintableStringClass=classForName("com.pribenix.asn.AsnPrintableString")))))
				  tag=AsnTag.TagPrintableString;
				else
				if (isType(memberClass, (asnIA5StringClass!=null ? asnIA5StringClass: (asnIA5StringClass=classForName("com.pribenix.asn.AsnIA5String")))))
				  tag=AsnTag.TagIA5String;
				else
				if (isType(memberClass, (asnT61StringClass!=null ? asnT61StringClass: (asnT61StringClass=classForName("com.pribenix.asn.AsnT61String")))))
				  tag=AsnTag.TagT61String;
				else
				if (isType(memberClass, (asnBMPStringClass!=null ? asnBMPStringClass: (asnBMPStringClass=classForName("com.pribenix.asn.AsnBMPString")))))
				  tag=AsnTag.TagBMPString;
				else
				if (isType(memberClass, (asnVisibleStringClass!=null ? asnVisibleStringClass: (asnVisibleStringClass=classForName("com.pribenix.asn.AsnVisibleString")))))
				  tag=AsnTag.TagVisibleString;
				else
				if (isType(memberClass, (asnGeneralStringClass!=null ? asnGeneralStringClass: (asnGeneralStringClass=classForName("com.pribenix.asn.AsnGeneralString")))))
				  tag=AsnTag.TagGeneralString;
				else
				if (isType(memberClass, (asnUTCTimeClass!=null ? asnUTCTimeClass: (asnUTCTimeClass=classForName("com.pribenix.asn.AsnUTCTime")))))
				  tag=AsnTag.TagUTCTime;
				else
				if (isType(memberClass, (asnGeneralizedTimeClass!=null ? asnGeneralizedTimeClass: (asnGeneralizedTimeClass=classForName("com.pribenix.asn.AsnGeneralizedTime")))))
				  tag=AsnTag.TagGeneralizedTime;
			}
		}
		else
		if (SEQUENCE.isAssignableFrom(memberClass))
			tag=AsnTag.TagSequence;
		else
		if (SEQUENCE_OF.isAssignableFrom(memberClass))
			tag=AsnTag.TagSequenceOf;
		else
		if (SET.isAssignableFrom(memberClass))
			tag=AsnTag.TagSet;
		else
		if (SET_OF.isAssignableFrom(memberClass))
			tag=AsnTag.TagSetOf;
		else
		if (!ASN_OBJECT.isAssignableFrom(memberClass))
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception11"));
		// May be null here, as described for the method; callers must handle that case.
		return tag;
	}
	
	
	
	/**
	 * True for the class loaded from com.pribenix.asn.AsnAny and for any subclass or implementor
	 * of it.
	 */
	public static final boolean isAny(Class memberClass)
	{
		return ANY.isAssignableFrom(memberClass);
	}

	/**
	 * Same assignability rule as isAny, applied to the choice class resolved at initialization.
	 */
	public static final boolean isChoice(Class memberClass)
	{
		return CHOICE.isAssignableFrom(memberClass);
	}

	/**
	 * Class.isInstance returns false for a null object, so this answers false rather than throwing
	 * on null.
	 */
	public static final boolean isInstance(Class memberClass, Object object)
	{
		return memberClass.isInstance(object);
	}

	/**
	 * Argument order is the reverse of isAssignableFrom: this is true when memberClass equals
	 * otherClass or is a subtype of it, e.g. isType(subclass, base) is true and isType(base,
	 * subclass) is false unless they are the same class.
	 */
	public static final boolean isType(Class memberClass, Class otherClass)
	{
		return otherClass.isAssignableFrom(memberClass);
	}
}
