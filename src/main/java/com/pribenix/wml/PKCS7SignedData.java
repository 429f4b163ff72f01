/*
 * Converts between a WML SignedContent and a PKCS#7 SignedData, in both directions. The
 * SignedContent constructor fills SignedData slots 0–5 in order: version, digest algorithms,
 * content, an optional X.509 certificate, no CRLs, and one SignerInfo built from the first signer
 * entry and the signature. getSignedContent and verifySignature read those slots back. They take
 * the public key from the certificate in slot 3, or else from a WTLS certificate stored in the
 * signer's unauthenticated "WTLSCertificate" attribute. A properties file loaded once when the
 * class loads chooses whether the content is stored as an encoded ContentInfo or as raw text in a
 * configured character set.
 */
package com.pribenix.wml;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkcs.pkcs7.BaseSignerInfo;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers;
import com.pribenix.pkcs.pkcs7.DigestEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.ExtendedCertificateOrCertificate;
import com.pribenix.pkcs.pkcs7.ExtendedCertificatesAndCertificates;
import com.pribenix.pkcs.pkcs7.SignedData;
import com.pribenix.pkcs.pkcs7.SignerInfos;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.wtls.Identifier;
import com.pribenix.wtls.TextualName;
import com.pribenix.wtls.WTLSCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Properties;

import javax.security.interfaces.ECKey;

public class PKCS7SignedData extends SignedData {
	private static final String USE_RAW_CONTENT = "raw_content";
	private static final String USE_CONTENT_INFO = "content_info";
	/**
	 * Key of the mode setting. A value equal to "content_info", ignoring case and surrounding
	 * spaces, selects encoded-ContentInfo mode, and any other value selects raw text. Every mode
	 * check calls trim() on the looked-up value, so the key must be present in the loaded file.
	 */
	private static final String CONTENT_INFO_USAGE = "contentinfo.usage";
	/**
	 * Key whose value is an integer character-set code. It is parsed with Integer.parseInt and
	 * mapped through CharacterSets.getJavaConverterName wherever raw-text mode converts between
	 * bytes and String.
	 */
	private static final String DEFAULT_CONTENT_ENCODING = "default.content.encoding";
	
	/**
	 * Name of a system property that can replace DEF_MAP_LOC as the resource path of the usage
	 * file.
	 */
	private static final String MAP_LOCATION = "pribenix.ContentInfoUsage";
	private static final String DEF_MAP_LOC = "com/pribenix/config/wml/ContentInfo.usage";
	
	/**
	 * Shared by all instances and filled only by the static block. It stays empty if the resource
	 * is missing or cannot be read.
	 */
	private static Properties contentInfoUsage = new Properties();

	static {
		String mapLoc = DEF_MAP_LOC;

		// If reading the system property raises a SecurityException, mapLoc keeps the default
		// path.
		try {
			mapLoc = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION,DEF_MAP_LOC);
		} catch (SecurityException ex) {
		}

