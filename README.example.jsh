import com.pribenix.asn.*;
AsnObjectId sha1 = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("DigestAlgorithms", "SHA1");
byte[] der = sha1.encode(2);
AsnObjectId back = new AsnObjectId();
back.decode(der, 2);
System.out.println(com.pribenix.utils.ArrayUtils.toHex(der, ' ') + " -> " + back.getValue() + " = " + AsnIdentifierMap.getName("DigestAlgorithms", back));
/exit
