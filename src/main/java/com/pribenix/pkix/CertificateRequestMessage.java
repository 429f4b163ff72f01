/*
 * Builds and reads one certificate request message in the CRMF layout by wrapping a single
 * CertReqMsg and reaching its nested CertRequest and CertTemplate through fixed component indices.
 * The getters return null, -1 or 0 when a component is absent. The setters and add methods create
 * the optional containers (validity, extensions, controls, registration info) the first time they
 * are needed. The proof of possession is either stored as a marker value or computed by signing
 * the DER encoding of the request or of a POPOSigningKeyInput, and the verify methods rebuild the
 * same bytes to check it. Any template field or control that should be covered by a signature must
 * be set before a signing method runs, because signing freezes the bytes of the CertRequest as
 * they are at that moment. The Signature, Mac and parameter classes are looked up by name on first
 * use and cached in static fields shared by all instances.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnTime;
import com.pribenix.pkix.crmf.AuthInfo;
import com.pribenix.pkix.crmf.CertReqMsg;
import com.pribenix.pkix.crmf.CertRequest;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.crmf.Controls;
import com.pribenix.pkix.crmf.OptionalValidity;
import com.pribenix.pkix.crmf.PKMACValue;
import com.pribenix.pkix.crmf.POPOPrivKey;
import com.pribenix.pkix.crmf.POPOSigningKey;
import com.pribenix.pkix.crmf.POPOSigningKeyInput;
import com.pribenix.pkix.crmf.ProofOfPossession;
import com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Version;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every accessor goes through reqMsg, so an instance only works if component 0 holds a CertRequest
 * whose component 1 is a CertTemplate; both constructors are expected to provide that.
 */
public class CertificateRequestMessage {

    /* This object is used as a collection of rather routine PKI Message
     * formatting and extraction methods.
     *
     * Component indices used below:
     *   CertReqMsg:   0 certReq, 1 pop, 2 regInfo
     *   CertRequest:  0 certReqId, 1 certTemplate, 2 controls
     *   CertTemplate: 0 version, 1 serial number, 2 signing algorithm,
     *                 3 issuer, 4 validity, 5 subject, 6 public key,
     *                 7 issuer UID, 8 subject UID, 9 extensions
     *   ASN encoding mode 2 is DER.
     */
    // constants for getProofOfPossessionType
    public static final int POP_ABSENT = -1;
    /**
     * Each case of getProofOfPossessionType returns one of these values, POP_ABSENT only when the
     * pop component is null; the numbers are local codes, not ASN.1 tag values.
     */
    public static final int POP_RA_VERIFIED = 0;
    public static final int POP_SIGNING = 1;
    public static final int POP_SIGNING_PASSWORD = 2;
    public static final int POP_ENCRYPTION = 3;
    public static final int POP_CHALLENGE = 4;
    public static final int POP_ENCRYPTED_CERT = 5;
    public static final int POP_AGREEMENT = 6;
    public static final int POP_TRUSTED_VERIFIED = 7;
    /**
     * The one piece of state shared by all methods; getRequestMessage hands out this same object,
     * so changes a caller makes to it are seen here and the reverse.
     */
    protected CertReqMsg reqMsg = null;

    // begin dynamically loaded classes
    static Class signatureClass = null;
    /**
     * Each of these is filled on the first call that needs it, through the "(x != null) ? x : (x =
     * loadClass(...))" pattern, and then reused by every instance.
     */
    static Class macClass = null;
    static Class algorithmParametersClass = null;
    static Class pbmParameterSpecClass = null;

    /**
     * Turns the checked ClassNotFoundException into an Error so that the inline cache expressions
     * need no try block; a missing class therefore escapes the Exception handlers of the signing
     * and verify methods.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    // end dynamically loaded classes

    public CertificateRequestMessage(int requestId) {
        // A new request starts with only certReqId and an empty template; pop, regInfo and
        // controls stay absent until set or added.
        CertRequest certReq = new CertRequest();

        certReq.setValue(0, new AsnInteger(requestId));
        certReq.setValue(1, new CertTemplate());
        reqMsg = new CertReqMsg();
        reqMsg.setValue(0, certReq);
    }

    /**
     * The given message is stored as is and not copied or checked, so a message without a
     * CertRequest at index 0 fails later, in the accessors.
     */
    public CertificateRequestMessage(CertReqMsg reqMsg) {
        this.reqMsg = reqMsg;
    }

    /**
     * Extensions live in template slot 9 and are created on the first add, so a template without
     * extensions keeps that slot null, which getNumberCertificateExtensions reports as 0.
     */
    public void addCertificateExtension(Extension extension) {
        AsnSequence template = (AsnSequence) getCertificateTemplate();
        AsnSequenceOf extensions =
            (Extensions) template.getValue(9);

        if (extensions == null) {
            extensions = new Extensions();
            template.setValue(9, extensions);
        }

        // Writing at index size() puts the entry just after the last one; with two extensions
        // present the new one goes to index 2.
        extensions.setValue(extensions.size(), extension);
    }

    /**
     * Registration info sits in CertReqMsg slot 2, outside the CertRequest, so it can be added
     * after a signature proof without changing the bytes that were signed.
     */
    public void addRegistrationInformation(AttributeTypeAndValue information) {
        AsnSequenceOf infos =
            (AttributeTypeAndValues) reqMsg.getValue(2);

        if (infos == null) {
            infos = new AttributeTypeAndValues();
            reqMsg.setValue(2, infos);
        }

        infos.setValue(infos.size(), information);
    }

