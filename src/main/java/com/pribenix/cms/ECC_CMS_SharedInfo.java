package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

/*
 * The shared information of the ANSI X9.63 key derivation in CMS (RFC 3278):
 *
 * ECC-CMS-SharedInfo ::= SEQUENCE {
 *     keyInfo         AlgorithmIdentifier,
 *     entityUInfo [0] EXPLICIT OCTET STRING OPTIONAL,
 *     suppPubInfo [2] EXPLICIT OCTET STRING }
 */
class ECC_CMS_SharedInfo extends AsnSequence {

  static Class keyEncryptionAlgorithmIdentifierClass;
  static Class asnOctetStringClass;

  /**
   * Looks a class up by name. A missing class becomes NoClassDefFoundError, so building the member
   * table fails during class initialisation.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Member order follows the SEQUENCE: index 0 is keyInfo, 1 is the optional [0] entityUInfo, 2 is
   * the [2] suppPubInfo. The constructor's setValue indexes depend on it.
   */
  private static AsnMember info[] = {
    new AsnMember(
      keyEncryptionAlgorithmIdentifierClass != null
        ? keyEncryptionAlgorithmIdentifierClass
        : (keyEncryptionAlgorithmIdentifierClass =
            classForName("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")),
      "Key Info",
      false),
    new AsnMember(
      asnOctetStringClass != null
        ? asnOctetStringClass
        : (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
      "Entity U Info",
      new AsnTag(0L, true),
      true),
    new AsnMember(
      asnOctetStringClass != null
        ? asnOctetStringClass
        : (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
      "Supp Pub Info",
      new AsnTag(2L, true),
      false)
  };

  /**
   * @param wrapAlg the key wrap algorithm (KeyEncryptionAlgorithms name)
   * @param ukm the user keying material, or null
   * @param keyBits the size of the key encryption key in bits
   */
  ECC_CMS_SharedInfo(String wrapAlg, byte[] ukm, int keyBits) throws InvalidAlgorithmParameterException {
    super(info);
    AlgParameterConverter converter = AlgInfoMap.getAlgParamConverter(wrapAlg);
    // Without a parameter converter the wrap algorithm cannot give a keyInfo, so construction
    // stops here.
    if (converter == null) {
      throw new InvalidAlgorithmParameterException(
        CMSLogFacility.getString("KEKRI_NoParamConv", new Object[] { wrapAlg }));
    }
    setValue(0, converter.genKEAlgId(wrapAlg, keyBits, null));
    // With no ukm the optional entityUInfo member is not set.
    if (ukm != null) {
      setValue(1, new AsnOctetString(ukm));
    }
    // suppPubInfo carries keyBits as four big-endian bytes, e.g. 128 gives 00 00 00 80.
    setValue(2, new AsnOctetString(new byte[] {
      (byte)(keyBits >>> 24), (byte)(keyBits >>> 16), (byte)(keyBits >>> 8), (byte)keyBits }));
  }
}
