/*
 * Describes an ASN.1 SEQUENCE OF whose elements are ESSCertID objects, and uses one element
 * descriptor that is built at class load and shared by all instances.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SigningCerts extends AsnSequenceOf {

    //+* Constructor for SigningCerts. Default constructor for SigningCerts. *
    public SigningCerts()
    {
        super(info);
    }

    /**
     * essCertIdClass is still null here, so loadClass resolves the element class and caches it.
     */
    private static AsnMember info = new AsnMember((SigningCerts.essCertIdClass != null) ? SigningCerts.essCertIdClass : (essCertIdClass = loadClass("com.pribenix.smime.ESSCertID")), "list", false);

    static Class essCertIdClass;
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