    /**
     * Controls sit in CertRequest slot 2, inside the signed CertRequest, so adding one after
     * signingProofOfPossession(Signature, ...) makes the stored signature no longer match the
     * request.
     */
    public void addRequestControl(AttributeTypeAndValue control) {
        AsnSequence certReq =
            (CertRequest) reqMsg.getValue(0);
        AsnSequenceOf controls =
            (Controls) certReq.getValue(2);

        if (controls == null) {
            controls = new Controls();
            certReq.setValue(2, controls);
        }

        controls.setValue(controls.size(), control);
    }

    /**
     * Returns null when the request has no controls at all; otherwise the result is whatever
     * findFirst returns for that oid.
     */
    public AsnObject findRequestControl(String oid) {
        AttributeTypeAndValues controls = (Controls)
                                 ((CertRequest) reqMsg.getValue(0))
                                 .getValue(2);

        return (controls != null ? controls.findFirst(oid) : null);
    }

    /**
     * Validity slot 1 is the end time and slot 0 the start time; null comes back when either the
     * validity or that single bound is absent.
     */
    public Calendar getCertificateEndTime() {
        AsnSequence template = getCertificateTemplate();
        OptionalValidity validity =
            (OptionalValidity) template.getValue(4);

        if (validity != null) {
            Time time =
                (Time) validity.getValue(1);

            if (time != null)
                return ((AsnTime) time.getChoice()).getValue();
        }

        return null;
    }

    /**
     * With no extensions component present this throws instead of returning null; for a present
     * list the index is passed straight to getValue.
     */
    public Extension getCertificateExtension(int index) {
        Extensions extensions = (Extensions)
                                getCertificateTemplate().getValue(9);

        if (extensions != null)
            return (Extension) extensions.getValue(index);
        else
            throw
            new IllegalArgumentException(PKIXLogFacility.getString("Extensions_Missing"));
    }

    /**
     * Returns null when slot 1 holds no serial; otherwise the BigInteger is turned into bytes by
     * BigIntegerUtils.
     */
    public byte[] getCertificateSerialNumber() {
        CertTemplate template = getCertificateTemplate();
        BigInteger serialNumber = template.getSerialNum();

        if (serialNumber != null)
            return BigIntegerUtils.byteArray(serialNumber);
        else
            return null;
    }

    /**
     * Reads slot 0 of OptionalValidity, the start bound written by setCertificateStartTime.
     */
    public Calendar getCertificateStartTime() {
        AsnSequence template = getCertificateTemplate();
        OptionalValidity validity =
            (OptionalValidity) template.getValue(4);

        if (validity != null) {
            Time time =
                (Time) validity.getValue(0);

            if (time != null)
                return ((AsnTime) time.getChoice()).getValue();
        }

        return null;
    }

    /**
     * The other template getters and setters start here; they assume slot 1 already holds a
     * template and do not create one.
     */
    public CertTemplate getCertificateTemplate() {
        CertRequest certreq = (CertRequest) reqMsg.getValue(0);
        return (CertTemplate) certreq.getValue(1);
    }

    /**
     * -1 means the version field is absent, which keeps it apart from a stored version 0.
     */
    public int getCertificateVersion() {
        AsnSequence template = getCertificateTemplate();
        AsnInteger ver = (AsnInteger) template.getValue(0);

        if (ver != null)
            return ver.getInt();

        return -1;
    }

    /**
     * Slot 7 is the issuer unique identifier; the raw bit string bytes are returned and any
     * unused-bit count is dropped.
     */
    public byte[] getIssuerIdentifier() {
        AsnSequence template = getCertificateTemplate();
        AsnBitString identifier =
            (AsnBitString) template.getValue(7);

        return (identifier != null) ? identifier.getRawValue() : null;
    }

    public Name getIssuerName() {
        AsnSequence template = getCertificateTemplate();
        Name issuer = (Name) template.getValue(3);

        return (issuer != null) ? issuer : null;
    }

    /**
     * Counts entries in slot 9, giving 0 when the component is absent rather than throwing as
     * getCertificateExtension does.
     */
    public int getNumberCertificateExtensions() {
        Extensions extensions = (Extensions)
                                getCertificateTemplate().getValue(9);

        if (extensions == null)
            return 0;
        else
            return extensions.size();
    }

    public int getNumberRegistrationInformations() {
        AsnSequenceOf infos =
            (AttributeTypeAndValues) reqMsg.getValue(2);

        return (infos != null) ? infos.size() : 0;
    }

    public int getNumberRequestControls() {
        AsnSequenceOf controls = (Controls)
                                 ((CertRequest) reqMsg.getValue(0))
                                 .getValue(2);

        return (controls != null) ? controls.size() : 0;
    }

