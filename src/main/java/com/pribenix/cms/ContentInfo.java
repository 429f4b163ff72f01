package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.BaseContentInfo;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

public class ContentInfo
    extends BaseContentInfo
{

    static Class class$com$pribenix$asn$AsnObjectId;
    static Class class$com$pribenix$asn$AsnAny;
    private static AsnMember info[] = {
        new AsnMember((class$com$pribenix$asn$AsnObjectId != null) ? class$com$pribenix$asn$AsnObjectId : (class$com$pribenix$asn$AsnObjectId = classForName("com.pribenix.asn.AsnObjectId")), "Type", false), new AsnMember((class$com$pribenix$asn$AsnAny != null) ? class$com$pribenix$asn$AsnAny : (class$com$pribenix$asn$AsnAny = classForName("com.pribenix.asn.AsnAny")), "Content", contentTag, true, null, 0)
    };

    public ContentInfo()
    {
        super(info, "CMSContentInfos");
    }

    public ContentInfo(AsnObject asnobject)
    {
        this(BaseContentInfo.findContentType(asnobject, "CMSContentInfos"), asnobject);
    }

    public ContentInfo(AsnObjectId asnobjectid, AsnObject asnobject)
    {
        super(info, "CMSContentInfos");
        if(asnobjectid == null)
            throw new IllegalArgumentException(CMSLogFacility.getString("CI_OIdIsNull"));
        setValue(0, asnobjectid);
        setValue(1, asnobject);
    }

    public ContentInfo(String s, AsnObject asnobject)
    {
        this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier("CMSContentInfos", s), asnobject);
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
