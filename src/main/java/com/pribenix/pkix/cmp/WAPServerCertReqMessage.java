/*
 * Pairs a PKCS#10 certification request with certificate request information in a two-member ASN.1
 * sequence. The constructor fills positions 0 and 1 in the member table's order, and the getters
 * cast the same positions back. The table order, the constructor and the getters must therefore
 * change together.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.utils.CreatorException;

public class WAPServerCertReqMessage extends AsnSequence {

        public static final String PKCS10_REQUEST = "PKCS10 Request";
        public static final String CERT_REQUEST_INFOS = "Certificate Request Information";

        /**
         * Each entry loads its class once through classForName and stores it in the matching
         * static field. Those fields have no initializer, so their declarations after this table
         * do not reset the stored classes to null.
         */
        private static AsnMember[] info = {
                new AsnMember(WAPServerCertReqMessage.certificationRequestClass != null ? WAPServerCertReqMessage.certificationRequestClass :
                              (certificationRequestClass = classForName("com.pribenix.pkcs.pkcs10.CertificationRequest")),
                              PKCS10_REQUEST, false),
                new AsnMember(WAPServerCertReqMessage.certRequestInfosClass != null ? WAPServerCertReqMessage.certRequestInfosClass :
                              (certRequestInfosClass = classForName("com.pribenix.pkix.cmp.CertRequestInfos")),
                              CERT_REQUEST_INFOS, false)
        };

        static Class certificationRequestClass;
        static Class certRequestInfosClass;

        public WAPServerCertReqMessage() {
                super(info);
        }

        public WAPServerCertReqMessage(CertificationRequest csr, CertRequestInfos infos) {
                this();
                setValue(  0, csr );
                setValue(  1, infos );
        }

        static Class classForName(String name) {
                try { return Class.forName(name); }
                catch(ClassNotFoundException e) {
                       throw new NoClassDefFoundError(e.getMessage()); }
        }

        /**
         * Only delegates to the parent, so members are created exactly as AsnSequence would create
         * them.
         */
        protected AsnObject createMember(
                Class memberClass, AsnTag memberTag, int index)
                throws CreatorException {
                return super.createMember(memberClass, memberTag, index);
        }

        public CertRequestInfos getCertRequestInfos() {
                return (CertRequestInfos) getValue(1);
        }

        public CertificationRequest getPKCS10Request() {
                return (CertificationRequest) getValue(0);
        }
}
