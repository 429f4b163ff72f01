/*
 * Lays out a certificate request message as an ASN.1 sequence of a certificate request, a proof of
 * possession and registration information. The class has only an empty constructor, so members are
 * reached through the inherited position-based accessors.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;

/**
 * Certificate request message for requesting certificates.
 **/
public class CertReqMsg extends AsnSequence {

        public static final String CERT_REQUEST   = "Certificate Request";
        public static final String POP            = "Proof Of Possession";
        public static final String REG_INFO       = "Registration Information";


        /**
         * Positions are 0 for the request, 1 for proof of possession and 2 for registration
         * information. The last two carry the true flag. Registration information also has a size
         * constraint from 1 up to MAX entries.
         */
        private static AsnMember[] info = {
                new AsnMember(
                        CertReqMsg.certRequestClass != null ? CertReqMsg.certRequestClass :
                           (certRequestClass = classForName("com.pribenix.pkix.crmf.CertRequest")), CERT_REQUEST, false),
                new AsnMember(	
                        CertReqMsg.proofOfPossessionClass != null ? CertReqMsg.proofOfPossessionClass : 
                          (proofOfPossessionClass = classForName("com.pribenix.pkix.crmf.ProofOfPossession")), POP, true),
                new AsnMember(
                        CertReqMsg.attributeTypeAndValuesClass != null ? CertReqMsg.attributeTypeAndValuesClass :
                          (attributeTypeAndValuesClass = classForName("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues")), REG_INFO , true,new AsnSizeConstraint(1,AsnSizeConstraint.MAX))  };

        static Class certRequestClass;
        static Class proofOfPossessionClass;
        static Class attributeTypeAndValuesClass;
      
        /**
         * Constructor for empty CertReqMsg.
         */
        public CertReqMsg() {
                super(info);
        }
       
        /**
         * Wraps the lookup failure in NoClassDefFoundError, which needs no throws clause inside
         * the static table.
         */
        static Class classForName(String className) {
                try { return Class.forName(className); }
                catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage()); }
        }
}
