package com.pribenix.pkix;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnTime;
import com.pribenix.pkix.cmp.RevDetails;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.crmf.OptionalValidity;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Calendar;

/**
 * Class which simply encapsulate a <code>RevDetails</code> and acts as a wrapper that 
 * gives access to its fields.
 */
public class RevocationDetail {

	// Attribute
	RevDetails details;

	/**
	 * Empty constructor: creates a new <code>RevDetails</code>
	 */
	public RevocationDetail() 
	{
		// A new detail always starts with an empty template at index 0, so the template accessors
		// below can use it without a null check.
		details = new RevDetails();
		details.setValue(0, new CertTemplate());
	}

	/**
	 * Creates a <code>RevocationDetail</code> from a <code>RevDetails</code>.
	 */
	public RevocationDetail(RevDetails details)
	{
		// The given RevDetails is wrapped, not copied. It must already hold a template at index 0,
		// or the template accessors fail with NullPointerException.
		this.details = details;
	}

	/**
	 * Adds an extension to the CRL entry extensions of this
	 * <code>RevocationDetail</code>. If no extensions yet defined, a new <code>Extensions</code> is created.
	 */
	public void addCRLExtension(Extension ext) 
	{
		// Index 3 of RevDetails holds the CRL entry extensions; the list is created on first use.
		Extensions extensions = (Extensions) details.getValue(3);

		if (extensions == null)
		{
			extensions = new Extensions();
			details.setValue(3, extensions);
		}
		
		// Writing at index size() appends after the last extension.
		extensions.setValue(extensions.size(), ext);
	}

	/**
	 * Adds an extension to the optional extension of the certificate template which will correspond
	 * to this <code>RevocationDetail</code>. If no extensions yet defined, a new <code>Extensions</code> is created.
	 */
	public void addCertificateExtension(Extension ext) 
	{
		CertTemplate certificate = getCertificateTemplate();
		// Index 9 of the template holds the certificate extensions, created on first use like the
		// CRL ones.
		Extensions extensions = (Extensions) certificate.getValue(9);
		
		if (extensions == null)
		{
			extensions = new Extensions();
			certificate.setValue(9, extensions);
		}

		extensions.setValue(extensions.size(), ext);
	}

	/**
	 * Returns the <code>extension</code> at the given position in the extension chain
	 * of the CRL entry.
	 * @param					index		The position in the chain 
	 * @return					The matching extension.
	 */
	public Extension getCRLExtension(int index) 
	{
		Extensions extensions = (Extensions) details.getValue(3);

		// With no extension list at all this throws IllegalArgumentException rather than returning
		// null.
		if (extensions != null)
			return (Extension) extensions.getValue(index);
		else
			throw new IllegalArgumentException(PKIXLogFacility.getString("Extensions_Missing"));
	}

	/**
	 * Gets the CRL entry extensions.
	 * @return					The corresponding <code>Extensions</code>. Could be null.
	 */
	public Extensions getCRLExtensions() 
	{
		return (Extensions) details.getValue(3);
	}

	/**
	 * Returns the certificate validity end time.
	 * @return					The end time, null if not set.
	 */
	public Calendar getCertificateEndTime() 
	{
		// Get first the validity.
		OptionalValidity validity = (OptionalValidity) getCertificateTemplate().getValue(4);
		// Index 4 of the template is the optional validity; its index 0 is the start time and
		// index 1 the end time.
		if (validity == null)
			return null;

		// Get then the time end part.
		Time time = (Time) validity.getValue(1);
		if (time == null)
			return null;

		return ((AsnTime) time.getChoice()).getValue();
	}

	/**
	 * Returns the <code>extension</code> at the given position in the extension chain
	 * of the certificate template.
	 * @param		index			The position in the chain 
	 * @return						The matching extension.
	 */
	public Extension getCertificateExtension(int index) 
	{
		CertTemplate certificate = getCertificateTemplate();
		Extensions extensions = (Extensions) certificate.getValue(9);

		if (extensions != null)
			return (Extension) extensions.getValue(index);
		else
			throw new IllegalArgumentException(PKIXLogFacility.getString("Extensions_Missing"));
	}

