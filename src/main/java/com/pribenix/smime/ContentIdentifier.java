package com.pribenix.smime;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.utils.ArrayUtils;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * RFC 2634 puts forward a couple of attributes (ESS) that are extensions to the
 * CMS using PKCS#9 or other.
 * <p>
 * <p>
 * This class is the nested Object (type OCTET STRING) that resides in one of
 * the attributes.
 */
public class ContentIdentifier extends AsnOctetString {

	/**
	 * Creates a default Content Identifier that is merely a string of bytes.
	 */
	public ContentIdentifier() {
	}

	/**
	 * Constructs a content identifier using some information (byte[]) and a
	 * time. The generated information also is then made devoid any possible
	 * duplicates by adding 16 random bytes to the content identifiers byte[].
	 *
	 * @param infoByte
	 *            the information content (allows one to add other data to
	 *            increase the randomization (i.e. Subject, Issuer of the
	 *            signers key)
	 * @param from
	 *            if set to (null) then uses the current time.
	 */
	public ContentIdentifier(byte[] infoByte, Calendar from) {
		super();

		if (infoByte == null)
			throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_InvalidNullInput",
					new Object[]{infoByte}));

		// A null time means the current time is used.
		if (from == null)
			from = Calendar.getInstance();

		AsnGeneralizedTime agt = new AsnGeneralizedTime(from);
		// The text form of the time, converted with the platform default charset.
		byte[] time = agt.toString().getBytes();

		// Securely generated random bytes
		byte rb[] = new byte[16];
		// A new generator is created on every call.
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(rb);

		// The layout is infoByte, then time text, then 16 random bytes; e.g. 10 info bytes and a
		// 15-byte time string give 41 bytes.
		setValue(ArrayUtils.concatenate(ArrayUtils.concatenate(infoByte, time),
				rb));
	}
}
