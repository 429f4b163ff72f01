package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1implicit.PolicyInformation;

import java.util.Vector;

/**
 * A sequence with Certs at index 0 and optional Policies at index 1.
 */
public class SigningCertificate extends AsnSequence {

    //+* Constructor for SigningCertificate. Default constructor for SigningCertificate. *
    public SigningCertificate() {
        super(info);
    }

    //+* Constructor for SigningCertificate. Constructor for SigningCertificate with some fields. *
    public SigningCertificate(SigningCerts sc, SigningPolicies sp) {
        super(info);
        setValue(0, sc);
        // Policies stays unset when sp is null, and the policy getters then return null.
        if(sp != null)
            setValue(1, sp);
    }

    //+* getCertIds. Get value of field contained in SigningCertificate.Certs. *
    public ESSCertID[] getCertIds()
    {
        // Null entries are skipped. Returns null, not an empty array, when no entries remain.
        Vector vector = new Vector();
        for (int i = 0; i < ((SigningCerts)getValue(0)).size(); i++) {
            ESSCertID val = (ESSCertID)((SigningCerts)getValue(0)).getValue(i);
            if (val != null)
                vector.addElement(val);
        }
        if (vector.size() == 0) {
            return null;
        } else {
            ESSCertID aval[] = new ESSCertID[vector.size()];
            vector.copyInto(aval);
            return aval;
        }
    }

    //+* getCertIds. Get value of indicated field contained in SigningCertificate.Certs. *
    public ESSCertID getCertIds(int i)
    {
        // Unlike the array form, this does not filter out null entries.
        return (ESSCertID)((SigningCerts)getValue(0)).getValue(i);
    }

    //+* getPolicyInformation. Get value of certificate's policy information. *
    public PolicyInformation[] getPolicyInformation()
    {
        // Returns null when Policies is absent, but an empty array when it is present with no
        // non-null entries.
        if (getValue(1) == null)
            return null;
        Vector vector = new Vector();
        for (int i = 0; i < ((SigningPolicies)getValue(1)).size(); i++) {
            PolicyInformation pi = (PolicyInformation)((SigningPolicies)getValue(1)).getValue(i);
            if (pi != null)
                vector.addElement(pi);
        }

        PolicyInformation apolicyinformation[] = new PolicyInformation[vector.size()];
        vector.copyInto(apolicyinformation);
        return apolicyinformation;
    }

    //+* getPolicyInformation. Get value of indicated field contained in SigningCertificate.Policies. *
    public PolicyInformation getPolicyInformation(int i)
    {
        if(getValue(1) != null)
            return (PolicyInformation)((SigningPolicies)getValue(1)).getValue(i);
        else
            return null;
    }

    private static AsnMember info[];
    public static final String CERTS = "Certs";
    public static final String POLICIES = "Policies";

    static Class  signingCertsClass;
    static Class  signingPoliciesClass;

    static  {
        info = (new AsnMember[] {
            new AsnMember((signingCertsClass != null) ? signingCertsClass : (signingCertsClass = loadClass("com.pribenix.smime.SigningCerts")), "Certs", false), new AsnMember((signingPoliciesClass != null) ? signingPoliciesClass : (signingPoliciesClass = loadClass("com.pribenix.smime.SigningPolicies")), "Policies", true)
        });
    }

    /**
     * Returns a Class object according to string.
     * @param className name of the class.
     * @return Class. Class associated with ClassLoader.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
