package com.pribenix.cms;

import java.util.Calendar;

/**
 * The following ASN.1 grammar defines the recipient key identifier
 * structure.
 * <p> The grammar is as follows:
 * <p>
 * RecipientKeyIdentifier ::= SEQUENCE {
 * subjectKeyIdentifier SubjectKeyIdentifier,
 * date GeneralizedTime OPTIONAL,
 * other OtherKeyAttribute OPTIONAL }
 */

public class RecipientKeyIdentifier extends ExtendedKeyIdentifier
{
  /**
    * <p> Constructs an empty RecipientKeyIdentifier.
    */

  public RecipientKeyIdentifier()
  {
  }
  /**
    * <p> Constructs a RecipientKeyIdentifier with a KeyIdentifier.
    * @param key a key identifier
    */

  public RecipientKeyIdentifier(byte[] key)
  {
    // Date and other key attribute are passed as null, so both optional fields stay absent.
    this(key, null, null);
  }

  /**
    * <p> Constructs a RecipientKeyIdentifier consisting of a
    * KeyIdenfitier, Generalized time, and an OtherKeyAttribute.
    * @param key a key identifier
    * @param gt Generalized time
    * @param other other key attribute
    */

  public RecipientKeyIdentifier(byte[] key, Calendar gt, OtherKeyAttribute other)
  {
    // Same SEQUENCE layout as ExtendedKeyIdentifier; this class adds only constructors for the
    // recipient role.
    super(key, gt, other);
  }
}
