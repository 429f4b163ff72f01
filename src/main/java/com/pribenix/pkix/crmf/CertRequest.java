/*
 * Describes a certificate request as an ASN.1 sequence of an integer request identifier, a
 * certificate template and controls, with a single empty constructor.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class CertRequest extends AsnSequence {

     public static final String REQUEST_ID = "Request Identifier";
     public static final String TEMPLATE = "Certificate Template";
     public static final String CONTROLS = "Controls";

        /**
         * Table order fixes positions 0, 1 and 2. Only the controls entry carries the true flag;
         * the identifier and template entries carry false.
         */
        private static AsnMember[] info = {
                        new AsnMember(CertRequest.asnIntegerClass != null ? CertRequest.asnIntegerClass  :
                              (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), REQUEST_ID, false),

                        new AsnMember(CertRequest.certTemplateClass != null ? CertRequest.certTemplateClass :
                              (certTemplateClass  = classForName("com.pribenix.pkix.crmf.CertTemplate")), TEMPLATE,
                              false),

                        new AsnMember(CertRequest.controlsClass != null ? CertRequest.controlsClass : (controlsClass =
                              classForName("com.pribenix.pkix.crmf.Controls")), CONTROLS, true)
        };

        /**
         * These caches start null. The first table entry that refers to each class fills it, and
         * because the fields have no initializer, their later declarations do not wipe the value.
         */
        static Class asnIntegerClass;

        static Class certTemplateClass;

        static Class controlsClass;

        public CertRequest() {
                super(info);
        }
       
        static Class classForName(String name) {
                try { return Class.forName(name); }
                catch(ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage()); }
        }


}
