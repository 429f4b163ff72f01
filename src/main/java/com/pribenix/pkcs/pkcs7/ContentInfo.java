/*
 * Pairs a content-type object identifier with optional content of any type, tagged with
 * contentTag. The type OID is given directly, looked up by name in the ContentInfos table, or
 * derived from the content. Every public route ends in the OID constructor, which rejects null.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

public class ContentInfo
    extends BaseContentInfo
{

    public static final String TABLE = "ContentInfos";
    static Class asnObjectIdClass;
    static Class asnAnyClass;
    /**
     * Type is mandatory; Content is optional (flag true) and carries contentTag.
     */
    private static AsnMember info[] = {
        new AsnMember((asnObjectIdClass != null) ? asnObjectIdClass : (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), "Type", false), new AsnMember((asnAnyClass != null) ? asnAnyClass : (asnAnyClass = classForName("com.pribenix.asn.AsnAny")), "Content", contentTag, true, null, 0)
    };

    /**
     * Lets subclasses supply their own member table and lookup table name.
     */
    protected ContentInfo(AsnMember members[], String s)
    {
        super(members, s);
    }

    public ContentInfo()
    {
        super(info, "ContentInfos");
    }

    public ContentInfo(AsnObject asnobject)
    {
        // findContentType derives the type OID from the content object using the ContentInfos
        // table.
        this(BaseContentInfo.findContentType(asnobject, "ContentInfos"), asnobject);
    }

    public ContentInfo(AsnObjectId asnobjectid, AsnObject asnobject)
    {
        super(info, "ContentInfos");
        // A null OID is rejected with a message from PKCS7LogFacility. The name and content
        // constructors also fail here if their lookup yields null.
        if(asnobjectid == null)
            throw new IllegalArgumentException(PKCS7LogFacility.format("CI_OIdIsNull"));
        setValue(0, asnobjectid);
        setValue(1, asnobject);
    }

    public ContentInfo(String s, AsnObject asnobject)
    {
        this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier("ContentInfos", s), asnobject);
    }

    public AsnObject getContent()
    {
        return getValue(1);
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


}
