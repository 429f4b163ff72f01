package com.pribenix.asn;

/**
 * This class represents the abstract class for primitive ASN objects.
 *
 * <p>A <i>primitive</i> ASN object is the "leaf" of an ASN value in a message. For example, in the following ASN fragment <b>Int</b>
 * and <b>MyString</b> are primitive types because, when completely defined in ASN, they really define a fixed, non-interpreted
 * contents of an ASN value.</p>
 *
 * <pre>
 *              MyNumber ::= [APPLICATION 10] IMPLICIT INTEGER (0.255)
 *              MyString ::= [APPLICATION 20] IMPLICIT OCTET STRING (SIZE(1..100))
 * </pre>
 *
 * <p>This class cannot be created directly.</p>
 *
 * @see AsnObject
 **/

public abstract class AsnPrimitive extends AsnObject
{
    /**
     * Creates an <b>AsnPrimitive</b> with a given default tag.
     *
     * @param tag The object's default tag.
     * @see AsnTag
     **/

    AsnPrimitive (AsnTag tag)
    {
        // This constructor is package-private, so only classes in this package can extend
        // AsnPrimitive directly.
        super (tag);
    }
}