    /**
     * Works out the kind of proof from the choice tag of the pop and, for signature and key-based
     * proofs, from the nested choice.
     */
    public int getProofOfPossessionType() throws MessageException {
        ProofOfPossession pop = (ProofOfPossession)
                                reqMsg.getValue(1);

        if (pop == null)
            return POP_ABSENT;

        else if (pop.getTag().equals(ProofOfPossession.tagVerified))
            return POP_RA_VERIFIED;

        else if (pop.getTag().equals(ProofOfPossession.tagTrustedVerified))
            return POP_TRUSTED_VERIFIED;

        else if (pop.getTag().equals(ProofOfPossession.tagSignature)) {
            // POPOSigningKey slot 0 is the optional POPOSigningKeyInput; with no input the
            // signature was made over the CertRequest itself.
            POPOSigningKey signing = (POPOSigningKey) pop.getChoice();
            POPOSigningKeyInput input =
                (POPOSigningKeyInput) signing.getValue(0);

            if (input == null)
                return POP_SIGNING;
            else {
                AuthInfo authInfo =
                    (AuthInfo) input.getValue(0);

                // A SEQUENCE-tagged AuthInfo is the PKMACValue alternative that the password
                // signing method stores, so POP_SIGNING_PASSWORD is returned; any other tag, the
                // sender-name alternative, gives POP_SIGNING.
                if (authInfo.getTag().equals(AsnTag.TagSequence))
                    return POP_SIGNING_PASSWORD;
                else
                    return POP_SIGNING;
            }
        } else if (pop.getTag().equals(ProofOfPossession.tagEncipherment) ||
                   pop.getTag().equals(ProofOfPossession.tagAgreement)) {
            // Encipherment and agreement share the POPOPrivKey decoding, so thisMessage gives
            // POP_ENCRYPTION under either tag.
            POPOPrivKey encip = (POPOPrivKey) pop.getChoice();

            if (encip.getTag().equals(POPOPrivKey.tagThisMessage))
                return POP_ENCRYPTION;
            else if (encip.getTag().equals(POPOPrivKey.tagSubsequentMessage)) {
                AsnInteger subsequent = (AsnInteger) encip.getChoice();

                // 0 and 1 are the values written by setPOPTypeEncryptedCertificate and
                // setPOPTypeChallenge; any other integer falls out of the switch and reaches the
                // exception below.
                switch(subsequent.getInt()) {
                case 0:
                    return POP_ENCRYPTED_CERT;

                case 1:
                    return POP_CHALLENGE;
                }
            } else if (encip.getTag().equals(POPOPrivKey.tagMAC))
                return POP_AGREEMENT;
        }

        // Reached by any tag or sub-choice not matched above, so callers such as isTrustedVerified
        // get a MessageException rather than a code.
        throw
            new MessageException(PKIXLogFacility.getString("Unrecognized_ProofOfPossessionType"));
    }

