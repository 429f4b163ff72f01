package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;

/**
 *<p>
 * A Java helper class representing the ASN.1
 * POPOSigningKeyInput object
 *   defined in the Internet <i>Certificate Request Message Format</i>
 * ("CRMF") standard.
 *</p>
 *<pre>
 *POPOSigningKeyInput ::= SEQUENCE {
 *   authInfo         CHOICE {
 *      sender              [0] GeneralName,
 *      publicKeyMAC        PKMACValue },
 *   publicKey        SubjectPublicKeyInfo } -- from CertTemplate
 *</pre>
 *</p>
 */
public class POPOSigningKeyInput
	extends AsnSequence {

	// fields
	/**
	 * The name of the authentication information field.
	 */
	public static final String AUTH_INFO = "Authorization Information";

	/**
	 * The name of the key information field.
	 */
	public static final String KEY_INFO = "Key Information";

	// Members
	private static AsnMember[] info = {
		new AsnMember(
        (POPOSigningKeyInput.authInfoClass != null) ? POPOSigningKeyInput.authInfoClass :
				(POPOSigningKeyInput.authInfoClass = loadClass("com.pribenix.pkix.crmf.AuthInfo")),
			AUTH_INFO, false),
		new AsnMember(
        (POPOSigningKeyInput.subjectPublicKeyInfoClass != null) ? POPOSigningKeyInput.subjectPublicKeyInfoClass :
				(POPOSigningKeyInput.subjectPublicKeyInfoClass = loadClass("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")),
			KEY_INFO, false)
		};

    /**
     * The caches are null while info is built, then hold the loaded class so each class is looked
     * up once.
     */
    static Class authInfoClass;
    static Class subjectPublicKeyInfoClass;

	/**
	 *Creates a default empty POPOSigningKeyInput.
	 */
	public POPOSigningKeyInput() {
		super(info);
		}



	/**
	 *Creates a POPOSigningKeyInput from its ASN.1 form.
	 *<p>
	 *Sets field {@link #AUTH_INFO AUTH_INFO} to <code>auth</code>,
	 *and field {@link #KEY_INFO KEY_INFO} to <code>key</code>.
     * (both objects, not copies).
	 *</p>
	 *@param auth the authentication information
	 *@param key the public key
	 */
	public POPOSigningKeyInput(AuthInfo auth, SubjectPublicKeyInfo key) {

		// Both members are required. The checks run before either setValue, so a null argument
		// never leaves a half-filled object. Index 0 is AUTH_INFO and 1 is KEY_INFO, in the order
		// of info.
		this();
        if (auth == null)
            throw new NullPointerException(CRMFLogFacility.getString("AuthInfo_Null"));
        if (key == null)
            throw new NullPointerException(CRMFLogFacility.getString("PublicKeyInfo_Null"));

        setValue(0, auth);
		setValue(1, key);

        }

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
			}
		}


}
