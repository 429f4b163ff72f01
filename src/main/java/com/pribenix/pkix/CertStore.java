package com.pribenix.pkix;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.pkix1explicit.Certificate;

import java.util.Enumeration;

/**
  * This class provides the possibility for managing trusted and untrusted
  * pkix certificates.
  */
public class CertStore extends AsnSequence {

/**
  * Constant representing the trusted certs.
  */
private static final int TRUSTED = 0;

/**
  * Constant representing the untrusted certs.
  */
private static final int UNTRUSTED = 1;

/**
  * Definition of asn members.
  */
private static AsnMember[] info = {
	new AsnMember(CertStore.certListClass != null ? 
			CertStore.certListClass :
			(CertStore.certListClass =
				classForName("com.pribenix.pkix.CertStore$CertList")),
			"Trusted Certs",
			false),
	new AsnMember(CertStore.certListClass != null ? 
			CertStore.certListClass :
			(CertStore.certListClass =
				classForName("com.pribenix.pkix.CertStore$CertList")),
			"Untrusted Certs",
			false)
};

/**
 * This field has no initializer, so the value stored while building info is not overwritten when
 * its declaration is reached.
 */
static Class certListClass;

/**
  * Constructor.
  */
public CertStore() {
	super(info);
	// Member order fixes the indices TRUSTED 0 and UNTRUSTED 1, which CertChainEvaluator also uses
	// through getValue.
	setValue(TRUSTED, new CertList());
	setValue(UNTRUSTED, new CertList());
}

/**
  * Constructor. Adds the trusted and untrusted certificates in the constructor.
  */
public CertStore(Certificate [] trusted_certs,
		Certificate [] untrusted_certs)
{
	this();

	// Trusted certs go in first, so a cert in both arrays ends up only in the trusted list. Null
	// arrays and null entries are skipped.
	if (trusted_certs != null)
		for (int i = 0 ; i < trusted_certs.length ; i++)
			if (trusted_certs[i] != null)
				addCert(TRUSTED, trusted_certs[i]);

	if (untrusted_certs != null)
		for (int i = 0 ; i < untrusted_certs.length ; i++)
			if (untrusted_certs[i] != null)
				addCert(UNTRUSTED, untrusted_certs[i]);
}

/**
  * @param cert_type	indication of trusted or untrusted certificate type.
  * @param cert		certificate to add.
  */
private void addCert(int cert_type, Certificate cert) {
	// Keeps each cert in at most one list, with trusted winning. Adding as trusted removes it from
	// the untrusted list, and adding as untrusted is ignored if it is already trusted. A duplicate
	// within a list is not added, and matching uses equals.
	CertList cert_list = (CertList)getValue(cert_type);
	CertList other_list = (CertList)getValue(1 - cert_type);
	int l = other_list.indexOf(cert);

	if (l >= 0 && cert_type == TRUSTED)
		other_list.deleteValue(l);

	if ((cert_type == TRUSTED || l < 0) && cert_list.indexOf(cert) < 0)
		cert_list.addValue(cert);
}

/**
  * @param cert_type	indication of trusted or untrusted certificate type.
  * @param certs	certificates to add.
  */
private void addCerts(int cert_type, Certificates certs) {
	if (certs == null)
		return;

	for (int i = 0 ; i < certs.size() ; i++) {
		Certificate cert = (Certificate)certs.getValue(i);
		
		if (cert != null)
			addCert(cert_type, cert);
	}
}

/**
  * @param cert	certificate to add.
  */
public void addTrustedCert(Certificate cert) {
	addCert(TRUSTED, cert);
}

/**
  * @param certs	certificates to add.
  */
public void addTrustedCerts(Certificates certs) {
	addCerts(TRUSTED, certs);
}

/**
  * @param cert	certificate to add.
  */
public void addUntrustedCert(Certificate cert) {
	addCert(UNTRUSTED, cert);
}

/**
  * @param certs	certificates to add.
  */
public void addUntrustedCerts(Certificates certs) {
	addCerts(UNTRUSTED, certs);
}

/**
  * @param	s	the class name.
  */
static Class classForName(String s) {
    try {
        return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception) {
        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
}

/**
  * Returns a new certificate list for any member; the arguments are not used.
  */
protected AsnObject createMember(Class parent,
				 AsnTag info,
				 int depth)
{
	// Every member decodes as a CertList, which accepts any content.
	return new CertList();
}

/**
  * @return	The trusted certificates.
  */
public Certificates getTrustedCerts() {
	return (CertList)getValue(TRUSTED);
}

/**
  * @return	The untrusted certificates.
  */
public Certificates getUntrustedCerts() {
	return (CertList)getValue(UNTRUSTED);
}

public boolean isTrustedCertExist(Certificate cert) {
	CertList certlist = (CertList)getValue(TRUSTED);
	// Membership is by equals, not identity.
	int l = certlist.indexOf(cert);
	if(l < 0) return false;
	else return true;
}

/**
  * Returning a enumeration of trusted certificates.
  */
public Enumeration listTrustedCerts() {
	return ((CertList)getValue(TRUSTED)).list();
}

/**
  * Returning a enumeration of untrusted certificates.
  */
public Enumeration listUntrustedCerts() {
	return ((CertList)getValue(UNTRUSTED)).list();
}

/**
  * This class is used for representing a list of certificates.
  */
private static class CertList extends Certificates {

	/**
	  * Constructor.
	  */
	CertList() {
		super();
	}

	/**
	  * Accepts any content.
	  */
	protected void checkConstraint() {}

	int indexOf(Certificate cert) {
		return members.indexOf(cert);
	}

	Enumeration list() {
		return members.elements();
	}
}

}
