package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.BaseContentInfo;

/**
 * <code>EncapsulatedContentInfo</code> represents the content to be secured
 * by the CMS protocol.  It associates content type identifiers with the
 * content they represent.
 * <pre>
 *   EncapsulatedContentInfo ::= SEQUENCE {
 *       eContentType  ContentType,
 *       eContent  [0]  OCTET STRING OPTIONAL }
 * </pre>
 */
public class EncapsulatedContentInfo extends com.pribenix.pkcs.pkcs7.BaseContentInfo {

  public static final String TABLE = "EncapsulatedContentInfos";

  /**
   * These fields are filled while the static info array initialises, before any constructor runs.
   */
  static Class asnObjectIdClass;
  static Class asnOctetStringClass;

  private static AsnMember info[] = {
    new AsnMember(
      asnObjectIdClass != null
        ? asnObjectIdClass
        : (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")),
      "Type",
      false),

    new AsnMember(
      asnOctetStringClass != null
        ? asnOctetStringClass
        : (asnOctetStringClass =
            classForName("com.pribenix.asn.AsnOctetString")),
      "Content",
      contentTag,
      true)
  };

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Construct a new uninitialized EncapsulatedContentInfo.
   */
  public EncapsulatedContentInfo() {
    super(info, TABLE);
  }

  /**
   * Decodes an Encapsulated ContentInfo from the supplied object
   *
   * @param content the Asn1 Object containing the Encapsulated ContentInfo
   * @throws AsnException an exception occurred during encoding
   */
  public EncapsulatedContentInfo(AsnObject content) throws AsnException {
    // The whole encoding of content becomes eContent, and its type is looked up in TABLE.
    this(findContentType(content, TABLE),
         new AsnOctetString(content.encode(2)));
  }

  /**
   * Construct an EncapsulatedContentInfo with
   * the specified content type and
   * its content
   */
  public EncapsulatedContentInfo(AsnObjectId contentType, AsnOctetString content) {
    super(info, TABLE);

    // A content type is required, while a null content leaves the optional eContent absent.
    if (contentType == null) {
      throw new IllegalArgumentException(
        CMSLogFacility.getString("CI_OIdIsNull"));
    }

    setValue(0, contentType);
    if (content != null) {
      setValue(1, content);
    }
  }

  /**
   * contentName is resolved to an identifier through TABLE.
   */
  public EncapsulatedContentInfo(String contentName, byte[] content) {
    this(
      (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(
         TABLE,
         contentName
       ),
      content != null
        ? new AsnOctetString(content)
        : null);
  }

  public byte[] getContent() {
    AsnOctetString eContent = (AsnOctetString)getValue(1);
    return eContent != null ? eContent.getValue() : null;
  }

  /**
   * For type "Data", in any letter case, the raw octet string is returned. Other types decode
   * eContent into an object created from the type identifier, and the result is null when eContent
   * is absent.
   */
  public AsnObject getContentObject() throws AsnException {
    if (getContentType().equalsIgnoreCase("Data")) {
      return (AsnOctetString)getValue(1);
    } else {
      byte[] eContent = getContent();
      if (eContent == null) {
        return null;
      }
      AsnObject content = AsnObject.create(
        (AsnObjectId)getValue(0),
        getTableName(0));
      content.decode(eContent, 1);
      return content;
    }
  }
}