	/**
	 * Gets the certificate bytes forming the serial number.
	 * In JAVA, you can rebuild it using:
	 * 		new BigInteger(1, serialNumber);
	 * @return					The corresponding serial number buffer, null if not set.
	 */
	public byte [] getCertificateSerialNumber() 
	{
		BigInteger serialNumber = (BigInteger) 
			getCertificateTemplate().getSerialNum();
		if (serialNumber != null)
			return BigIntegerUtils.byteArray(serialNumber);
		
		return null;
	}

	/**
	 * Returns the certificate validity start time.
	 * @return					The start time, null if not set.
	 */
	public Calendar getCertificateStartTime() 
	{
		// Get first the validity.
		OptionalValidity validity = (OptionalValidity) getCertificateTemplate().getValue(4);
		if (validity == null)
			return null;
		
		// Get then the time start part.
		Time time = (Time) validity.getValue(0);
		if (time == null)
			return null;

		return ((AsnTime) time.getChoice()).getValue();
	}

	/**
	 * Gets the certificate template which corresponds to this revocation detail.
	 * @return					The certificate template.
	 */
	public CertTemplate getCertificateTemplate() 
	{
		return (CertTemplate) details.getValue(0);
	}

	/**
	 * Gets the certificate version.
	  * @return					The certificate version. -1 if not set.
	 */
	public int getCertificateVersion() 
	{
		AsnInteger version = (AsnInteger) getCertificateTemplate().getValue(0);
		if (version != null)
			return version.getInt();

		// -1 stands for an absent version; setCertificateVersion only stores 0, 1 or 2.
		return -1;
	}

	/**
	 * Gets the <code>RevDetails</code> associated to this object.
	 * Used by <code>RevocationRequestMessage</code>.
	 * @return					The corresponding <code>RevDetails</code>.
	 */
	public RevDetails getDetail()
	{
		return details;
	}

	/**
	 * Gets the certificate issuer identifier.
	 * @return					The corresponding raw bit string value, null if not set.
	 */
	public byte [] getIssuerIdentifier() 
	{
		// Index 7 is the issuer unique identifier and index 8 the subject one; the raw bit string
		// content is returned.
		AsnBitString identifier = (AsnBitString) getCertificateTemplate().getValue(7);
		if (identifier == null)
			return null;

		return identifier.getRawValue();
	}

	/**
	 * Gets the certificate issuer name.
	 * @return					The corresponding issuer name.
	 */
	public Name getIssuerName() 
	{
		// Index 3 holds the issuer name and index 5 the subject name.
		Name name = (Name) getCertificateTemplate().getValue(3);
		if (name != null)
			return name;

		return null;
	}

	/**
	 * Returns the number of extensions in the CRL entry extension chain.
	 * @return					The corresponding number of extensions.
	 */
	public int getNumberCRLExtensions() 
	{
		Extensions extensions = (Extensions) details.getValue(3);
		if (extensions == null)
			return 0;

		return extensions.size();
	}

	/**
	 * Returns the number of extensions in the certificate extension chain.
	 * @return					The corresponding number of extensions.
	 */
	public int getNumberCertificateExtensions() 
	{
		Extensions extensions = (Extensions) getCertificateTemplate().getValue(9);
		if (extensions == null)
			return 0;

		return extensions.size();
	}

	/**
	 * Gets the matching public key, previously set.
	 * @return					The matching public key, null if not set.
	 */
	public PublicKey getPublicKey() throws MessageException 
	{
		// Index 6 holds the subject public key info.
		SubjectPublicKeyInfo pkbi = (SubjectPublicKeyInfo) 
			getCertificateTemplate().getValue(6);
		if (pkbi != null)
			try {
				return pkbi.getKey();
			} catch(NoSuchAlgorithmException e) {
				// An unknown key algorithm is logged, then raised as a MessageException carrying
				// the original exception text.
				StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
				throw new MessageException(e.toString());
			}

		return null;
	}

