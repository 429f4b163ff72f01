/*
 * Describes the body of a CMP PKI message as an ASN.1 CHOICE, where each alternative pairs a
 * display name, a tag and the class that holds its content. The whole set sits in one static
 * member table, which both constructors hand to the AsnChoice superclass. The table is built
 * during class initialization. Each content class is resolved by name through loadClass and cached
 * in a static Class field, so later entries of the same type reuse it. Many request kinds share
 * CertReqMessages and many responses share CertRepMessage, so the tag, not the content class,
 * tells those alternatives apart.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

public class PKIBody extends AsnChoice
{
	/**
	 * Labels passed as the member name of each info entry; all of them are distinct, so each one
	 * names exactly one alternative.
	 */
	public static final String INIT_REQ = "Initialization Request";
	public static final String INIT_RESP = "Initialization Response";
	public static final String CERT_REQ = "Certificate Request";
	public static final String CERT_RESP = "Certificate Response";
	public static final String PKCS10_REQ = "Certificate Request(PKCS10)";
	public static final String POP_REQ = "Proof of Possession Request";
	public static final String POP_RESP = "Proof of Possession Response";
	public static final String UPDATE_REQ = "Update Request";
	public static final String UPDATE_RESP = "Update Response";
	public static final String RECOVERY_REQ = "Recovery Request";
	public static final String RECOVERY_RESP = "Recovery Response";
	public static final String REVOCATION_REQ = "Revocation Request";
	public static final String REVOCATION_RESP = "Revocation Response";
	public static final String CROSS_CERT_REQ = "Cross Certification Request";
	public static final String CROSS_CERT_RESP = "Cross Certification Response";
	public static final String CA_KEY_UPDATE = "CA Key Update Request";
	public static final String CERT_ANN = "Certificate Announcement";
	public static final String REVOCATION_ANN = "Revocation Announcement";
	public static final String CRL_ANN = "CRL Announcement";
	/**
	 * PKI_CONFIRM, POLL_REQUEST, NO_RESPONSE and WTLS_REG_USER_REQ are all mapped to AsnNull in
	 * info, so for these alternatives the tag alone carries the meaning.
	 */
	public static final String PKI_CONFIRM = "PKIConfirmation";
	public static final String NESTED_MESSAGE = "Nested Message";
	public static final String INFO_REQ = "Information Request";
	public static final String INFO_RESP = "Information Response";
	public static final String ERROR_MSG = "Error Message";
	public static final String CERT_CONFIRM = "Certificate Confirm";
	public static final String POLL_REQUEST = "Polling Request";
	public static final String POLL_RESPONSE = "Polling Response";
	/**
	 * The transport polling request is the only alternative whose content class is AsnInteger.
	 */
	public static final String TRANS_POLL_REQUEST = "Transport Polling Request";
	public static final String TRANS_POLL_RESPONSE = "Transport Polling Response";
	public static final String NO_RESPONSE = "Negative Poll Response";
	public static final String WAP_SERVER_CERT_REQ = "WAP Server Certificate Request";
	public static final String WTLS_REG_USER_REQ = "WTLS Reg User Request";
	public static final String WAP_SERVER_CERT_RESP = "WAP Server Certificate Response";
	public static final String WAP_CLIENT_CERT_REQ = "WAP Client Certificate Request";
	public static final String WAP_CLIENT_CERT_RESP = "WAP Client Certificate Response";

	/**
	 * Tags 0 through 26 follow the order of the name constants, from Initialization Request to
	 * Polling Response. Each tag field appears in exactly one info entry, and no two entries share
	 * a tag.
	 */
	public static final AsnTag tagInitReq = new AsnTag(0, true);
	public static final AsnTag tagInitResp = new AsnTag(1, true);
	public static final AsnTag tagCertReq = new AsnTag(2, true);
	public static final AsnTag tagCertResp = new AsnTag(3, true);
	public static final AsnTag tagPKCS10Req = new AsnTag(4, true);
	public static final AsnTag tagPOPReq = new AsnTag(5, true);
	public static final AsnTag tagPOPResp = new AsnTag(6, true);
	public static final AsnTag tagKeyUpdReq = new AsnTag(7, true);
	public static final AsnTag tagKeyUpdResp = new AsnTag(8, true);
	public static final AsnTag tagKeyRecReq = new AsnTag(9, true);
	public static final AsnTag tagKeyRecResp = new AsnTag(10, true);
	public static final AsnTag tagRevReq = new AsnTag(11, true);
	public static final AsnTag tagRevResp = new AsnTag(12, true);
	public static final AsnTag tagCrossCertReq = new AsnTag(13, true);
	public static final AsnTag tagCrossCertResp = new AsnTag(14, true);
	public static final AsnTag tagCAUpdAnn = new AsnTag(15, true);
	public static final AsnTag tagCertAnn = new AsnTag(16, true);
	public static final AsnTag tagRevAnn = new AsnTag(17, true);
	public static final AsnTag tagCRLAnn = new AsnTag(18, true);
	public static final AsnTag tagPKIConfirm = new AsnTag(19, true);
	public static final AsnTag tagNested = new AsnTag(20, true);
	public static final AsnTag tagInfoReq = new AsnTag(21, true);
	public static final AsnTag tagInfoResp = new AsnTag(22, true);
	public static final AsnTag tagError = new AsnTag(23, true);
	public static final AsnTag tagCertConfirm = new AsnTag(24, true);
	public static final AsnTag tagPollReq = new AsnTag(25, true);
	public static final AsnTag tagPollResp = new AsnTag(26, true);
	/**
	 * These three tags use the three-argument constructor with 192 as the first argument and
	 * numbers 1 to 3. The wireless tags below use the same first argument with numbers counted
	 * from WIRELESS_START_TAG, so the two ranges must not overlap.
	 */
	public static final AsnTag tagNoResp = new AsnTag(192, 1, true);
	public static final AsnTag tagTransPollReq = new AsnTag(192, 2, true);
	public static final AsnTag tagTransPollRsp = new AsnTag(192, 3, true);
	
	/**
	 * With a start of 10 the five wireless tags get numbers 10 through 14; for example
	 * tagWAPClientCertResp is 10 + 4 = 14. Any start of 4 or more keeps them clear of tagNoResp
	 * through tagTransPollRsp, which use 1 to 3 with the same first argument.
	 */
	private static final int WIRELESS_START_TAG = 10;
	public static final AsnTag tagWAPServerCertReq = new AsnTag(192, WIRELESS_START_TAG, true);
	public static final AsnTag tagWTLSRegUserReq = new AsnTag(192, WIRELESS_START_TAG + 1, true);
	public static final AsnTag tagWAPServerCertResp = new AsnTag(192, WIRELESS_START_TAG + 2, true);
	public static final AsnTag tagWAPClientCertReq = new AsnTag(192, WIRELESS_START_TAG + 3, true);
	public static final AsnTag tagWAPClientCertResp = new AsnTag(192, WIRELESS_START_TAG + 4, true);

	/**
	 * Each entry reads its cached Class field and calls loadClass only while that field is still
	 * null, then assigns the result back. A class listed several times is therefore loaded once:
	 * CertReqMessages backs five request alternatives and CertRepMessage backs six responses.
	 * Reads are qualified with PKIBody because the fields are declared further down, and a
	 * simple-name read would be an illegal forward reference; assignment by simple name is
	 * allowed.
	 */
	protected static AsnMember[] info = { 
			new AsnMember(PKIBody.certReqMessagesClass != null ? PKIBody.certReqMessagesClass : (certReqMessagesClass = loadClass("com.pribenix.pkix.crmf.CertReqMessages")), INIT_REQ,
					tagInitReq, false),
			new AsnMember(PKIBody.certRepMessageClass != null ? PKIBody.certRepMessageClass : (certRepMessageClass = loadClass("com.pribenix.pkix.cmp.CertRepMessage")), INIT_RESP,
					tagInitResp, false),
			new AsnMember(PKIBody.certReqMessagesClass != null ? PKIBody.certReqMessagesClass : (certReqMessagesClass = loadClass("com.pribenix.pkix.crmf.CertReqMessages")), CERT_REQ,
					tagCertReq, false),
			new AsnMember(PKIBody.certRepMessageClass != null ? PKIBody.certRepMessageClass : (certRepMessageClass = loadClass("com.pribenix.pkix.cmp.CertRepMessage")), CERT_RESP,
					tagCertResp, false),
			new AsnMember(PKIBody.certificationRequestClass != null ? PKIBody.certificationRequestClass : (certificationRequestClass = loadClass("com.pribenix.pkcs.pkcs10.CertificationRequest")), PKCS10_REQ,
					tagPKCS10Req, false),
			new AsnMember(PKIBody.popoDecKeyChallContentClass != null ? PKIBody.popoDecKeyChallContentClass : (popoDecKeyChallContentClass = loadClass("com.pribenix.pkix.cmp.POPODecKeyChallContent")),
					POP_REQ, tagPOPReq, false),
			new AsnMember(PKIBody.popoDecKeyRespContentClass != null ? PKIBody.popoDecKeyRespContentClass : (popoDecKeyRespContentClass = loadClass("com.pribenix.pkix.cmp.POPODecKeyRespContent")),
					POP_RESP, tagPOPResp, false),
			new AsnMember(PKIBody.certReqMessagesClass != null ? PKIBody.certReqMessagesClass : (certReqMessagesClass = loadClass("com.pribenix.pkix.crmf.CertReqMessages")), UPDATE_REQ,
					tagKeyUpdReq, false),
			new AsnMember(PKIBody.certRepMessageClass != null ? PKIBody.certRepMessageClass : (certRepMessageClass = loadClass("com.pribenix.pkix.cmp.CertRepMessage")),
					UPDATE_RESP, tagKeyUpdResp, false),
			new AsnMember(PKIBody.certReqMessagesClass != null ? PKIBody.certReqMessagesClass : (certReqMessagesClass = loadClass("com.pribenix.pkix.crmf.CertReqMessages")), RECOVERY_REQ,
					tagKeyRecReq, false),
			new AsnMember(PKIBody.keyRecRepContentClass != null ? PKIBody.keyRecRepContentClass : (keyRecRepContentClass = loadClass("com.pribenix.pkix.cmp.KeyRecRepContent")),
					RECOVERY_RESP, tagKeyRecResp, false),
			new AsnMember(PKIBody.revReqContentClass != null ? PKIBody.revReqContentClass : (revReqContentClass = loadClass("com.pribenix.pkix.cmp.RevReqContent")), REVOCATION_REQ,
					tagRevReq, false),
			new AsnMember(PKIBody.revRepContentClass != null ? PKIBody.revRepContentClass : (revRepContentClass = loadClass("com.pribenix.pkix.cmp.RevRepContent")), REVOCATION_RESP,
					tagRevResp, false),
			new AsnMember(PKIBody.certReqMessagesClass != null ? PKIBody.certReqMessagesClass : (certReqMessagesClass = loadClass("com.pribenix.pkix.crmf.CertReqMessages")), CROSS_CERT_REQ,
					tagCrossCertReq, false),
			new AsnMember(PKIBody.certRepMessageClass != null ? PKIBody.certRepMessageClass : (certRepMessageClass = loadClass("com.pribenix.pkix.cmp.CertRepMessage")), CROSS_CERT_RESP,
					tagCrossCertResp, false),
			new AsnMember(PKIBody.caKeyUpdAnnContentClass != null ? PKIBody.caKeyUpdAnnContentClass : (caKeyUpdAnnContentClass = loadClass("com.pribenix.pkix.cmp.CAKeyUpdAnnContent")),
					CA_KEY_UPDATE, tagCAUpdAnn, false),
			new AsnMember(PKIBody.certificateClass != null ? PKIBody.certificateClass : (certificateClass = loadClass("com.pribenix.pkix.pkix1explicit.Certificate")), CERT_ANN,
					tagCertAnn, false),
			new AsnMember(PKIBody.revAnnContentClass != null ? PKIBody.revAnnContentClass : (revAnnContentClass = loadClass("com.pribenix.pkix.cmp.RevAnnContent")), REVOCATION_ANN,
					tagRevAnn, false),
			new AsnMember(PKIBody.crlAnnContentClass != null ? PKIBody.crlAnnContentClass : (crlAnnContentClass = loadClass("com.pribenix.pkix.cmp.CRLAnnContent")), CRL_ANN, tagCRLAnn,
					false),
			new AsnMember(PKIBody.asnNullClass != null ? PKIBody.asnNullClass : (asnNullClass = loadClass("com.pribenix.asn.AsnNull")), PKI_CONFIRM, tagPKIConfirm, false),
			new AsnMember(PKIBody.pkiMessageClass != null ? PKIBody.pkiMessageClass : (pkiMessageClass = loadClass("com.pribenix.pkix.cmp.PKIMessage")), NESTED_MESSAGE, tagNested,
					false),
			new AsnMember(PKIBody.genMsgContentClass != null ? PKIBody.genMsgContentClass : (genMsgContentClass = loadClass("com.pribenix.pkix.cmp.GenMsgContent")), INFO_REQ, tagInfoReq,
					false),
			new AsnMember(PKIBody.genRepContentClass != null ? PKIBody.genRepContentClass : (genRepContentClass = loadClass("com.pribenix.pkix.cmp.GenRepContent")), INFO_RESP,
					tagInfoResp, false),
			new AsnMember(PKIBody.errorMsgContentClass != null ? PKIBody.errorMsgContentClass : (errorMsgContentClass = loadClass("com.pribenix.pkix.cmp.ErrorMsgContent")), ERROR_MSG,
					tagError, false),
			new AsnMember(PKIBody.certsStatusClass != null ? PKIBody.certsStatusClass : (certsStatusClass = loadClass("com.pribenix.pkix.cmp.CertsStatus")), CERT_CONFIRM,
					tagCertConfirm, false),
			new AsnMember(PKIBody.asnNullClass != null ? PKIBody.asnNullClass : (asnNullClass = loadClass("com.pribenix.asn.AsnNull")), POLL_REQUEST, tagPollReq, false),
			new AsnMember(PKIBody.pollRepContentClass != null ? PKIBody.pollRepContentClass : (pollRepContentClass = loadClass("com.pribenix.pkix.cmp.PollRepContent")), POLL_RESPONSE,
					tagPollResp, false),
			new AsnMember(PKIBody.asnNullClass != null ? PKIBody.asnNullClass : (asnNullClass = loadClass("com.pribenix.asn.AsnNull")), NO_RESPONSE, tagNoResp, false),
			new AsnMember(PKIBody.asnIntegerClass != null ? PKIBody.asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), TRANS_POLL_REQUEST, tagTransPollReq,
					false),
			new AsnMember(PKIBody.transportPollRepContentClass != null ? PKIBody.transportPollRepContentClass : (transportPollRepContentClass = loadClass("com.pribenix.pkix.cmp.TransportPollRepContent")),
					TRANS_POLL_RESPONSE, tagTransPollRsp, false),
			new AsnMember(PKIBody.wapServerCertReqMessageClass != null ? PKIBody.wapServerCertReqMessageClass : (wapServerCertReqMessageClass = loadClass("com.pribenix.pkix.cmp.WAPServerCertReqMessage")), WAP_SERVER_CERT_REQ,
					tagWAPServerCertReq, false),
			new AsnMember(PKIBody.asnNullClass != null ? PKIBody.asnNullClass : (asnNullClass = loadClass("com.pribenix.asn.AsnNull")), WTLS_REG_USER_REQ, tagWTLSRegUserReq, false),
			new AsnMember(PKIBody.certRepMessageClass != null ? PKIBody.certRepMessageClass : (certRepMessageClass = loadClass("com.pribenix.pkix.cmp.CertRepMessage")), WAP_SERVER_CERT_RESP,
					tagWAPServerCertResp, false),
			new AsnMember(PKIBody.wapClientCertReqMessageClass != null ? PKIBody.wapClientCertReqMessageClass : (wapClientCertReqMessageClass = loadClass("com.pribenix.pkix.cmp.WAPClientCertReqMessage")), WAP_CLIENT_CERT_REQ,
					tagWAPClientCertReq, false),
			new AsnMember(PKIBody.certRepMessageClass != null ? PKIBody.certRepMessageClass : (certRepMessageClass = loadClass("com.pribenix.pkix.cmp.CertRepMessage")), WAP_CLIENT_CERT_RESP,
					tagWAPClientCertResp, false)
			};

	// Member classes, resolved on first use while building the member table
	static Class certReqMessagesClass;
	/**
	 * These declarations must stay without initializers. They come after info in the source, so an
	 * initializer such as = null would run after the table is built and reset the values stored
	 * while building it.
	 */
	static Class certRepMessageClass;
	static Class certificationRequestClass;
	static Class popoDecKeyChallContentClass;
	static Class popoDecKeyRespContentClass;
	static Class keyRecRepContentClass;
	static Class revReqContentClass;
	static Class revRepContentClass;
	static Class caKeyUpdAnnContentClass;
	static Class certificateClass;
	static Class revAnnContentClass;
	static Class crlAnnContentClass;
	static Class asnNullClass;
	static Class pkiMessageClass;
	static Class genMsgContentClass;
	static Class genRepContentClass;
	static Class errorMsgContentClass;
	static Class certsStatusClass;
	static Class pollRepContentClass;
	static Class asnIntegerClass;
	static Class transportPollRepContentClass;
	static Class wapServerCertReqMessageClass;
	static Class wapClientCertReqMessageClass;
	
	/**
	 * Passes only the shared member table. Every instance receives the same static info array, so
	 * it must not be altered for one instance.
	 */
	public PKIBody()
	{
		super(info);
	}

	/**
	 * Each tag field above appears in exactly one info entry, next to the class for that
	 * alternative. Passing one of those tags with obj of the paired class therefore lines up with
	 * the table, e.g. tagCertReq with a CertReqMessages value.
	 */
	public PKIBody(AsnTag tagObj, AsnObject obj)
	{
		super(info, tagObj, obj);
	}

	static Class loadClass(String clsName)
	{
		try
		{
			// Class.forName resolves the name with PKIBody's own class loader and initializes the
			// loaded class before returning it.
			return Class.forName(clsName);
		}
		catch (ClassNotFoundException caught)
		{
			// Only the message of the ClassNotFoundException is kept; it is not attached as a
			// cause. Because NoClassDefFoundError is an Error, it leaves the static initializer
			// unwrapped and puts PKIBody into an erroneous state, so later uses of PKIBody fail
			// with NoClassDefFoundError as well.
			throw new NoClassDefFoundError(caught.getMessage());
		}
	}
}
