package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * The S/MIME capabilities attribute value (RFC 2633 2.5.2), in order of
 * preference:
 * <pre>
 * SMIMECapabilities ::= SEQUENCE OF SMIMECapability
 * </pre>
 */
public class SMIMECapabilities extends AsnSequenceOf {

    //+* Constructor for SMIMECapabilities. Default constructor for SMIMECapabilities. *
    public SMIMECapabilities()
    {
        super(info);
    }

    //+* insert. Insert a capability at the given index. *
    public void insert(int index, SMIMECapability cap)
    {
        members.insertElementAt(cap, index);
    }

    private static AsnMember info = new AsnMember((SMIMECapabilities.smimeCapabilityClass != null) ? SMIMECapabilities.smimeCapabilityClass : (smimeCapabilityClass = loadClass("com.pribenix.smime.SMIMECapability")), "Capabilities", false);

    static Class smimeCapabilityClass;
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