	/**
	 * Gets the signature algorithm name.
	 * @return					The certificate signature algorithm name, null if not set.
	 */
	public String getSignatureAlgorithmName() 
	{
		// Index 2 holds the signature algorithm identifier, read for both its name and its
		// parameters.
		SignatureAlgorithmIdentifier signature = (SignatureAlgorithmIdentifier) 
			getCertificateTemplate().getValue(2);
		if (signature != null)
			return signature.getAlgorithm();

		return null;
	}

	/**
	 * Gets the signature algorithm parameters.
	 * @return					The corresponding <code>AlgorithmParameters</code>, null if not set.
	 */
	public AlgorithmParameters getSignatureAlgorithmParameters() 
	{
		SignatureAlgorithmIdentifier signature = (SignatureAlgorithmIdentifier) 
			getCertificateTemplate().getValue(2);
		if (signature != null)
			return signature.getParameters();

		return null;
	}

	/**
	 * Gets the certificate subject identifier.
	 * @return					The corresponding raw bit string value, null if not set.
	 */
	public byte [] getSubjectIdentifier() 
	{
		AsnBitString identifier = (AsnBitString) getCertificateTemplate().getValue(8);
		if (identifier == null)
			return null;

		return identifier.getRawValue();
	}

	/**
	 * Gets the certificate subject name.
	 * @return					The corresponding subject name.
	 */
	public Name getSubjectName() 
	{
		Name name = (Name) getCertificateTemplate().getValue(5);
		if (name != null)
			return name;

		return null;
	}

	/**
	 * Gets the whole <code>Validity</code> of the certificate template.
	 * @return					The corresponding start and end times, inside of the
	 *			given <code>OptionalValidity</code>. null if not set.
	 */
	public OptionalValidity getValidity() 
	{
		OptionalValidity validity = (OptionalValidity) getCertificateTemplate().getValue(4);
		if (validity != null)
			return validity;

		return null;
	}

	//------------------------------------------------------------------------------
	// Creation support
	//------------------------------------------------------------------------------

	/**
	 * Sets the certificate validity end time.
	 * The validity is created if not already set.
	 * @param		time			The desired end time.
	 */
	public void setCertificateEndTime(Calendar time) 
	{
		CertTemplate certificate = getCertificateTemplate();
	
		// Gets the validity or create it if not already set.
		OptionalValidity validity = (OptionalValidity)
			certificate.getValue(4);
		// The validity is created on first use, so setting the end time keeps any start time
		// already set.
		if (validity == null)
		{
			validity = new OptionalValidity();
			certificate.setValue(4, validity);
		}
		
		validity.setValue(1, new Time(time));
	}

	/**
	 * Sets the certificate serial number.
	 * @param serialNumber	Array of bytes forming the serial number, read as unsigned.
	 */
	public void setCertificateSerialNumber(byte [] serialNumber) 
	{
		// The value is always read as positive: {0xFF} gives 255, not -1, and an empty array gives
		// 0. A null array throws NullPointerException.
		getCertificateTemplate().setValue(
			1,
			new AsnInteger(new BigInteger(1, serialNumber)));	
	}

	/**
	 * Sets the certificate validity start time.
	 * The validity is created if not already set.
	 * @param		time			The desired start time.
	 */
	public void setCertificateStartTime(Calendar time) 
	{
		CertTemplate certificate = getCertificateTemplate();
	
		// Gets the validity or create it if not already set.
		OptionalValidity validity = (OptionalValidity)
			certificate.getValue(4);
		if (validity == null)
		{
			validity = new OptionalValidity();
			certificate.setValue(4, validity);
		}

		// Same lazy creation as for the end time; an end time already set is kept.
		validity.setValue(0, new Time(time));
	}

