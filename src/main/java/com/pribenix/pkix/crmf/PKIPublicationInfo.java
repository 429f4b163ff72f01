/*
 * Pairs an integer action with an optional SinglePubInfos member in an ASN.1 sequence at indices 0
 * and 1. publish() reads the action back as a yes/no result.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PKIPublicationInfo extends AsnSequence {
    public static final String ACTION = "Action";
    public static final String INFOS = "Publication Information";
    private static AsnMember[] info = {new AsnMember(PKIPublicationInfo.asnIntegerClass != null ? PKIPublicationInfo.asnIntegerClass : (PKIPublicationInfo.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), "Action", false), new AsnMember(PKIPublicationInfo.singlePubInfosClass != null ? PKIPublicationInfo.singlePubInfosClass : (PKIPublicationInfo.singlePubInfosClass = loadClass("com.pribenix.pkix.crmf.SinglePubInfos")), "Publication Information", true)};

    public PKIPublicationInfo() {
        super(info);
    }

    public PKIPublicationInfo(int action, SinglePubInfos pubInfos) {
        super(info);
        this.setValue(0, new AsnInteger(action));
        // A null pubInfos leaves member 1 unset rather than storing a null.
        if (pubInfos != null) {
            this.setValue(1, pubInfos);
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public SinglePubInfos getPubInfos() {
        return (SinglePubInfos)this.getValue(1);
    }

    /**
     * Only an action of exactly 1 counts as publishing; 0, 2 or any other value gives false. This
     * expects the action member to be set, as the two-argument constructor always does.
     */
    public boolean publish() {
        AsnInteger action = (AsnInteger)this.getValue(0);
        return action.getInt() == 1;
    }

    static Class asnIntegerClass;
    static Class singlePubInfosClass;
}
