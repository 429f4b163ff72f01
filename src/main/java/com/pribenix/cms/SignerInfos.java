package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.pkcs.pkcs7.BaseSignerInfos;

/**
  * The following ASN.1 grammar defines the set of signer
  * information structures.
  * <p> The grammar is as follows:
  * <p>
  * SignerInfos ::= SET SIZE (1...MAX) OF SignerInfo
  */
public class SignerInfos extends BaseSignerInfos
{
    static Class signerInfoClass;
    /**
     * Elements decode as CMS SignerInfo, the class SignedData casts each entry to.
     */
    private static AsnMember info =
        new AsnMember((signerInfoClass != null ? signerInfoClass :
                      (signerInfoClass = loadClass(
        "com.pribenix.cms.SignerInfo"))),
                      "Signer Information", false);

    /**
     * <p> Constructs a empty SignerInfos object.
     */
    public SignerInfos()
    {
        // Starts empty. The minimum of one element is met only once entries are added.
        super(info);
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException nfe)
        {
            throw new NoClassDefFoundError(nfe.getMessage());
        }
    }
}