	/**
	 * Sets the new certificate template fields.
	 * @param		template		The certificate template.
	 */
	public void setCertificateTemplate(CertTemplate template) 
	{
		// Rejecting null keeps index 0 set, which every template accessor relies on.
		if (template == null)
			throw new NullPointerException(PKIXLogFacility.getString("Null_Template"));

		details.setValue(0, template);
	}

	/**
	 * Sets the new certificate version.
	 * @param		certificateVersion			The desired version. Should be 0, 1 or 2.
	 */
	public void setCertificateVersion(int certificateVersion) 
	{
		CertTemplate certificate = getCertificateTemplate();

		// Checked before anything is written, so an invalid version leaves the template unchanged.
		if ((certificateVersion != 0) && (certificateVersion != 1) && (certificateVersion != 2))
			throw new IllegalArgumentException(PKIXLogFacility.getString("InvalidCertificate_Version"));

		certificate.setValue(0, new com.pribenix.pkix.pkix1explicit.Version(certificateVersion));
	}

	/**
	 * Sets the certificate issuer identifier.
	 * @param		identifier			The desired bit string value.
	 */
	public void setIssuerIdentifier(byte [] identifier) 
	{
		getCertificateTemplate().setValue(
			7,
			new AsnBitString(identifier));
	}

	/**
	 * Sets a new certificate issuer name.
	 * @param		issuerName			The desired issuer name.
	 */
	public void setIssuerName(Name issuerName) 
	{
		CertTemplate certificate = getCertificateTemplate();
		// A null name fails here with NullPointerException; a name with no choice set is rejected
		// before index 3 is written.
		if (issuerName.getChoice() == null)
			throw new IllegalArgumentException(PKIXLogFacility.getString("InvalidIssuer_Name"));

		certificate.setValue(3, issuerName);
	}

	/**
	 * Sets the certificate public key.
	 * A null key is rejected with a <code>NullPointerException</code>.
	 * @param		publicKey			The desired matching public key.
	 */
	public void setPublicKey(PublicKey publicKey) throws MessageException 
	{
		CertTemplate certificate = getCertificateTemplate();

		if (publicKey == null)
			throw new NullPointerException(PKIXLogFacility.getString("InvalidPublic_Key"));

		SubjectPublicKeyInfo pkbi = new SubjectPublicKeyInfo();
		try {
			// The key's encoded form is decoded into a new SubjectPublicKeyInfo. On IOException
			// the error is logged and the template is left unchanged, because index 6 is only
			// written afterwards.
			pkbi.decode(publicKey.getEncoded(), 2);
		} catch(IOException e) {
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
		certificate.setValue(6, pkbi);
	}

	/**
	 * Sets the signature algorithm name and its parameters.
	 * @param		name			The desired signature algorithm name.
	 * @param		parameters		The signature algorithm parameters.
	 */
	public void setSignatureAlgorithm(String name, AlgorithmParameters parameters) 
	{
		getCertificateTemplate().setValue(
			2,
			new SignatureAlgorithmIdentifier(name, parameters));
	}

	/**
	 * Sets the certificate subject identifier.
	 * @param		identifier			The desired bit string value.
	 */
	public void setSubjectIdentifier(byte [] identifier) 
	{
		getCertificateTemplate().setValue(
			8,
			new AsnBitString(identifier));
	}

	/**
	 * Sets a new certificate subject name.
	 * @param		subjectName			The desired subject name.
	 */
	public void setSubjectName(Name subjectName) 
	{
		CertTemplate certificate = getCertificateTemplate();
		// As for the issuer, a name with no choice set is rejected before index 5 is written.
		if (subjectName.getChoice() == null)
			throw new IllegalArgumentException(PKIXLogFacility.getString("InvalidSubject_Name"));

		certificate.setValue(5, subjectName);
	}

	/**
	 * Sets the certificate validity.
	 * @param		validity			The desired validity.
	 */
	public void setValidity(OptionalValidity validity) 
	{
		getCertificateTemplate().setValue(4, validity);
	}

}
