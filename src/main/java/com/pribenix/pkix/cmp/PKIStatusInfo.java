/*
 * Models a status sequence of an AsnInteger status code, optional PKIFreeText lines and an
 * optional AsnNamedBitString of failure bits, and renders it as readable text. The int constants
 * are the status codes and the failure bit positions. The static get*String methods map them to
 * CMPLogFacility messages, and toFriendlyString combines getStatus, getFailureInfo and getTextInfo
 * into three labelled rows.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.utils.Bits;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;

public class PKIStatusInfo extends AsnSequence
{
	public static final int STATUS_GRANTED = 0;
	public static final int STATUS_GRANTED_MODS = 1;
	public static final int STATUS_REJECTED = 2;
	public static final int STATUS_WAITING = 3;
	public static final int STATUS_REVOCATION_WARNING = 4;
	public static final int STATUS_REVOCATION_NOTIFICATION = 5;
	public static final int STATUS_KEY_UPDATE_WARNING = 6;

	/**
	 * Failure constants are bit positions in the failure bit string, not codes; toFriendlyString
	 * tests bit i for each i from 0 up to the Bits size.
	 */
	public static final int FAILURE_BAD_ALGORITHM = 0;
	public static final int FAILURE_BAD_INTEGRITY = 1;
	public static final int FAILURE_BAD_REQUEST = 2;
	public static final int FAILURE_BAD_TIME = 3;
	public static final int FAILURE_BAD_CERTIFICATE_ID = 4;
	public static final int FAILURE_BAD_FORMAT = 5;
	public static final int FAILURE_WRONG_AUTHORITY = 6;
	public static final int FAILURE_INCORRECT_DATA = 7;
	public static final int FAILURE_MISSING_TIMESTAMP = 8;
	public static final int FAILURE_BAD_POP = 9;
	public static final int FAILURE_CERT_REVOKED = 10;
	public static final int FAILURE_CERT_CONFIRMED = 11;
	public static final int FAILURE_WRONG_INTEGRITY = 12;
	public static final int FAILURE_BAD_RECIP_NONCE = 13;
	public static final int FAILURE_TSA_TIME_NOT_AVAILABLE = 14;
	public static final int FAILURE_TSA_UNACCEPTED_POLICY = 15;
	public static final int FAILURE_TSA_UNACCEPTED_EXTENSION = 16;
	public static final int FAILURE_ADD_INFO_NOT_AVAILABLE = 17;
	public static final int FAILURE_BAD_SENDER_NONCE = 18;
	public static final int FAILURE_BAD_CERT_TEMPLATE = 19;
	public static final int FAILURE_SIGNER_UNTRUSTED = 20;
	public static final int FAILURE_TXID_IN_USE = 21;
	public static final int FAILURE_UNSUPP_VERSION = 22;
	public static final int FAILURE_NOT_AUTHORIZED = 23;
	public static final int FAILURE_SYSTEM_UNAVAIL = 24;
	public static final int FAILURE_SYSTEM_FAILURE = 25;
	public static final int FAILURE_DUPLICATE_CERT_REQ = 26;

	public static final String STATUS = "Status";
	public static final String TEXT_INFO = "Text Information";
	public static final String FAILURE_INFO = "Failure Information";

	/**
	 * Position 0 is the status, 1 the text and 2 the failure bits; only the status entry passes a
	 * false trailing flag, and it is the one member the full constructor always sets.
	 */
	private static AsnMember[] info =
	{
		new AsnMember(
			PKIStatusInfo.asnIntegerClass != null ? PKIStatusInfo.asnIntegerClass : (
				asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
				STATUS, false),
		new AsnMember(
			PKIStatusInfo.pkiFreeTextClass != null ? PKIStatusInfo.pkiFreeTextClass : (
				pkiFreeTextClass = loadClass("com.pribenix.pkix.cmp.PKIFreeText")),
				TEXT_INFO, true),
		new AsnMember(
			PKIStatusInfo.asnNamedBitStringClass != null ? PKIStatusInfo.asnNamedBitStringClass : (
				asnNamedBitStringClass =
					loadClass("com.pribenix.asn.AsnNamedBitString")),
					FAILURE_INFO, true)
	};

	/**
	 * Row labels are fetched once at class initialization; the length of DETAILS_H also sets the
	 * indent of continuation text lines.
	 */
	private static final String nl = StringUtils.NL;
	private static final String STATUS_H = CMPLogFacility.getString("PSI_Status");
	private static final String REASONS_H = CMPLogFacility.getString("PSI_Reasons");
	private static final String DETAILS_H = CMPLogFacility.getString("PSI_Details");

	static Class asnIntegerClass;
	static Class pkiFreeTextClass;
	static Class asnNamedBitStringClass;

	public PKIStatusInfo()
	{
		super(info);
	}

	/**
	 * The parameter info hides the static member table, which reaches the base class through
	 * this(); a null text or null failure set leaves position 1 or 2 untouched by this
	 * constructor.
	 */
	public PKIStatusInfo(int status, String info , Bits failure)
	{
		this();

		setValue(0, new AsnInteger(status));

		if(info != null)
		{
			setValue(1, new PKIFreeText(info));
		}

		if(failure != null)
		{
			setValue(2, new AsnNamedBitString(failure));
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns null when no failure bit string is stored, which toFriendlyString treats as having
	 * no reasons.
	 */
	public Bits getFailureInfo()
	{
		AsnNamedBitString asnFailure = (AsnNamedBitString) getValue(2);

		return asnFailure != null ? asnFailure.getValue() : null;
	}

	/**
	 * Builds the message key from the bit position, e.g. 9 gives PSI_Failure_9.
	 */
	public static final String getFailureString(int i)
	{
		return CMPLogFacility.getString("PSI_Failure_" + i);
	}

	/**
	 * Unlike getFailureInfo there is no null check here, so the status member must be present.
	 */
	public int getStatus()
	{
		AsnInteger asnStatus = (AsnInteger) getValue(0);

		return asnStatus.getInt();
	}

	public static final String getStatusString(int i)
	{
		return CMPLogFacility.getString("PSI_Status_" + i);
	}

	public PKIFreeText getTextInfo()
	{
		return (PKIFreeText) getValue(1);
	}

	public String toFriendlyString(int indent)
	{
		Bits b = getFailureInfo();
		StringBuffer reasons = new StringBuffer();

		if(b != null)
		{
			// Each set bit adds its quoted name followed by a comma and a space, e.g. bits 1 and 9
			// give "a", "b", and trimming two characters then drops the final comma and space but
			// keeps the closing quote.
			for(int i = 0; i < b.size(); i++)
			{
				if(b.get(i))
				{
					reasons.append('"').append(getFailureString(i)).append("\", ");
				}
			}

			if(reasons.length() > 0)
			{
				reasons.setLength(reasons.length() - 2);
			}
		}

		PKIFreeText ftext = getTextInfo();
		StringBuffer details = new StringBuffer();

		// Requiring at least one line keeps getText(0) and the trailing newline trim from running
		// on empty text.
		if(ftext != null && ftext.size() > 0)
		{
			details.append(ftext.getText(0)).append(nl);

			for(int i = 1; i < ftext.size(); i++)
			{
				// Continuation lines are indented by indent plus the label length, e.g. 2 + 10 =
				// 12, the column where the first line's text starts after the prefix s and
				// DETAILS_H.
				Indent.indent(details, indent + DETAILS_H.length()).append(
					ftext.getText(i)).append(nl);
			}

			details.setLength(details.length() - nl.length());
		}

		String s = Indent.indent(indent);

		// Every row ends with nl, the last included, and empty reasons or details leave just the
		// label on their row.
		return new StringBuffer(s).append(STATUS_H).append(
			getStatusString(getStatus())).append(nl).append(s).append(REASONS_H).append(
				reasons).append(nl).append(s).append(DETAILS_H).append(
					details).append(nl).toString();
	}
}
