/*
 * Verifies a message's protection. It first looks for a signer among the trusted certificates of a
 * CertStore. If none verifies, it tries untrusted signers and accepts one whose issuer chain
 * reaches a trusted certificate and validates. Chains are built recursively by matching each
 * certificate's authority key identifier and issuer name against stored subjects. Validation
 * checks the validity period, the CA basic constraints and path length, the key usage, and each
 * signature against the next certificate's key. verifyChain(Message) adds the message's
 * certificates to the untrusted list first, so every call enlarges the shared store.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1implicit.AuthorityKeyIdentifier;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Calendar;
import java.util.Vector;

/**
  * Builds and verifies certificate chains using the certificates held in a
  * CertStore.
  */
public class CertChainEvaluator {
	/**
	 * Shared by every lookup and by chain building; verifyChain(Message) writes the message's
	 * certificates into it.
	 */
	CertStore cert_store;

	/**
	 * A sender equal to this empty directory name is treated as absent, so the lookup relies on
	 * the key identifier alone.
	 */
	private static final GeneralName NULL_DN = new GeneralName("directory:");

	/**
	 * Cached Class for java.security.Signature, filled on first use by verifySig or
	 * verifyChain(Certificate[], Calendar).
	 */
	static Class signatureClass;

public CertChainEvaluator() {	
	cert_store = new CertStore();
}

/**
  * @param cert_store
  */
public CertChainEvaluator(CertStore cert_store) {
	this.cert_store = cert_store;
}

/**
  * @param factory
  */
private static final boolean canSign(ExtensionFactory factory, boolean isCA)
	throws AsnException
{
	// Without a Key Usage extension any certificate passes. Otherwise only the bit for its role
	// counts, so a CA certificate carrying just digitalSignature fails.
	AsnNamedBitString key_usage = (AsnNamedBitString)
		factory.getExtension("Key Usage");

	// Key usage bit 0 is digitalSignature, bit 5 is keyCertSign.
	return
		key_usage == null ||
		(!isCA && key_usage.getValue().get(0)) ||
		(isCA && key_usage.getValue().get(5));
}

/**
  * @param	s	the class name.
  */
static Class classForName(String s) {
    // Turns the checked ClassNotFoundException into an unchecked error so the call can sit inside
    // field initialisers and expressions.
    try {
        return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception) {
        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
}

/**
  * @param x509cert
  */
private static final boolean certIsValid(Certificate x509cert,
					 Calendar day,
					 boolean isCA,
					 int pathLength)
	throws AsnException
{
	ExtensionFactory factory =
		new ExtensionFactory(x509cert.getExtensions());

	Validity validity = x509cert.getValidity();

	// The before and after tests are strict, so a day equal to the start or expiration still
	// counts as valid. The CA tests are applied only when isCA is set.
	return !(day.before(validity.getStart()) ||
	         day.after(validity.getExpiration())) &&
	       (!isCA || (isCACert(factory) && pathLengthOk(factory, pathLength))
	       ) &&
	       canSign(factory, isCA);
}

/**
 * Returns null, never an empty list, when the input is null, when both selectors are null, or when
 * nothing matches.
 */
public static final Certificates findCerts(Certificates certs,
					   AuthorityKeyIdentifier aki,
					   GeneralName cert_name)
	throws AsnException
{
	if (certs == null)
		return null;
	if (aki == null && cert_name == null)
		return null;

	byte [] key_id =
		aki != null ? aki.getKeyIdentifier() : null;

	BigInteger serial =
		aki != null ? aki.getSerialNumber() : null;
	// The issuer names in the identifier are used only together with a serial number. A serial
	// without a key identifier needs both the serial and the issuer name to match.
	GeneralNames aki_cert_name = serial != null ?
		aki.getCertIssuer() : null;
	Certificates matching_certs = new Certificates();

	for (int i = 0 ; i < certs.size() ; i++) {
		Certificate x509cert =
			(Certificate)certs.getValue(i);
		byte [] matching_key_id =
			key_id != null ? getSubjectKeyId(x509cert) : null;
		// Member 1 of the TBSCertificate is the serial number.
		BigInteger matching_serial = serial != null ?
			((AsnInteger)x509cert.getTBSCertificate()
					.getValue(1))
					.getBigInteger() : null;

		// With a key identifier, only the subject key identifier is compared and any serial is
		// ignored, so certificates lacking that extension never match. Without one, the serial and
		// issuer must match if a serial is given. A given cert_name must match in every case.
		if (((key_id != null &&
			  matching_key_id != null &&
			  ArrayUtils.areEqual(matching_key_id, key_id)) ||
			 (key_id == null &&
			  (serial == null ||
			   (matching_serial != null &&
			    matching_serial.equals(serial) &&
			    hasName(x509cert, aki_cert_name))
			  )
			 )
			) &&
			(cert_name == null ||
			 hasName(x509cert, cert_name)))
			matching_certs.addValue(x509cert);
	}

	return matching_certs.size() > 0 ?
		matching_certs : null;
}

public static final Certificates findCerts(Certificates certs,
					   byte [] key_id,
					   GeneralName cert_name)
	throws AsnException
{
	return findCerts(certs,
			 key_id != null ?
			 	new AuthorityKeyIdentifier(key_id) : null,
			 cert_name);
}

/**
 * Selects the trusted or the untrusted list of the store and applies the static matcher to it.
 */
private final Certificates findCerts(boolean trusted,
				     AuthorityKeyIdentifier aki,
				     GeneralName cert_name)
	throws AsnException
{
	// Store member 0 holds the trusted certificates, member 1 the untrusted ones.
	return findCerts(
			(Certificates)
			cert_store.getValue(trusted ? 0 : 1),
			aki, cert_name);
}

private final Certificates findCerts(boolean trusted,
				     byte [] key_id,
				     GeneralName cert_name)
	throws AsnException
{
	return findCerts(trusted,
			key_id != null ?
				new AuthorityKeyIdentifier(key_id) : null,
			cert_name);
}

/**
  * @return	a object that for managing the internal list of known,
  * 		previously used or trusted certificates.
  */
public CertStore getCertStore() {
	return cert_store;
}

/**
  * @param x509cert
  */
public static final AuthorityKeyIdentifier getIssuerKeyId(Certificate x509cert) 
	 throws AsnException 
{    
	ExtensionFactory factory = new ExtensionFactory(x509cert.getExtensions());
	return (AuthorityKeyIdentifier)
		factory.getExtension("Authority Key Identifier");
}

/**
  * @param x509cert
  */
public static final byte [] getSubjectKeyId(Certificate x509cert) 
	throws AsnException
{    
	ExtensionFactory factory = new ExtensionFactory(x509cert.getExtensions());

	AsnOctetString kid = (AsnOctetString)
		factory.getExtension("Subject Key Identifier");
	return kid != null ? kid.getValue() : null;
}

/**
 * cert_chain works as a stack whose last element's issuer is sought. Each finished chain is copied
 * into results, and the stack is cut back to org_size after every branch so sibling candidates
 * start from the same prefix.
 */
private final void getTrustedCertChains(VarCertificates cert_chain,
					Vector results,
					Certificate cert)
	throws AsnException 
{
	Certificate last_cert =
		(Certificate)cert_chain.getValue(cert_chain.size() - 1);
	AuthorityKeyIdentifier aki = getIssuerKeyId(last_cert);

	GeneralName cert_name = new GeneralName(
					GeneralName.tagDirectory,
					last_cert.getIssuerName());

	boolean trusted = true;
	
	// Untrusted issuers are consulted only when no trusted certificate matches this issuer at all.
	Certificates certs = findCerts(trusted, aki, cert_name);
		
	if (certs == null) {
		trusted = false;
		certs = findCerts(trusted, aki, cert_name);
		if (certs == null)
			return;
	}

	int org_size = cert_chain.size();

	for (int i = 0 ; i < certs.size() ; i++) {
		Certificate x509cert = (Certificate)certs.getValue(i);

		// Reaching the requested root ends the search at this level, and the remaining candidates
		// are skipped.
		if (cert != null && x509cert.equals(cert)) {
			cert_chain.addValue(cert);
			results.addElement(cert_chain.getCertificates());
			cert_chain.setSize(org_size);
			return;
		}
		else if (!trusted) {
			int j;
	
			// Skips an untrusted certificate already in the chain. Without this, a self-issued
			// untrusted certificate would recurse on itself forever.
			for (j = 0 ; j < cert_chain.size() ; j++)
				if (((Certificate)cert_chain.getValue(j)).equals(x509cert))
					break;
			if (j < cert_chain.size())
				continue;

			cert_chain.addValue(x509cert);

			getTrustedCertChains(cert_chain, results, cert);

			cert_chain.setSize(org_size);
		}
		else {
			// A trusted issuer closes the chain without recursing further.
			cert_chain.addValue(x509cert);
			results.addElement(cert_chain.getCertificates());
			cert_chain.setSize(org_size);
		}
	}
}

/**
  * Using information in the cert_store to build all trust chains of which cert
  * is the first element. If no chain is found the cert is returned as a trust
  * chain of itself.
  *
  * @param cert			the first certificate in the sought cert chain
  *				(end entity).
  * @param root_cert	last certificate in the sought chain. May be
  *						null.
  *
*/
public Certificate [][] getTrustedCertChains(Certificate cert,
											Certificate root_cert)
	throws AsnException
{
	// The end-entity certificate is always element 0 of every chain produced.
	VarCertificates cert_chain = new VarCertificates();
	cert_chain.addValue(cert);

	Vector result = new Vector();

	getTrustedCertChains(cert_chain, result, root_cert);

	// The single-certificate fallback passes verifyChain(Message) only if that certificate is
	// itself in the trusted list.
	if (result.size() == 0)
		return new Certificate [][] { { cert } };
	else {
		Certificate [][] certs_array = new Certificate[result.size()][];
		
		result.copyInto(certs_array);
		
		return certs_array;
	}
}

public static final boolean hasName(Certificate x509cert, Name x500_name)
	throws AsnException
{
	return hasName(x509cert, new GeneralName(GeneralName.tagDirectory, x500_name));
}

/**
 * A directory name is first compared with the subject. Any name, including a directory name that
 * missed the subject, is then compared with each Subject Alternative Name entry.
 */
public static final boolean hasName(Certificate x509cert, GeneralName cert_name)
	throws AsnException
{
	if (cert_name.getTag().equals(GeneralName.tagDirectory) &&
		x509cert.getSubjectName().equals((Name)cert_name.getChoice()))
		return true;

	ExtensionFactory factory =
		new ExtensionFactory(x509cert.getExtensions());

	GeneralNames alt_name = (GeneralNames)
		factory.getExtension("Subject Alternative Name");

	if (alt_name == null)
		return false;

	for (int j = 0 ; j < alt_name.size() ; j++)
		if (alt_name.getName(j).equals(cert_name))
			return true;
	return false;
}

/**
 * True if any of the given names matches. All names are first tried against the subject, then
 * against the alternative names. A null argument gives false.
 */
public static final boolean hasName(Certificate x509cert, GeneralNames cert_names)
	throws AsnException
{
	if (cert_names == null || x509cert == null)
		return false;

	AsnChoice x500_name = x509cert.getSubjectName();

	int i;
	
	for (i = 0 ; i < cert_names.size() ; i++) {
		GeneralName cert_name = cert_names.getName(i);
		
		if (cert_name.getTag().equals(GeneralName.tagDirectory) &&
			x500_name.equals((Name)cert_name.getChoice()))
			return true;
	}

	ExtensionFactory factory =
		new ExtensionFactory(x509cert.getExtensions());

	GeneralNames alt_names = (GeneralNames)
		factory.getExtension("Subject Alternative Name");

	if (alt_names == null)
		return false;

	for (i = 0 ; i < cert_names.size() ; i++) {
		GeneralName cert_name = cert_names.getName(i);
	
		for (int j = 0 ; j < alt_names.size() ; j++)
			if (alt_names.getName(j).equals(cert_name))
				return true;
	}

	return false;
}

/**
  * @param factory
  */
private static final boolean isCACert(ExtensionFactory factory)
	throws AsnException
{
    // A missing Basic Constraints extension means the certificate is not a CA.
    BasicConstraints basic_constraints = (BasicConstraints)
		factory.getExtension("Basic Constraint");
    return basic_constraints != null &&
		basic_constraints.isCA();
}

/**
  * @param factory
  */
private static final boolean pathLengthOk(ExtensionFactory factory,
					  int pathLength)
	throws AsnException
{
    BasicConstraints basic_constraints = (BasicConstraints)
		factory.getExtension("Basic Constraint");
    int basic_constraints_path_length =
		basic_constraints != null ?
			basic_constraints.pathLength() :
			-1;

    // A missing extension or a negative length is unlimited. Otherwise the constraint must cover
    // pathLength, e.g. the third chain element is checked with 1, so a constraint of 0 rejects it.
    return basic_constraints_path_length < 0 ||
	       basic_constraints_path_length >= pathLength;
}

private static final void pruneInvalidCerts(Certificates certs,
					    Calendar day,
					    boolean isCA,
					    int pathLength)
	throws AsnException
{
	if (certs == null)
		return;

	for (int i = 0 ; i < certs.size() ; i++) {
		Certificate x509cert = (Certificate)certs.getValue(i);

		// The i-- keeps the index on the element that shifted into the deleted slot.
		if (!certIsValid(x509cert, day, isCA, pathLength))
			certs.deleteValue(i--);
	}
}

public boolean verifyChain(Message message)
	throws	AsnException,
		IOException,
		MessageException,
		NoSuchAlgorithmException
{
	/*
	 * Get certificates from message and get certificates from cert reply msg.
	 */

	cert_store.addUntrustedCerts(message.getCertificates());

	// The CA certificates of a certificate reply join the untrusted list, so they can serve as
	// chain links.
	if (message instanceof CertificateReplyMessage)
		cert_store.addUntrustedCerts(
				((CertificateReplyMessage)
						message).getCACertificates());

	Calendar day = Calendar.getInstance();
	
	/*
	 * Get message sender or key identifier.
	 */

	byte [] msg_sender_key_id = message.getSenderKeyIdentifier();
	GeneralName msg_sender = message.getSender();

	if (msg_sender.equals(NULL_DN))
		msg_sender = null;

	/*
	 * Find candidat trusted certificates for verifying signature.
	 */

	Certificates sig_certs =
		findCerts(true, msg_sender_key_id, msg_sender);
		
	// Signer candidates must be valid today as end entities, with digitalSignature set if Key
	// Usage is present.
	pruneInvalidCerts(sig_certs, day, false, 0);

	Certificates verified_certs = verifySig(sig_certs, message);

	// A verifying trusted signer suffices; no chain is built for it.
	if (verified_certs != null)
		return true;

	/*
	 * Find candidat non-trusted certificates for verifying signature.
	 */

	sig_certs =
		findCerts(false, msg_sender_key_id, msg_sender);
		
	pruneInvalidCerts(sig_certs, day, false, 0);

	/*
	 * Extract verifying certificate.
	 */

	verified_certs = verifySig(sig_certs, message);

	if (verified_certs == null)
		return false;

	// Each verifying untrusted signer is accepted only through a chain that ends in a trusted
	// certificate and passes full validation. The first such chain returns true.
	for (int i = 0 ; i < verified_certs.size() ; i++) {
		Certificate verified_cert = (Certificate)verified_certs.getValue(i);

		/*
		 * Extract certificate chains.
		 */

		Certificate [][] cert_chains =
			getTrustedCertChains(verified_cert, null);

		/*
		 * Check anyone of certificate chains.
		 */

		for (int j = 0 ; j < cert_chains.length ; j++)
			if (cert_chains[j].length > 0 &&
				cert_store.isTrustedCertExist(
					cert_chains[j][cert_chains[j].length - 1]) &&
				verifyChain(cert_chains[j], day))
				return true;
	}
	
	return false;
}

/**
 * trust_path[0] is the end entity and each later element issues the one before it. Null or empty
 * paths fail.
 */
public boolean verifyChain(Certificate [] trust_path, Calendar day)
	throws AsnException, IOException
{
	if (trust_path == null || trust_path.length < 1)
		return false;

	if (!certIsValid(trust_path[0], day, false, 0))
		return false;

	/*
	 * Check if CA certs are valid in certificate chain.
	 */

	for (int i = 1 ; i < trust_path.length ; i++) {
		// Element i is checked with path length i - 1, the number of CA certificates between it
		// and the end entity.
		if (!certIsValid(trust_path[i], day, true, i - 1))
			return false;
	}

	/*
	 * Verify the signature of the certificate chain cert by cert.
	 */

	for (int i = 0 ; i < trust_path.length - 1 ; i++) {
		Signature sig;

		try	{
			sig = (Signature)SecurityUtils.getPreferredInstance(
					signatureClass != null ? signatureClass :
						(signatureClass =
							classForName("java.security.Signature")),
						trust_path[i].getSignatureAlg());
			sig.initVerify(trust_path[i + 1].getPublicKey());
		}
		catch (NoSuchAlgorithmException e) {
			// Unknown algorithms and unusable keys are logged with codes 5 and 6 and reject the
			// chain instead of throwing.
			StaticLog.write(PKIXLogFacility.getFacility(),
					5,
					e);
			return false;
		}
		catch (InvalidKeyException e) {
			StaticLog.write(PKIXLogFacility.getFacility(),
					6,
					e);
			return false;
		}
			
		if (!trust_path[i].verify(sig))
			return false;
	}

	return true;
}

/**
  * @param certs
  * @param message
  */
private Certificates verifySig(Certificates certs, Message message)
	throws	AsnException,
		MessageException,
		NoSuchAlgorithmException
{
	if (certs == null)
		return null;

	// Header member 4 is the protection algorithm.
	AlgorithmIdentifier header_algorithm;
	// The algorithm comes from the message header, not from the certificates, so one Signature
	// instance is reused and re-initialised for each candidate key.
	header_algorithm = (AlgorithmIdentifier)
		message.getHeader().getValue(4);
	String algorithm = header_algorithm.getAlgorithm();
	
	Signature signature =
		(Signature)SecurityUtils.getPreferredInstance(
			signatureClass != null ? signatureClass :
				(signatureClass =
					classForName("java.security.Signature")),
			algorithm);
	Certificates matching_certs = new Certificates();

	for (int i = 0 ; i < certs.size() ; i++) {
		Certificate x509cert = (Certificate)certs.getValue(i);

		try {
			signature.initVerify(x509cert.getPublicKey());
		}
		catch (NoSuchAlgorithmException e) {
			StaticLog.write(PKIXLogFacility.getFacility(),
					5,
					e);
			// A certificate whose key cannot initialise the verifier is logged and skipped, and
			// the remaining candidates are still tried.
			continue;
		}
		catch (InvalidKeyException e) {
			StaticLog.write(PKIXLogFacility.getFacility(),
					6,
					e);
			continue;
		}

		if (message.integrity(signature))
			matching_certs.addValue(x509cert);
	}

	// Returns every certificate whose key verifies the message's protection, or null when none
	// does.
	return matching_certs.size() > 0 ?
		matching_certs : null;
}

/**
 * Exposes truncation of the member list so chain building can backtrack after each branch.
 */
private static class VarCertificates extends Certificates {
	VarCertificates() {
		super();
	}

	void setSize(int newSize) {
		members.setSize(newSize);
	}
}

}
