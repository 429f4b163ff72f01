/*
 * Builds CMS ContentInfo values on the PKCS#7 base class, resolving content types in the
 * CMSContentInfos table. Every constructor ends in the superclass with the same member table.
 */
package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.BaseContentInfo;

import com.pribenix.asn.AsnAny;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

/*
 * The CMS ContentInfo: the PKCS#7 one, its content types taken from the table CMSContentInfos.
 */
public class ContentInfo
    extends com.pribenix.pkcs.pkcs7.ContentInfo
{

    /**
     * Content is an optional ANY carrying the inherited contentTag, and its type is defined by the
     * OID in member 0.
     */
    private static AsnMember info[] = {
        new AsnMember(AsnObjectId.class, "Type", false), new AsnMember(AsnAny.class, "Content", contentTag, true, null, 0)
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
        // A null OID is rejected whichever constructor supplied it, before any member is set.
        if(asnobjectid == null)
            throw new IllegalArgumentException(CMSLogFacility.getString("CI_OIdIsNull"));
        setValue(0, asnobjectid);
        setValue(1, asnobject);
    }

    public ContentInfo(String s, AsnObject asnobject)
    {
        this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier("CMSContentInfos", s), asnobject);
    }
}