    /**
     * Returns null when slot 6 is empty; a key whose algorithm cannot be rebuilt is logged and
     * rethrown as a MessageException carrying the original text.
     */
    public PublicKey getPublicKey() throws MessageException {
        SubjectPublicKeyInfo info = (SubjectPublicKeyInfo)
                                    getCertificateTemplate().getValue(6);

        try {
            return (info != null) ? info.getKey() : null;
        } catch (NoSuchAlgorithmException e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);

            throw new MessageException(e.toString());
        }
    }

    /**
     * Like getCertificateExtension, this throws only when the whole registration info component is
     * absent.
     */
    public AttributeTypeAndValue getRegistrationInformation(int index) {
        AsnSequenceOf infos =
            (AttributeTypeAndValues) reqMsg.getValue(2);

        if (infos != null)
            return (AttributeTypeAndValue) infos.getValue(index);
        else
            throw
            new IllegalArgumentException(PKIXLogFacility.getString("RegistrationInformation_Missing"));
    }

    public AttributeTypeAndValue getRequestControl(int index) {
        AsnSequence certReq =
            (CertRequest) reqMsg.getValue(0);
        AsnSequenceOf controls =
            (Controls) certReq.getValue(2);

        if (controls != null)
            return (AttributeTypeAndValue) controls.getValue(index);
        else
            throw
            new IllegalArgumentException(PKIXLogFacility.getString("Controls_Missing"));
    }

    /**
     * Reads certReqId from CertRequest slot 0, which the int constructor always fills.
     */
    public int getRequestId() {
        AsnSequence certReq =
            (CertRequest) reqMsg.getValue(0);

        return ((AsnInteger) certReq.getValue(0)).getInt();
    }

    public CertReqMsg getRequestMessage() {
        return this.reqMsg;
    }

    /**
     * Reads the algorithm named in template slot 2, set by setSignatureAlgorithm; this field is
     * separate from the algorithm recorded inside a signature proof.
     */
    public String getSignatureAlgorithmName() {
        SignatureAlgorithmIdentifier identifier = (SignatureAlgorithmIdentifier)
                getCertificateTemplate().getValue(2);

        return (identifier != null) ? identifier.getAlgorithm() : null;
    }

    public AlgorithmParameters getSignatureAlgorithmParameters() {
        SignatureAlgorithmIdentifier identifier = (SignatureAlgorithmIdentifier)
                getCertificateTemplate().getValue(2);

        return (identifier != null) ? identifier.getParameters() : null;
    }

    /**
     * Slot 8 is the subject unique identifier, read the same way as the issuer identifier in slot
     * 7.
     */
    public byte[] getSubjectIdentifier() {
        AsnSequence template = getCertificateTemplate();
        AsnBitString identifier =
            (AsnBitString) template.getValue(8);

        return (identifier != null) ? identifier.getRawValue() : null;
    }

    public Name getSubjectName() {
        AsnSequence template = getCertificateTemplate();
        Name subject = (Name) template.getValue(5);

        return (subject != null) ? subject : null;
    }

    /**
     * Returns the stored OptionalValidity object itself, so changing it changes the template.
     */
    public OptionalValidity getValidity() {
        AsnSequence template = getCertificateTemplate();
        OptionalValidity validity =
            (OptionalValidity) template.getValue(4);

        return (validity != null) ? validity : null;
    }

    /**
     * Calling getProofOfPossessionType first means an unrecognised proof raises MessageException
     * instead of returning false.
     */
    public boolean isTrustedVerified() throws MessageException {
        if (getProofOfPossessionType() != POP_TRUSTED_VERIFIED)
            return false;

        ProofOfPossession pop = (ProofOfPossession)
                                reqMsg.getValue(1);

        // The choice is the AsnBoolean stored by setPOPTypeTrustedVerified, so this returns the
        // flag given there.
        return ((AsnBoolean) pop.getChoice()).getValue();
    }

    /**
     * Creates the validity container if needed and overwrites only the end bound, leaving an
     * existing start time in place.
     */
    public void setCertificateEndTime(Calendar endTime) {
        AsnSequence template = getCertificateTemplate();
        OptionalValidity validity = (OptionalValidity)
                                    template.getValue(4);

        if (validity == null) {
            validity = new OptionalValidity();
            template.setValue(4, validity);
        }

        validity.setValue(1, new Time(endTime));
    }

    /**
     * The bytes are read as an unsigned big-endian magnitude, so {0xFF} becomes 255 rather than -1
     * and an empty array becomes 0.
     */
    public void setCertificateSerialNumber(byte[] serialNumber) {
        AsnSequence template = getCertificateTemplate();
        template.setValue(1,
                          new AsnInteger(new BigInteger(1, serialNumber)));
    }

    /**
     * Counterpart of setCertificateEndTime that writes slot 0 of the same OptionalValidity.
     */
    public void setCertificateStartTime(Calendar startTime) {
        AsnSequence template = getCertificateTemplate();
        OptionalValidity validity = (OptionalValidity)
                                    template.getValue(4);

        if (validity == null) {
            validity = new OptionalValidity();
            template.setValue(4, validity);
        }

        validity.setValue(0, new Time(startTime));
    }

    /**
     * Replaces the whole template, so every field set before this call through the other setters
     * is discarded.
     */
    public void setCertificateTemplate(CertTemplate template) {
        if (template == null)
            throw
                new NullPointerException(PKIXLogFacility.getString("Null_Template"));

        AsnSequence certReq = (CertRequest) reqMsg.getValue(0);

        certReq.setValue(1, template);
    }

    /**
     * Only 0, 1 and 2 are accepted; for example 3 throws IllegalArgumentException and leaves slot
     * 0 unchanged.
     */
    public void setCertificateVersion(int version) {
        AsnSequence template = getCertificateTemplate();

        if (version != 0 && version != 1 && version != 2)
            throw
            new IllegalArgumentException(PKIXLogFacility.getString("InvalidCertificate_Version"));

        template.setValue(0, new Version(version));
    }

    public void setIssuerIdentifier(byte[] identifier) {
        AsnSequence template = getCertificateTemplate();

        template.setValue(7, new AsnBitString(identifier));
    }

    /**
     * Null clears the issuer, while a Name whose choice was never set is rejected so that an empty
     * Name is never stored.
     */
    public void setIssuerName(Name issuer) {
        AsnSequence template = getCertificateTemplate();

        if ((issuer == null) || (issuer.getChoice() != null))
            template.setValue(3, issuer);
        else
            throw
                new IllegalArgumentException(PKIXLogFacility.getString("InvalidIssuer_Name"));
    }

    /**
     * Encodes the challenge method as subsequentMessage value 1 under the encipherment tag;
     * getProofOfPossessionType maps it back to POP_CHALLENGE.
     */
    public void setPOPTypeChallenge() {
        POPOPrivKey popoPrivKey = new POPOPrivKey(POPOPrivKey.tagSubsequentMessage,
                new AsnInteger(1));
        ProofOfPossession pop = new ProofOfPossession(ProofOfPossession.tagEncipherment,
                popoPrivKey);

        reqMsg.setValue(1, pop);
    }

    /**
     * Value 0 under subsequentMessage is read back as POP_ENCRYPTED_CERT.
     */
    public void setPOPTypeEncryptedCertificate() {
        POPOPrivKey popoPrivKey = new POPOPrivKey(POPOPrivKey.tagSubsequentMessage,
                new AsnInteger(0));
        ProofOfPossession pop = new ProofOfPossession(ProofOfPossession.tagEncipherment,
                popoPrivKey);

        reqMsg.setValue(1, pop);
    }

    /**
     * The verified alternative carries no data, so an AsnNull fills the choice.
     */
    public void setPOPTypeRAVerified() {
        ProofOfPossession pop = new ProofOfPossession(ProofOfPossession.tagVerified,
                new AsnNull());

        reqMsg.setValue(1, pop);
    }

    /**
     * The boolean is kept as the choice value and read back by isTrustedVerified.
     */
    public void setPOPTypeTrustedVerified(boolean isTrusted) {
        ProofOfPossession pop = new ProofOfPossession(ProofOfPossession.tagTrustedVerified,
                new AsnBoolean(isTrusted));
        reqMsg.setValue(1, pop);
    }

    /**
     * Null is rejected with NullPointerException; any failure to encode the key or decode the
     * encoding is logged and turned into MessageException, and slot 6 is left unchanged.
     */
    public void setPublicKey(PublicKey publicKey)
    throws MessageException {
        AsnSequence template = getCertificateTemplate();

        if (publicKey == null)
            throw
                new NullPointerException(PKIXLogFacility.getString("InvalidPublic_Key"));
        else {
            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();

            try {
                // The key is turned into its X.509 SubjectPublicKeyInfo encoding and decoded back
                // in DER mode, which yields the ASN.1 object that the template stores.
                info.decode(SecurityUtils.getX509Encoded(publicKey), 2);
            } catch (Exception e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, e);

                throw new MessageException(e.toString());
            }

            template.setValue(6, info);
        }
    }

    /**
     * Stores the name and parameters in template slot 2; nothing is checked here.
     */
    public void setSignatureAlgorithm(String algorithmId,
                                      AlgorithmParameters parameters) {
        AsnSequence template = getCertificateTemplate();
        template.setValue(2,
                          new SignatureAlgorithmIdentifier(algorithmId, parameters));
    }

    public void setSubjectIdentifier(byte[] identifier) {
        AsnSequence template = getCertificateTemplate();

        template.setValue(8, new AsnBitString(identifier));
    }

    /**
     * Same rule as setIssuerName: null clears slot 5, and a Name with an unset choice is refused.
     */
    public void setSubjectName(Name subject) {
        AsnSequence template = getCertificateTemplate();

        if ((subject == null) || (subject.getChoice() != null))
            template.setValue(5, subject);
        else
            throw
                new IllegalArgumentException(PKIXLogFacility.getString("InvalidSubject_Name"));
    }

    /**
     * Stores the given object directly, and null removes the validity from the template.
     */
    public void setValidity(OptionalValidity validity) {
        AsnSequence template = getCertificateTemplate();

        template.setValue(4, validity);
    }

    /**
     *  Generate a signing ProofOfPossession via authentication by subject Name.
     *  @param signingAlg signature algorithm use
     *  @param signingAlgParams signature algorithm parameters
     *  @param keyPair the self-generated KeyPair
     *  @param subjectName the subject Name
     *  @exception MessageException generic wrapper for any exceptions
     *  encountered while generating the proof
     */
    public void signingProofOfPossession(String signingAlg,
                                         AlgorithmParameters signingAlgParams,
                                         KeyPair keyPair,
                                         GeneralName subjectName)
    throws MessageException {
        // The given name is first mapped through the "SignatureAlgorithms" table of
        // AsnIdentifierMap, and the mapped name is what the Signature instance is requested for.
        try {
            signingAlg =
                AsnIdentifierMap.getName("SignatureAlgorithms", signingAlg);

            Signature signature = null;

            signature = (Signature) SecurityUtils.getPreferredInstance((signatureClass != null) ? signatureClass : (signatureClass = loadClass("java.security.Signature")),
                              signingAlg);

            // The Signature must be initialised for signing here, because the overload called next
            // only calls update and sign on it.
            signature.initSign(keyPair.getPrivate());
            signingProofOfPossession(signature, signingAlgParams, keyPair.getPublic(),
                                     subjectName);
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new MessageException(e.toString());
        }
    }

    /**
     *  Generate a signing ProofOfPossession via authentication by password.
     *  @param signingAlg signature algorithm use
     *  @param signingAlgParams signature algorithm parameters
     *  @param keyPair the self-generated KeyPair
     *  @param password the subject password
     *  @param digestAlgId the digest algorithm used to generate the MAC
     *  @param MACAlgId the MAC algorithm used
     *  @exception MessageException generic wrapper for any exceptions
     *  encountered while generating the proof
     */
    public void signingProofOfPossession(String signingAlg,
                                         AlgorithmParameters signingAlgParams,
                                         KeyPair keyPair,
                                         byte[] password,
                                         String digestAlgId, String MACAlgId)
    throws MessageException {
        // Same preparation as the subject-name variant, finishing in the password overload so the
        // MAC and the signature use the same key pair.
        try {
            signingAlg =
                AsnIdentifierMap.getName("SignatureAlgorithms",
                                         signingAlg);

            Signature signature = null;

            signature = (Signature) SecurityUtils.getPreferredInstance((signatureClass != null) ? signatureClass : (signatureClass = loadClass("java.security.Signature")),
                              signingAlg);

            signature.initSign(keyPair.getPrivate());
            signingProofOfPossession(signature, signingAlgParams,
                                     keyPair.getPublic(), password,
                                     digestAlgId, MACAlgId);
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new MessageException(e.toString());
        }
    }

    /**
     *  Generate a signing ProofOfPossession via public key.
     *  @exception MessageException generic wrapper for any exceptions
     *  encountered while generating the proof
     */
    public void signingProofOfPossession(String signingAlg,
                                         AlgorithmParameters signingAlgParams,
                                         PrivateKey privateKey)
    throws MessageException {
        // The plainest path: with no public key or auth data the proof can only sign the
        // CertRequest, so the template must already hold subject and public key.
        try {
            signingAlg =
                AsnIdentifierMap.getName("SignatureAlgorithms",
                                         signingAlg);

            Signature signature = null;

            signature = (Signature) SecurityUtils.getPreferredInstance((signatureClass != null) ? signatureClass : (signatureClass = loadClass("java.security.Signature")),
                              signingAlg);

            signature.initSign(privateKey);
            signingProofOfPossession(signature, signingAlgParams);
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new MessageException(e.toString());
        }
    }

    /**
     *  Generate a signing ProofOfPossession.
     *  @exception MessageException generic wrapper for any exceptions
     *  encountered while generating the proof
     */
    public void signingProofOfPossession(Signature signature,
                                         AlgorithmParameters signingAlgParams)
    throws MessageException {
        // Subject (slot 5) and public key (slot 6) must both be in the template, because this
        // proof signs the CertRequest alone and the verifier takes the key from the template.
        AsnSequence template = getCertificateTemplate();

        if (template.getValue(5) == null)
            throw new MessageException(PKIXLogFacility.getString("SubjectName_Absent"));
        else if (template.getValue(6) == null)
            throw new MessageException(PKIXLogFacility.getString("PublicKeyInfo_Absent"));

        try {
            CertRequest requestAsn =
                (CertRequest) reqMsg.getValue(0);
            byte[] toBeSignedBytes = null;

            // The CertRequest is DER-encoded at this moment, so any later change to the template
            // or controls makes verifySigningProofOfPossession return false.
            toBeSignedBytes = requestAsn.encode(2);
            signature.update(toBeSignedBytes, 0, toBeSignedBytes.length);

            // The null first argument leaves out POPOSigningKeyInput, which is how verification
            // and getProofOfPossessionType tell this form apart from the auth-info forms.
            POPOSigningKey signKey =
                new POPOSigningKey(null,
                                   new SignatureAlgorithmIdentifier(signature.getAlgorithm(),
                                                                    signingAlgParams),
                                   new AsnBitString(signature.sign()));

            // Replaces any proof set before, including marker proofs from the setPOPType methods.
            reqMsg.setValue(1,
                            new ProofOfPossession(ProofOfPossession.tagSignature,
                                                  signKey));
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new MessageException(e.toString());
        }
    }

    /**
     *  Generate a signing ProofOfPossession via authentication by subject name.
     *  @exception MessageException generic wrapper for any exceptions
     *  encountered while generating the proof
     */
    public void signingProofOfPossession(Signature signature,
                                         AlgorithmParameters signingAlgParams,
                                         PublicKey publicKey,
                                         GeneralName subjectName)
    throws MessageException {
        // When the template already holds subject and key, the plain CertRequest signature is made
        // and the publicKey and subjectName arguments are ignored.
        AsnSequence template = getCertificateTemplate();

        if ((template.getValue(5) != null) &&
                (template.getValue(6) != null))
            signingProofOfPossession(signature, signingAlgParams);
        else if ((subjectName == null) || (subjectName.getChoice() == null)) 
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_AuthName"));
        else {
            try {
                SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
                POPOSigningKeyInput signingKeyInput;

                // The public key is carried inside the signed input itself, so a verifier can
                // check it even when template slot 6 is empty.
                keyInfo.decode(SecurityUtils.getX509Encoded(publicKey),
                               2);

                signingKeyInput = new POPOSigningKeyInput(new AuthInfo(subjectName),
                                  keyInfo);

                byte[] toBeSignedBytes = null;

                // Here the signature covers the DER encoding of POPOSigningKeyInput (sender name
                // plus key) rather than the CertRequest.
                toBeSignedBytes = signingKeyInput.encode(2);
                signature.update(toBeSignedBytes, 0, toBeSignedBytes.length);

                POPOSigningKey signKey =
                    new POPOSigningKey(signingKeyInput,
                                       new SignatureAlgorithmIdentifier(signature.getAlgorithm(),
                                                                        signingAlgParams),
                                       new AsnBitString(signature.sign()));

                reqMsg.setValue(1,
                                new ProofOfPossession(ProofOfPossession.tagSignature,
                                                      signKey));
            } catch (Exception e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
                throw new MessageException(e.toString());
            }
        }
    }

    /**
     *  Generate a signing ProofOfPossession via authentication by password.
     *  @exception MessageException generic wrapper for any exceptions
     *  encountered while generating the proof
     */
    public void signingProofOfPossession(Signature signature,
                                         AlgorithmParameters signingAlgParams,
                                         PublicKey publicKey,
                                         byte[] password,
                                         String digestAlgId, String MACAlgId)
    throws MessageException {
        // Same shortcut as the subject-name variant: with subject and key in the template the
        // password and MAC settings are not used at all.
        AsnSequence template = getCertificateTemplate();

        if ((template.getValue(5) != null) &&
                (template.getValue(6) != null)) {
            signingProofOfPossession(signature, signingAlgParams);
            return;
        }

        // Null algorithm names fall back to HmacSHA1 for the MAC and SHA1 for the digest; the
        // values chosen travel inside the PBM parameters, so the verifier needs no defaults of its
        // own.
        if (MACAlgId == null)
            MACAlgId = "HmacSHA1";

        if (digestAlgId == null)
            digestAlgId = "SHA1";

        // The defaults are applied before this check, and an empty password is refused as well as
        // a null one.
        if (password == null || password.length == 0) 
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Password"));

        String MAC_Algorithm = "PKIXPasswordMac";

        try {
            // A fresh 16-byte salt is drawn on every call, so two proofs built with the same
            // password and key carry different MAC values.
            int iterationCount = 1000;   // Constant
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);

            PBMParameterSpec parameterSpec = new PBMParameterSpec(salt,
                                             digestAlgId,
                                             iterationCount,
                                             MACAlgId);
            byte[] x509Bytes = SecurityUtils.getX509Encoded(publicKey);
            Mac mac = null;

            mac = (Mac) SecurityUtils.getPreferredInstance((macClass != null) ? macClass : (macClass = loadClass("javax.crypto.Mac")),
                      MAC_Algorithm);

            // The password bytes are the MAC key, and the salt, iteration count and algorithm
            // names come from parameterSpec.
            mac.init(new SecretKeySpec(password, MAC_Algorithm), parameterSpec);

            AlgorithmParameters pbmAlgParams = null;

            // The same parameter spec is also loaded into AlgorithmParameters so that it can be
            // stored in the ProtectionAlgorithmIdentifier; verifySigningProofOfPossession(byte[])
            // reads it back from there.
            pbmAlgParams = (AlgorithmParameters) SecurityUtils.getPreferredInstance((algorithmParametersClass != null) ? algorithmParametersClass : (algorithmParametersClass = loadClass("java.security.AlgorithmParameters")),
                               MAC_Algorithm);

            pbmAlgParams.init(parameterSpec);

            // The MAC is taken over the X.509 encoding of the public key, which ties the password
            // to this key.
            PKMACValue macValue =
                new PKMACValue(new ProtectionAlgorithmIdentifier(MAC_Algorithm,
                                                                 pbmAlgParams),
                               new AsnBitString(mac.doFinal(x509Bytes)));

            SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
            POPOSigningKeyInput signingKeyInput;

            // The same bytes that were MACed are decoded into the SubjectPublicKeyInfo placed in
            // the signed input.
            keyInfo.decode(x509Bytes, 2);
            signingKeyInput = new POPOSigningKeyInput(new AuthInfo(macValue),
                              keyInfo);

            byte[] toBeSignedBytes = null;

            // The signature covers the input that holds the PKMACValue, so the MAC cannot be
            // swapped without breaking the signature.
            toBeSignedBytes = signingKeyInput.encode(2);
            signature.update(toBeSignedBytes, 0, toBeSignedBytes.length);

            POPOSigningKey signKey =
                new POPOSigningKey(signingKeyInput,
                                   new SignatureAlgorithmIdentifier(signature.getAlgorithm(),
                                                                    signingAlgParams),
                                   new AsnBitString(signature.sign()));

            reqMsg.setValue(1,
                            new ProofOfPossession(ProofOfPossession.tagSignature,
                                                  signKey));
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new MessageException(e.toString());
        }
    }

    /**
     * Checks a signature proof with no password, using the key from the template or from
     * POPOSigningKeyInput, and returns whether the signature matches.
     */
    public boolean verifySigningProofOfPossession()
    throws MessageException {
        ProofOfPossession proofOfPossession = (ProofOfPossession)
                                              reqMsg.getValue(1);

        if (proofOfPossession == null)
            throw
                new MessageException(PKIXLogFacility.getString("ProofOfPossession_Missing"));
        else if (!proofOfPossession.getTag().equals(ProofOfPossession.tagSignature))
            throw
                new MessageException(PKIXLogFacility.getString("NotSigning_Key"));

        POPOSigningKey signingKey = (POPOSigningKey) proofOfPossession.getChoice();
        AsnSequence template = getCertificateTemplate();

        POPOSigningKeyInput signingKeyInput = (POPOSigningKeyInput)
                                              signingKey.getValue(0);
        SubjectPublicKeyInfo keyInfo = (SubjectPublicKeyInfo)
                                       template.getValue(6);
        Name subject = (Name) template.getValue(5);

        // A proof with its own input is refused when the template holds both key and subject, and
        // a proof with neither an input nor a template key leaves nothing to verify with.
        if ((signingKeyInput != null) &&
                (keyInfo != null) && (subject != null))
            throw
                new MessageException(PKIXLogFacility.getString("PublicKeyInfoAndSubject_Present"));
        else if ((signingKeyInput == null) && (keyInfo == null))
            throw new MessageException(PKIXLogFacility.getString("PublicKeyInfo_AllAbsent"));
        else if (signingKeyInput != null)
            keyInfo = (SubjectPublicKeyInfo)
                      signingKeyInput.getValue(1);

        try {
            CertRequest requestAsn =
                (CertRequest) reqMsg.getValue(0);

            Signature signature = null;

            // The algorithm is taken from the proof's own SignatureAlgorithmIdentifier (slot 1),
            // not from template slot 2.
            signature = (Signature) SecurityUtils.getPreferredInstance((signatureClass != null) ? signatureClass : (signatureClass = loadClass("java.security.Signature")),
                              ((SignatureAlgorithmIdentifier) signingKey.getValue(1)).getAlgorithm());

            signature.initVerify(keyInfo.getKey());

            byte[] toBeSignedBytes = null;

            // This branch must match the signing side: input bytes for the auth-info forms,
            // CertRequest bytes for the plain form.
            if (signingKeyInput != null)
                toBeSignedBytes = signingKeyInput.encode(2);
            else
                toBeSignedBytes = requestAsn.encode(2);

            signature.update(toBeSignedBytes, 0, toBeSignedBytes.length);

            AsnBitString signatureValue = (AsnBitString)
                                          signingKey.getValue(2);

            // Any failure while building the Signature, decoding the key or encoding is logged and
            // raised as MessageException, so false means only that the signature did not match.
            return signature.verify(signatureValue.getRawValue());
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new MessageException(e.toString());
        }
    }

    /**
     * With subject and key both in the template this is the plain check and the password is
     * unused; otherwise the proof must carry a MAC-based POPOSigningKeyInput.
     */
    public boolean verifySigningProofOfPossession(byte[] password)
    throws MessageException {
        AsnSequence template = getCertificateTemplate();

        if ((template.getValue(5) != null) &&
                (template.getValue(6) != null))
            return verifySigningProofOfPossession();

        ProofOfPossession proofOfPossession = (ProofOfPossession)
                                              reqMsg.getValue(1);

        if (proofOfPossession == null)
            throw
                new MessageException(PKIXLogFacility.getString("ProofOfPossession_Missing"));
        else if (!proofOfPossession.getTag().equals(ProofOfPossession.tagSignature))
            throw
                new MessageException(PKIXLogFacility.getString("NotSigning_Key"));

        POPOSigningKey signingKey = (POPOSigningKey) proofOfPossession.getChoice();

        POPOSigningKeyInput signingKeyInput = (POPOSigningKeyInput)
                                              signingKey.getValue(0);
        SubjectPublicKeyInfo keyInfo = (SubjectPublicKeyInfo)
                                       template.getValue(6);

        // If the template has a key it must equal the one in the input, since the MAC and
        // signature were made over the input's key.
        if (signingKeyInput == null)
            throw
                new MessageException(PKIXLogFacility.getString("SigningKeyInput_Absent"));
        else if (keyInfo == null)
            keyInfo = (SubjectPublicKeyInfo)
                      signingKeyInput.getValue(1);
        else if (!keyInfo.equals(signingKeyInput.getValue(1)))
            throw
                new MessageException(PKIXLogFacility.getString("PublicKeyInfo_Mismatch",
                        new Object [] {
                            keyInfo, signingKeyInput.getValue(1)}));

        if (keyInfo == null)
            throw new MessageException(PKIXLogFacility.getString("PublicKeyInfo_NotPresent"));
        else {
            AuthInfo authInfo = (AuthInfo)
                                signingKeyInput.getValue(0);

            // Only the SEQUENCE-tagged PKMACValue alternative can be checked with a password; a
            // sender-name auth info is refused here.
            if (!authInfo.getTag().equals(AsnTag.TagSequence))
                throw
                    new MessageException(PKIXLogFacility.getString("AuthInfo_Invalid"));

            PKMACValue macValue = (PKMACValue) authInfo.getChoice();

            try {
                String MAC_Algorithm = "PKIXPasswordMac";
                // Salt, iteration count and algorithm names are recovered from the stored
                // parameters rather than supplied by the caller, so the MAC is rebuilt with the
                // settings the signer used.
                AlgorithmParameters pbmAlgParams = ((ProtectionAlgorithmIdentifier) macValue.getValue(0)).getParameters();

                Mac mac = (Mac) SecurityUtils.getPreferredInstance((macClass != null) ? macClass : (macClass = loadClass("javax.crypto.Mac")),
                              MAC_Algorithm);

                mac.init(new SecretKeySpec(password, MAC_Algorithm),
                         pbmAlgParams.getParameterSpec((pbmParameterSpecClass != null) ? pbmParameterSpecClass : (pbmParameterSpecClass = loadClass("com.pribenix.security.PBMParameterSpec"))));

                // The MAC is checked before the signature, so a wrong password returns false
                // without any signature work.
                if (!ArrayUtils.areEqual(((AsnBitString) macValue.getValue(1)).getRawValue(),
                                         mac.doFinal(keyInfo.encode(2)))) {
                    StaticLog.write(PKIXLogFacility.getFacility(), 3, "PubKeyMac_Invalid");

                    return
                            false;
                }

                CertRequest requestAsn =
                    (CertRequest) reqMsg.getValue(0);
                Signature signature = null;

                signature = (Signature) SecurityUtils.getPreferredInstance((signatureClass != null) ? signatureClass : (signatureClass = loadClass("java.security.Signature")),
                                  ((SignatureAlgorithmIdentifier) signingKey.getValue(1)).getAlgorithm());
                signature.initVerify(keyInfo.getKey());

                byte[] toBeSignedBytes = null;

                // As on the signing side, the signed data is the DER encoding of the input that
                // holds the MAC value and the key.
                toBeSignedBytes = signingKeyInput.encode(2);
                signature.update(toBeSignedBytes, 0, toBeSignedBytes.length);

                AsnBitString signatureValue = (AsnBitString)
                                              signingKey.getValue(2);

                // True only when both the MAC and the signature match; exceptions raised after the
                // MAC check are logged and rethrown as MessageException.
                return signature.verify(signatureValue.getRawValue());
            } catch (Exception e) {
                StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
                throw new MessageException(e.toString());
            }
        }
    }


}
