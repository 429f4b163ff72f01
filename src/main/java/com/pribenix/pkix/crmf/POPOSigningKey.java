package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;

/**
 *<p>
 * A Java class representing the ASN.1 POPOSigningKey object
 *   defined in the Internet <i>Certificate Request Message Format</i>
 * ("CRMF") standard.
 *<pre>
 *POPOSigningKey ::= SEQUENCE {
 *   poposkInput           [0] POPOSigningKeyInput OPTIONAL,
 *   algorithmIdentifier   SignatureAlgorithmIdentifier,
 *   signature             BIT STRING }
 *</pre>
 *
 *</p>
 */
public class POPOSigningKey
	extends AsnSequence {

	// fields
	/**
	 *Name of <i>Signing Key Input</i> POPO signing key sequence member.
	 */
	public static final String INPUT = "Signing Key Input";
	/**
	 *Field name of <i>Signature Algorithm</i> POPO signing key key sequence member.
	 */
	public static final String ALGORITHM = "Signature Algorithm";
	/**
	 *Field name of <i>Signature</i> POPO signing key sequence member.
	 */
	public static final String SIGNATURE = "Signature";

	// Members
	public static final AsnTag inputTag = new AsnTag(0L, false);

	/**
	 * Member order fixes the indices used below: 0 is INPUT, 1 is ALGORITHM, 2 is SIGNATURE. Only
	 * INPUT is optional and carries its own tag.
	 */
	private static AsnMember[] info = {
		new AsnMember(
        (POPOSigningKey.popoSigningKeyInputClass != null) ? POPOSigningKey.popoSigningKeyInputClass :
				(POPOSigningKey.popoSigningKeyInputClass = loadClass("com.pribenix.pkix.crmf.POPOSigningKeyInput")),
			INPUT, inputTag, true),
		new AsnMember(
        (POPOSigningKey.signatureAlgorithmIdentifierClass != null) ? POPOSigningKey.signatureAlgorithmIdentifierClass :
				(POPOSigningKey.signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")),
			ALGORITHM, false),
		new AsnMember(
            (POPOSigningKey.asnBitStringClass != null) ? POPOSigningKey.asnBitStringClass :
				(POPOSigningKey.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")),
			SIGNATURE, false)
		};

    /**
     * These caches are still null when info is built, because static initializers run in textual
     * order and these declarations have none. Giving them an initializer would reset the cache
     * after info is built.
     */
    static Class popoSigningKeyInputClass;
    static Class signatureAlgorithmIdentifierClass;
    static Class asnBitStringClass;

	/**
	 *Creates a default empty POPOSigningKey.
	 */
	public POPOSigningKey() {
		super(info);
		}


	/**
	 *Creates a POPOSigningKey from its ASN.1 form.
	 *<p>
	 *Sets field {@link #INPUT INPUT} to <code>input</code>,
	 *field {@link #ALGORITHM ALGORITHM} to <code>id</code>,
	 *and field {@link #SIGNATURE SIGNATURE} to <code>sig</code>
	 *(all the same objects, not copies).
	 *</p>
	 *@param input the signing key input;</br>
	 *	~null~ means do not set.
     *@param id the signature algorithm identifier
	 *@param sig the signature</br>
	 *	~null~ means do not set.
	 */
	public POPOSigningKey(POPOSigningKeyInput input,
            SignatureAlgorithmIdentifier id, AsnBitString sig) {

		this();
		if (input != null)
			setValue(0, input);

        // ALGORITHM is the one required argument. INPUT may already be set when this throws, but
        // the object is never returned.
        if (id == null)
            throw new NullPointerException(CRMFLogFacility.getString
                        ("Signature_AlgorithmIdentifier_Null"));

		setValue(1, id);

		if (sig != null)
			setValue(2, sig);

        }


	/**
	 * A static initializer cannot throw a checked exception, so the failure is rethrown as an
	 * Error. A missing member class then stops this class from initializing.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
			}
		}


	/**
	 *Signs the signing key input and encapsulates
	 *the signature as a bit string in the
	 *{@link #SIGNATURE SIGNATURE} data member.
	 *@param sig the signature; must be set with
	 *	the corresponding private key before MAC or signature creation
	 *@exception NullPointerException if the signing key input is null
	 *@exception IOException if the signing key input failed encoding,
	 *@exception SignatureException
	 *@see java.security.Signature#update
	 *@see java.security.Signature#sign
	 */
	public void sign(Signature sig)
		throws IOException, SignatureException {
		POPOSigningKeyInput input =
			(POPOSigningKeyInput)getValue(0);
		if (input == null)
			throw new NullPointerException(CRMFLogFacility.getString
					("Input_Null"));
		// Only the encoded INPUT is signed; ALGORITHM and SIGNATURE are not covered. sign and
		// verify pass the same argument to encode so both see identical bytes.
		sig.update(input.encode(2));
		byte[] sigbits = sig.sign();
		// Replaces any signature already stored.
		setValue(2, new AsnBitString(sigbits));
		}


	/**
	 *Verifies signature against the {@link #SIGNATURE SIGNATURE} data member.
	 *</p>
	 *@return the result of the verification
	 *@see #sign
	 */
	public boolean verify(Signature sig)
		throws IOException, SignatureException {
		POPOSigningKeyInput input =
			(POPOSigningKeyInput)getValue(0);
		if (input == null)
			throw new NullPointerException(CRMFLogFacility.getString
					("Input_Null"));
		sig.update(input.encode(2));
		// SIGNATURE is not checked for null the way INPUT is, so it must be set before this call.
		byte[] sigbits = ((AsnBitString)getValue(2)).getRawValue();
		return sig.verify(sigbits);
		}


	}
