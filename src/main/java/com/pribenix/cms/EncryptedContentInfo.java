/*
 * CMS form of the PKCS #7 encrypted content info; it adds a name-based constructor and reports its
 * own identifier table, CMSContentInfos.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * <pre>
 * EncryptedContentInfo ::= SEQUENCE {
 *   contentType ContentType,
 *   contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *   encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 *
 * EncryptedContent ::= OCTET STRING
 *
 * ContentEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 * </pre>
 */

public class EncryptedContentInfo extends com.pribenix.pkcs.pkcs7.EncryptedContentInfo {

  public static final String TABLE = "CMSContentInfos";

  public EncryptedContentInfo() {
    super();
  }

  public EncryptedContentInfo(
    AsnObjectId contentType,
    ContentEncryptionAlgorithmIdentifier contentEncryptionAlgId,
    byte[] encryptedContent) {

    super(contentType, contentEncryptionAlgId, encryptedContent);
  }

  /**
   * Looks the content name up in the CMS table to get its object identifier, then builds the
   * algorithm identifier from keyEncAlgName and params before delegating.
   */
  public EncryptedContentInfo(
    String contentName,
    String keyEncAlgName,
    AlgorithmParameters params,
    byte[] encryptedContent) {

    this(
      (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(
        TABLE,
        contentName),

      new ContentEncryptionAlgorithmIdentifier(keyEncAlgName, params),

      encryptedContent);
  }

  /**
   * Returns the CMS table, the same one the name-based constructor uses to look up content names.
   */
  protected String getTableName() {
    return TABLE;
  }
}