		// Catches Throwable so that a missing or unreadable file is only logged at level 2 and
		// never stops the class from initialising.
		try {
			InputStream in = ApplicationUtils.getResource(mapLoc);
			if (in == null) {
				StaticLog.write(WMLLogFacility.getFacility(), 2,"WML_ContentInfoUsageFileNotFound",new Object[] { mapLoc });
			} else {
				contentInfoUsage.load(in);
				in.close();
			}
		} catch (Throwable t) {
			StaticLog.write(WMLLogFacility.getFacility(), 2,"WML_ErrorReadingContentInfoUsageFile",new Object[] { mapLoc });
			StaticLog.write(WMLLogFacility.getFacility(), 2, t);
		}
	}
	

	/**
	 * constructor 
	 */
	public PKCS7SignedData() {
		super();
	}
	
	/**
	 * constructor 
	 * @param params SignedContent
	 * @exception IOException
	 */
	public PKCS7SignedData(SignedContent params) throws IOException {
		super();
		
		if (params == null) {
			throw new NullPointerException(WMLLogFacility.getString("WML_SignedContentIsNull"));
		}
		
		params.getSignatureInfo();
		params.getSignerInfo();
		params.getContentInfo();
		// Gives a certificate only when the first signer entry is of type 3. For other types slot
		// 3 is left unset, and getSignedContent later falls back to the WTLS attribute.
		Certificate x509Cert = getCertificate(params);

		// Slot indices follow PKCS#7 SignedData field order: version, digestAlgorithms,
		// contentInfo, certificates, crls, signerInfos.
		setValue(0, new AsnInteger(1));
		setValue(1, getDigestAlgorithmIDs());
		setValue(2, getContentInfo(params));
		
		if (x509Cert != null) {
			setValue(3, new ExtendedCertificatesAndCertificates(new Certificate[]{x509Cert}));
		}

		setValue(4, null);
		setValue(5,getSignerInfos(params));
	}

	/**
	 * Get PKCS7 authAttributes
	 * @param params SignedContent
	 * @return authAttributes
	 * @exception IOException
	 * @exception NullPointerException
	 */
	private Attributes getAuthenticatedAttributes(SignedContent params) throws IOException, NullPointerException {
		// Decodes the attribute bytes already encoded in the SignedContent, using the same mode
		// argument 2 as the other decode and encode calls in this class.
		Attributes authAttrs = new Attributes();
		authAttrs.decode(params.getPKCS7AuthAttributes(), 2);
		return authAttrs;
	}

	/**
	 * Get PKCS7 certificate
	 * @param params SignedContent
	 * @return Certificate
	 * @exception IOException
	 */
	private Certificate getCertificate(SignedContent params) throws IOException {
		Certificate cert = null;
		Enumeration signerInfo = params.getSignerInfo();
		SignerInfo info = null;

		// Only the first enumerated signer entry is examined, matching getSignerInfos. Type 3
		// entries are decoded as an X.509 Certificate.
		if (signerInfo.hasMoreElements()) {
			info = (SignerInfo)signerInfo.nextElement();

			if (info.getSignerInfoType() == 3) {
				cert = new Certificate();
				cert.decode(info.getSignerInfo(), 2);
				return cert;
			}
		}

		return null;
	}

	/**
	 * Get PKCS7 ContentInfo
	 * @return WAP ContentInfo
	 * @exception IOException
	 */
	public ContentInfo getContentInfo() throws IOException {
		// Reverse of the content step in the constructor. In content_info mode the stored data
		// bytes are decoded as a ContentInfo. Otherwise they become a String in the configured
		// charset, wrapped together with that charset's name.
		String val = contentInfoUsage.getProperty(CONTENT_INFO_USAGE);

		if (val.trim().equalsIgnoreCase(USE_CONTENT_INFO)) {
			return (ContentInfo)ArrayUtils.decode(new ContentInfo(), super.getData());
		} else {
			String contents = new String(super.getData(),CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))));
			return new ContentInfo(CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))),contents);
		}
	}

	/**
	 * Get PKCS7 ContentInfo
	 * @param content SignedContent
	 * @return PKCS7 ContentInfo
	 * @exception IOException
	 */
	private com.pribenix.pkcs.pkcs7.ContentInfo getContentInfo(SignedContent content) throws IOException {
		// Builds the PKCS#7 "Data" content. In content_info mode the whole ContentInfo is encoded
		// into the octet string. In raw mode only its data bytes are stored, after decoding them
		// to a String and re-encoding them in the configured charset.
		ContentInfo ci = content.getContentInfo();
		
		if (ci != null) {
			String val = contentInfoUsage.getProperty(CONTENT_INFO_USAGE);
			
			if (val.trim().equalsIgnoreCase(USE_CONTENT_INFO)) {
				AsnOctetString oStr = new AsnOctetString(ArrayUtils.encode(ci));
				return new com.pribenix.pkcs.pkcs7.ContentInfo("Data", oStr);
			} else {
				if (ci.isContentPresent()) {
					String contents = new String(ci.getDataContent(),CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))));
					AsnOctetString oStr = new AsnOctetString(contents.getBytes(CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING)))));
					return new com.pribenix.pkcs.pkcs7.ContentInfo("Data", oStr);
				} else {
					// When the ContentInfo has no content, the result is a Data ContentInfo with
					// no octet string.
					return new com.pribenix.pkcs.pkcs7.ContentInfo("Data", null);
				}
			}
		} else {
			throw new NullPointerException(WMLLogFacility.getString("WML_ContentInfoIsNull"));
		}
	}
	
	/**
	 * Get digest algorithm IDs
	 * @return digest algorithm IDs
	 */
	private DigestAlgorithmIdentifiers getDigestAlgorithmIDs() {
		// SHA1 is the only digest algorithm listed. getSignerInfos hard-codes the same identifier,
		// so the two must change together.
		DigestAlgorithmIdentifiers algoIds = new DigestAlgorithmIdentifiers();
		algoIds.addValue(new DigestAlgorithmIdentifier("SHA1", null));
		return algoIds;
	}

	/**
	 * Create SignedContent object from PKCS7SignedData object
	 * @return SignedContent 
	 * @exception IOException
	 */
	public SignedContent getSignedContent() throws IOException {
		SignatureInfo sigInfo = null;
		AuthenticatedAttribute[] authAttrs = null;
		ContentInfo cInfo = null;
		ContentInfo bodyCInfo = null;
		SignerInfo[] certs = null;
		
		String val;

		try {
			val = contentInfoUsage.getProperty(CONTENT_INFO_USAGE);

			if (val.trim().equalsIgnoreCase(USE_CONTENT_INFO)) {
				cInfo = (ContentInfo)ArrayUtils.decode(new ContentInfo(), super.getData());
			} else {
				String contents = new String(super.getData(),CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))));
				cInfo = new ContentInfo(CharacterSets.getJavaConverterName(Integer.parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))),contents);
			}

			// Extract X509 and WTLS certificates
			PublicKey publicKey = null;
			try {
				// Try to get the certificate from X.509 Certificate field
				ExtendedCertificatesAndCertificates extendedCerts = (ExtendedCertificatesAndCertificates) getValue(3);
				// Prefers the X.509 certificate in slot 3. The WTLS attribute is used only when
				// slot 3 is absent or empty.
				if (extendedCerts != null && extendedCerts.size() > 0) {
					ExtendedCertificateOrCertificate val1 = (ExtendedCertificateOrCertificate)extendedCerts.getValue(0);
					Certificate cert = val1.getCertificate();
					publicKey = cert.getPublicKey();
					byte[] value = cert.encode(2);
					// Re-encodes the certificate as a type-3 signer entry, the same form that
					// getCertificate and getSignerInfos decode.
					certs = new SignerInfo[] { new SignerInfo(3, value) };
				} else {
					Attributes p7unAttrs = this.getSignerInfo().getUnauthAttributes();
					AsnSetOf p7wtlsCert = p7unAttrs.findFirst("WTLSCertificate");
					if (p7wtlsCert.size() > 0) {
						WTLSCertificate cert = (WTLSCertificate) ArrayUtils.decode(
								new WTLSCertificate(), ((AsnOctetString) p7wtlsCert
										.getValue(0)).getValue());
						publicKey = cert.getPublicKey();
						certs = new SignerInfo[] { new SignerInfo(cert) };
					} else {
						// Fails when slot 3 has no certificate and the signer has no
						// WTLSCertificate attribute value.
						throw new IOException(WMLLogFacility.getString("WML_SignerInfoNotSupported"));
					}
				}
			} catch (NoSuchAlgorithmException e) {
				StaticLog.write(WMLLogFacility.getFacility(), 2, e);

				throw new IOException(e.toString());
			}

			// Extract encryption algorithm
			if (this.getSignerInfo().getEncryptionAlg().indexOf("ECDSA") >= 0) {
				// convert ASN1 signature to RAW
				byte[] sig = DSAAsnSignature.getRawECDSASignature(this.getSignerInfo().getSignature(), 
								DSAAsnSignature.getPointOrderSize((ECKey) publicKey));
				// PKCS#7 holds ECDSA signatures in ASN.1 form, while SignatureInfo carries the raw
				// P1363 form. The EC key's point order size sets the width of each raw half, so
				// publicKey must be an ECKey here. If neither ECDSA nor RSA matches the algorithm
				// name, sigInfo stays null.
				sigInfo = new SignatureInfo(SignatureInfo.ECDSA_SHA_P1363, sig);
			} else if (this.getSignerInfo().getEncryptionAlg().indexOf("RSA") >= 0) {
				// RSA PKCS#1 signature bytes are passed through unchanged.
				sigInfo = new SignatureInfo(SignatureInfo.RSA_SHA_PKCS1, this.getSignerInfo().getSignature());
			}

			// Extract AuthenticatedAttributes
			if (this.getSignerInfo().getAuthAttributes().findFirst(
					"SigningTime") != null) {
				// Uses a SigningTime authenticated attribute if one is present. Otherwise it reads
				// the first value of RandomNonce, which must then exist.
				authAttrs = new AuthenticatedAttribute[] { 
						new AuthenticatedAttribute(((Time) this.getSignerInfo()
								.getAuthAttributes().findFirst(
										"SigningTime").getValue(0))
								.getTime()) };
			} else {
				authAttrs = new AuthenticatedAttribute[] { 
						new AuthenticatedAttribute(((AsnOctetString) this.getSignerInfo()
						.getAuthAttributes().findFirst(
								"RandomNonce").getValue(0))
						.getValue()) };
			}

			bodyCInfo = cInfo;

			SignedContent content = new SignedContent(1,sigInfo, certs, bodyCInfo, authAttrs );
			return content;
		} catch (IllegalStateException e) {
			StaticLog.write(WMLLogFacility.getFacility(), 2, e);

			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Returns only the first SignerInfo in slot 5; every caller here works with a single signer.
	 */
	private final com.pribenix.pkcs.pkcs7.SignerInfo getSignerInfo() {
		SignerInfos signerInfos = (SignerInfos) getValue(5);
		return (com.pribenix.pkcs.pkcs7.SignerInfo) signerInfos.getValue(0);
	}

	/**
	 * Create PKCS7 SignerInfos from SignedContent 
	 * @param params SignedContent object
	 * @return PKCS7 SignerInfos
	 * @exception IOException
	 */
	private SignerInfos getSignerInfos(SignedContent params) throws IOException {
		SignatureInfo val = params.getSignatureInfo();
		Enumeration signerInfo = params.getSignerInfo();
		ContentInfo cInfo = params.getContentInfo();
		SignerInfo info = null;

		Name issuerName = null;
		BigInteger serialNumber = null;
		Attributes authAttrs = null;
		Attributes pkcs7unAuthAttrs = new Attributes();

		DigestAlgorithmIdentifier digestIds = new DigestAlgorithmIdentifier("SHA1", null);
		DigestEncryptionAlgorithmIdentifier encryptionIds = null;

		// Authenticated attributes are decoded before the signer entry is checked, so malformed
		// attribute bytes fail first.
		authAttrs = getAuthenticatedAttributes(params);

		if (signerInfo.hasMoreElements()) {
			info = (SignerInfo)signerInfo.nextElement();

			switch (info.getSignerInfoType()) {
			// For an X.509 signer, the issuer name and serial number identify the signing
			// certificate.
			case 3:
				Certificate cert = new Certificate();
				cert.decode(info.getSignerInfo(), 2);
				issuerName = cert.getIssuerName();

				serialNumber = new BigInteger(cert.getSerialNumber());
				break;
			// Type 0 has no certificate in the signer entry. The content data is tried as a WTLS
			// certificate. On success the issuer is an empty RDN sequence and the serial is zero,
			// since one zero byte gives BigInteger 0. On failure both stay null.
			case 0:
				AsnSetOf certs = null;

				if (cInfo.isContentPresent() && cInfo.getDataContent() != null) {									
					try {
						WTLSCertificate wtlsCert = (WTLSCertificate) ArrayUtils.decode(new WTLSCertificate(), cInfo.getDataContent());

						issuerName = new Name(new RDNSequence());
						serialNumber = new BigInteger(new byte[1]);

						certs = new AsnSetOfAny();
						
						certs.addValue(new AsnOctetString(ArrayUtils.encode(wtlsCert)));
						
						pkcs7unAuthAttrs.addValue(new Attribute("WTLSCertificate", certs));

					} catch (IOException ex) {
						//The content info does not contain a valid WTLS certificate
					}
				}
				break;
			// Type 2 carries an encoded WTLS certificate. The certificate is copied into the
			// unauthenticated WTLSCertificate attribute, which is where getSignedContent and
			// verifySignature look for it.
			case 2:
				WTLSCertificate wtlsCert = new WTLSCertificate(
						new ByteArrayInputStream(info.getSignerInfo()));

				if (wtlsCert != null) {
					Identifier ident = wtlsCert.getIssuerName();

					// Identifier type 1 holds a textual name, which becomes a single CN. For
					// example, a name of Root gives cn="Root". Type 255 holds X.509 name bytes
					// that are decoded directly. Any other type throws Error, not IOException.
					if (ident.getIdentifierType() == 1) {
						if (ident.getIdentifierValue() != null) {
							X509Name x509 = new X509Name("cn=\""+ ((TextualName) ident.getIdentifierValue()).toNameString() + "\"");
							
							issuerName = new Name(AsnTag.TagSequence, x509);
						}
					} else if (ident.getIdentifierType() == 255) { //X509shortcut
						X509Name x509Name = new X509Name();
						x509Name.decode((byte[]) ident.getIdentifierValue(), 2);
						issuerName = new Name(AsnTag.TagSequence, x509Name);
					} else {
						throw new Error(WMLLogFacility.getString("WML_WtlsCertificateIsNull"));
					}

					// The certificate hash bytes are read as a two's-complement big-endian
					// integer. A first byte of 0x80 or above therefore gives a negative serial
					// number.
					serialNumber = new BigInteger(wtlsCert.getCertificateHash());

					certs = new AsnSetOfAny();

					certs.addValue(new AsnOctetString(ArrayUtils.encode(wtlsCert)));

					pkcs7unAuthAttrs.addValue(new Attribute("WTLSCertificate", certs));
				} else {
					throw new IOException(WMLLogFacility.getString("WML_WtlsCertificateIsNull"));
				}
				break;
			default:
				throw new IOException(WMLLogFacility.getString("WML_SignerInfoTypeNotSupported",new Object[] { new Integer(info.getSignerInfoType())}));
			}

			// A SignatureInfo is required. Its algorithm code chooses both the PKCS#7 encryption
			// algorithm identifier and the signature form.
			if (val != null) {
				byte[] sign = null;
				if (val.getSignatureAlgorithm() == SignatureInfo.RSA_SHA_PKCS1) {
					encryptionIds = new DigestEncryptionAlgorithmIdentifier("RSA", null);
					sign = val.getSignature();
				} else if (val.getSignatureAlgorithm() == SignatureInfo.ECDSA_SHA_P1363) {
					encryptionIds = new DigestEncryptionAlgorithmIdentifier("ECDSA", null);
					// Converts the raw P1363 signature to ASN.1 form, the reverse of the
					// conversion in getSignedContent.
					sign = DSAAsnSignature.getAsnECDSASignature(val.getSignature());
				} else {
					throw new IOException(WMLLogFacility.getString("WML_SignAlgorithmNotSupported",new Object[] { String.valueOf(val.getSignatureAlgorithm()) }));
				}
			
				SignerInfos signerInfos = new SignerInfos();
				signerInfos.addValue(new com.pribenix.pkcs.pkcs7.SignerInfo(
						issuerName, serialNumber, digestIds, encryptionIds, sign, authAttrs, pkcs7unAuthAttrs));

				return signerInfos;

			} else {
				throw new NullPointerException(WMLLogFacility.getString("WML_SignatureIsNull"));
			}
		} else {
			throw new NullPointerException(WMLLogFacility.getString("WML_SignerInfoIsNull"));
		}
	}
	
	/**
	 * Verify signature
	 * @return true if the signature is valid
	 * @exception SignatureException
	 */
	public boolean verifySignature() throws SignatureException {
		// Uses the same key lookup as getSignedContent. Here a missing WTLS attribute, or any
		// other lookup failure, is logged and rethrown as SignatureException.
		BaseSignerInfo signerInfo = getSignerInfo();
		PublicKey publicKey = null;
		try {
			ExtendedCertificatesAndCertificates extendedCerts = (ExtendedCertificatesAndCertificates) getValue(3);
			if (extendedCerts != null && extendedCerts.size() > 0) {
				ExtendedCertificateOrCertificate val = (ExtendedCertificateOrCertificate)extendedCerts.getValue(0);
				Certificate cert = val.getCertificate();
				publicKey = cert.getPublicKey();
			} else {
				WTLSCertificate cert = (WTLSCertificate) ArrayUtils.decode(new WTLSCertificate(),
						((AsnOctetString) signerInfo.getUnauthAttributes().findFirst("WTLSCertificate").getValue(0)).getValue());
				publicKey = cert.getPublicKey();
			}
		} catch (Exception e) {
			StaticLog.write(WMLLogFacility.getFacility(), 2, e);

			throw new SignatureException(e.toString());
		}

		// Returns false without a key instead of passing null to the verification.
		if (publicKey == null) {
			return false;
		}

		return super.verifySignature(publicKey, null);
	}
}
