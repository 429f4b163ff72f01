/*
 * Base type for certificate-management protocol messages: it owns a PKIHeader, raw protection
 * bytes and an optional certificate list, while subclasses hold the body and report its tag. A
 * message is either built fresh, with the constructor filling in version, time, placeholder names
 * and a random nonce, or wrapped around a decoded PKIMessage by getInstance, which picks the
 * subclass from the body tag. Protection is computed and checked over the encoded ProtectedPart of
 * header plus body. The sign methods therefore write the protection algorithm into the header
 * before encoding, and the integrity methods must see that same header. Static helpers classify
 * body tags and add or strip an internal-origin marker in the header's general info.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.cmp.GeneralInfo;
import com.pribenix.pkix.cmp.InfoTypeAndValue;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIHeader;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.cmp.ProtectedPart;
import com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.security.PBMParameter;
import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.PBMacKeySpec;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class Message implements Serializable, Cloneable
{
    /**
     * Class objects cached for SecurityUtils.getPreferredInstance; each starts null and is filled
     * on first use by the inline ternary assignment through loadClass, so later calls skip the
     * class lookup.
     */
    static Class signatureClass;
    static Class algorithmParametersClass;
    static Class macClass;
    static Class pbmParameterSpecClass;

    /**
     * Values returned by getIntegrityType: NONE when the header has no protection algorithm, MAC
     * for a MAC algorithm, SIGNATURE for anything else.
     */
    public static final int INTEGRITY_NONE       = -1;
    public static final int INTEGRITY_MAC        = 0;
    public static final int INTEGRITY_SIGNATURE  = 1;

    /**
     * Shared by every instance for nonces, transaction identifiers and salts; each use locks on it
     * with synchronized.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Info type of the marker entry that setGeneratedInternally adds to the header's general info
     * and ensureNotInternal removes.
     */
    private static final AsnObjectId  INTERNAL = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes", "Internally Generated");
    /**
     * Shared placeholder GeneralName that the constructor puts in both sender and recipient until
     * real names are set.
     */
    private static final GeneralName  NULL_DN  = new GeneralName("directory:");

    /**
     * Header slots as used below: 0 version, 1 sender, 2 recipient, 3 time, 4 protection
     * algorithm, 5 and 6 sender and recipient key ids, 7 transaction id, 8 and 9 sender and
     * recipient nonces, 10 free text, 11 general info.
     */
    protected PKIHeader  header = new PKIHeader();
    /**
     * Raw bytes of the signature or MAC; null until sign or setProtection stores a value, and
     * every integrity method throws while it is null.
     */
    protected byte[]     protection;
    /**
     * Null until addCertificate or setCertificates; getMessage passes it through as is, so a null
     * here yields a PKIMessage with no certificate field.
     */
    protected Certificates certificates;

    /**
     * Fills every header field a new message needs so it can be encoded at once: version 2, a
     * fresh PKIXGeneralizedTime, placeholder sender and recipient, and a 16-byte random sender
     * nonce. No transaction identifier is set here.
     */
    public Message()
    {
        setVersion(2);
        setTime(new PKIXGeneralizedTime());
        setSender(NULL_DN);
        setRecipient(NULL_DN);
        setSenderNonce();
    }

    /**
     * Appends at index size(), creating the list on the first call; for example, three calls on a
     * new message fill indexes 0, 1 and 2.
     */
    public void addCertificate(Certificate certificate)
    {
        if (certificates == null)
        {
            certificates = new Certificates();
        }

        certificates.setValue(certificates.size(), certificate);
    }

    /**
     * Appends the text as a UTF8 string to the header's free-text list in slot 10, creating that
     * list on the first call.
     */
    public void addFreeText(String text)
    {
        PKIFreeText pkiFreeText = (PKIFreeText)header.getValue(10);
        if (pkiFreeText == null)
        {
            pkiFreeText = new PKIFreeText();
            header.setValue(10, pkiFreeText);
        }
        pkiFreeText.setValue(pkiFreeText.size(), new AsnUTF8String(text));
    }

    /**
     * Adds to the general-info list in header slot 11, creating it on first use; a second entry
     * with an info type already present is not filtered out here.
     */
    public void addGeneralInfo(InfoTypeAndValue infoTypeAndValue)
    {
        GeneralInfo generalInfo = (GeneralInfo)header.getValue(11);
        if (generalInfo == null)
        {
            generalInfo = new GeneralInfo();
            header.setValue(11, generalInfo);
        }
        generalInfo.addValue(infoTypeAndValue);
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an Error, so the catch blocks of
     * the callers, which catch Exception, do not wrap it as a MessageException.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classNotFoundException)
        {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * Copies through the wire form: builds a PKIMessage, clones it and feeds it to getInstance, so
     * the copy is a new subclass instance chosen again from the body tag.
     */
    public Object clone()
    {
        return Message.getInstance((PKIMessage)getMessage().clone());
    }

    /**
     * True for the listed body tags, for example tagPKIConfirm or tagRevResp; any other tag,
     * including every request tag, gives false.
     */
    private static final boolean endsTransaction(AsnTag asnTag)
    {
        return (asnTag.equals(PKIBody.tagPKIConfirm) ||
                asnTag.equals(PKIBody.tagKeyRecResp) ||
                asnTag.equals(PKIBody.tagRevResp)    ||
                asnTag.equals(PKIBody.tagInfoResp)   ||
                asnTag.equals(PKIBody.tagNoResp)     ||
                asnTag.equals(PKIBody.tagWAPServerCertResp) ||
                asnTag.equals(PKIBody.tagWAPClientCertResp)) ? true : false;
    }

    public static boolean endsTransaction(Message message)
    {
        return Message.endsTransaction(message.getType());
    }

    /**
     * Reads the body from PKIMessage slot 1 instead of asking a Message subclass, so it works on a
     * decoded message without wrapping it.
     */
    public static boolean endsTransaction(PKIMessage pkiMessage)
    {
        return Message.endsTransaction(((PKIBody)pkiMessage.getValue(1)).getTag());
    }

    /**
     * Removes every marker entry with the INTERNAL info type from the header's general info and
     * keeps all other entries in order.
     */
    public static void ensureNotInternal(PKIMessage pkiMessage)
    {
        PKIHeader pKIHeader = (PKIHeader)pkiMessage.getValue(0);
        GeneralInfo generalInfo = (GeneralInfo)pKIHeader.getValue(11);

        // Nothing to strip when the list is absent or empty; the method never creates a list.
        if ((generalInfo == null) || (generalInfo.size() == 0))
        {
            return;
        }

        for (int i = 0; i < generalInfo.size(); i++)
        {
            InfoTypeAndValue infoTypeAndValue = (InfoTypeAndValue)generalInfo.getValue(i);

            if (infoTypeAndValue.getInfoType().equals(INTERNAL))
            {
                // The i-- offsets the loop's i++ so the entry that slides into slot i is checked
                // next. For [A, INTERNAL, INTERNAL, B], i=1 deletes, i stays 1 and deletes again,
                // then B sits at 1 and the result is [A, B]. If every entry was a marker, an empty
                // list stays in slot 11.
                generalInfo.deleteValue(i--);
            }
        }
    }

    /**
     * Subclasses return their body; getMessage, toString and every sign and integrity method
     * encode or print it.
     */
    public abstract PKIBody     getBody();

    /**
     * Throws when the message carries no certificate list at all; an out-of-range index is left to
     * Certificates.getValue.
     */
    public Certificate getCertificate(int index) throws MessageException
    {
        if (certificates == null)
        {
            throw new MessageException(PKIXLogFacility.getString("Missing_Certificates"));
        }
        return (Certificate)certificates.getValue(index);
    }

    public Certificates getCertificates()
    {
        return certificates;
    }

    /**
     * Linear search that returns the first entry whose info type equals the given identifier, or
     * null when the list is null or has no match.
     */
    private static final InfoTypeAndValue getEntry(GeneralInfo generalInfo, AsnObjectId asnObjectId)
    {
        if (generalInfo == null)
        {
            return null;
        }
        else
        {
            for (int i = 0; i < generalInfo.size(); i++)
            {
                InfoTypeAndValue infoTypeAndValue = (InfoTypeAndValue)generalInfo.getValue(i);

                if (infoTypeAndValue.getInfoType().equals(asnObjectId))
                {
                    return infoTypeAndValue;
                }
            }
            return null;
        }
    }

    /**
     * Throws MessageException when the header has no free-text list; otherwise it unwraps the UTF8
     * string at the index.
     */
    public String getFreeText(int index) throws MessageException
    {
        PKIFreeText pKIFreeText = (PKIFreeText)header.getValue(10);
        if (pKIFreeText == null)
        {
            throw new MessageException(PKIXLogFacility.getString("Missing_FreeText"));
        }
        return ((AsnUTF8String)pKIFreeText.getValue(index)).getValue();
    }

    /**
     * Unlike the lookup by identifier below, this form throws MessageException when slot 11 is
     * empty rather than returning null.
     */
    public InfoTypeAndValue getGeneralInfo(int index) throws MessageException
    {
        GeneralInfo generalInfo = (GeneralInfo)header.getValue(11);
        if (generalInfo != null)
        {
            return (InfoTypeAndValue)generalInfo.getValue(index);
        }
        throw new MessageException(PKIXLogFacility.getString("GeneralInfo_Missing"));
    }

    /**
     * Returns null when there is no general info or no matching entry; setGeneratedInternally and
     * wasGeneratedInternally rely on that null.
     */
    public InfoTypeAndValue getGeneralInfo(AsnObjectId asnObjectId)
    {
        return getEntry((GeneralInfo)header.getValue(11), asnObjectId);
    }

    public PKIHeader getHeader()
    {
        return header;
    }

    /**
     * Factory that chooses the subclass from the body tag in PKIMessage slot 1 and then loads that
     * subclass with the header, body, protection and certificates of the PKIMessage.
     */
    public static Message getInstance(PKIMessage pkiMessage)
    {
        Message message = null;

        PKIBody pkiBody = (PKIBody)pkiMessage.getValue(1);
        AsnTag  asnTag  = pkiBody.getTag();

        if (asnTag.equals(PKIBody.tagInitReq))
        {
            message = new InitializationRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagInitResp))
        {
            message = new InitializationReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagCertReq))
        {
            message = new CertificationRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagCertResp))
        {
            message = new CertificationReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagKeyUpdReq))
        {
            message = new KeyUpdateRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagKeyUpdResp))
        {
            message = new KeyUpdateReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagCrossCertReq))
        {
            message = new CrossCertificationRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagCrossCertResp))
        {
            message = new CrossCertificationReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagPKCS10Req))
        {
            message = new PKCS10RequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagCertConfirm))
        {
            message = new CertificateConfirmMessage();
        }
        else if (asnTag.equals(PKIBody.tagPKIConfirm))
        {
            message = new ConfirmMessage();
        }
        else if (asnTag.equals(PKIBody.tagInfoReq))
        {
            message = new GeneralRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagInfoResp))
        {
            message = new GeneralReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagRevReq))
        {
            message = new RevocationRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagRevResp))
        {
            message = new RevocationResponseMessage();
        }
        else if (asnTag.equals(PKIBody.tagNested))
        {
            message = new NestedMessage();
        }
        else if (asnTag.equals(PKIBody.tagError))
        {
            message = new ErrorMessage();
        }
        else if (asnTag.equals(PKIBody.tagCertConfirm))
        {
            message = new CertificateConfirmMessage();
        }
        else if (asnTag.equals(PKIBody.tagPollReq))
        {
            message = new PollRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagPollResp))
        {
            message = new PollResponseMessage();
        }
        else if (asnTag.equals(PKIBody.tagWAPServerCertReq))
        {
            message = new WAPServerRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagWAPServerCertResp))
        {
            message = new WAPServerReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagWAPClientCertReq))
        {
            message = new WAPClientRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagWAPClientCertResp))
        {
            message = new WAPClientReplyMessage();
        }
        else if (asnTag.equals(PKIBody.tagNoResp))
        {
            message = new NoResponseMessage();
        }
        else if (asnTag.equals(PKIBody.tagTransPollReq))
        {
            message = new TransportPollRequestMessage();
        }
        else if (asnTag.equals(PKIBody.tagTransPollRsp))
        {
            message = new TransportPollResponseMessage();
        }
        else if (asnTag.equals(PKIBody.tagWTLSRegUserReq))
        {
            message = new WTLSRegUserRequestMessage();
        }
        else
        {
            // Tags with no branch above, such as tagKeyRecReq, end here even though isRequest
            // accepts them.
            throw new IllegalArgumentException(PKIXLogFacility.getString("Unsupported_PKIMessage"));
        }

        // The header object is taken by reference, so later setters on this message change the
        // PKIHeader inside the source PKIMessage too.
        message.setHeader((PKIHeader)pkiMessage.getValue(0));
        message.setBody(pkiBody);
        // A missing protection field (null) leaves protection null, because setProtection ignores
        // null.
        message.setProtection((AsnBitString)pkiMessage.getValue(2));
        message.setCertificates((Certificates)pkiMessage.getValue(3));

        return message;
    }

    /**
     * Decides only from header slot 4, not from whether protection bytes exist, so a message whose
     * algorithm is set but whose protection is missing still reports MAC or SIGNATURE.
     */
    public int getIntegrityType()
    {
        ProtectionAlgorithmIdentifier protectionAlgorithmIdentifier = (ProtectionAlgorithmIdentifier)header.getValue(4);
        if (protectionAlgorithmIdentifier == null)
        {
            return INTEGRITY_NONE;
        }
        else if (protectionAlgorithmIdentifier.isMacAlg())
        {
            return INTEGRITY_MAC;
        }
        return INTEGRITY_SIGNATURE;
    }

    /**
     * Builds a new PKIMessage on each call that shares the header and certificate objects; only
     * the protection bytes are wrapped in a new AsnBitString, or passed as null when not yet set.
     */
    public PKIMessage getMessage()
    {
        return new PKIMessage(header, getBody(), (protection == null) ? null : new AsnBitString(protection), certificates);
    }

    /**
     * Zero when no certificate list exists, so a loop over getCertificate never hits its
     * missing-list exception.
     */
    public int getNumberCertificates()
    {
        return (certificates == null) ? 0 : certificates.size();
    }

    public int getNumberFreeText()
    {
        PKIFreeText pKIFreeText = (PKIFreeText)header.getValue(10);
        return (pKIFreeText == null) ? 0 : pKIFreeText.size();
    }

    public int getNumberGeneralInfo()
    {
        GeneralInfo generalInfo = (GeneralInfo)header.getValue(11);
        return (generalInfo == null) ? 0 : generalInfo.size();
    }

    /**
     * Wraps the stored bytes in a new AsnBitString on each call; null before the message is signed
     * or given protection.
     */
    public AsnBitString getProtection()
    {
        return (protection == null) ? null : new AsnBitString(protection);
    }

    public GeneralName getRecipient()
    {
        return (GeneralName)header.getValue(2);
    }

    /**
     * The octet-string getters below return the inner bytes of their header slot, or null when the
     * slot is empty.
     */
    public byte[] getRecipientKeyIdentifier()
    {
        AsnOctetString asnOctetString = (AsnOctetString)header.getValue(6);
        return (asnOctetString != null) ? asnOctetString.getValue() : null;
    }

    public byte[] getRecipientNonce()
    {
        AsnOctetString asnOctetString = (AsnOctetString)header.getValue(9);
        return (asnOctetString != null) ? asnOctetString.getValue() : null;
    }

    public GeneralName getSender()
    {
        return (GeneralName)header.getValue(1);
    }

    public byte[] getSenderKeyIdentifier()
    {
        AsnOctetString asnOctetString = (AsnOctetString)header.getValue(5);
        return (asnOctetString != null) ? asnOctetString.getValue() : null;
    }

    public byte[] getSenderNonce()
    {
        AsnOctetString asnOctetString = (AsnOctetString)header.getValue(8);
        return (asnOctetString != null) ? asnOctetString.getValue() : null;
    }

    public PKIXGeneralizedTime getTime()
    {
        return (PKIXGeneralizedTime)header.getValue(3);
    }

    public byte[] getTransactionIdentifier()
    {
        AsnOctetString asnOctetString = (AsnOctetString)header.getValue(7);
        return (asnOctetString != null) ? asnOctetString.getValue() : null;
    }

    public abstract AsnTag      getType();

    /**
     * Assumes header slot 0 holds an AsnInteger; the constructor and setVersion always put one
     * there.
     */
    public int getVersion()
    {
        return ((AsnInteger)header.getValue(0)).getInt();
    }

    /**
     * Verifies a signature: the algorithm name comes from header slot 4, a Signature for it is set
     * up with the key and the check itself runs in integrity(Signature).
     */
    public boolean integrity(PublicKey publicKey) throws MessageException
    {
        if (protection == null)
        {
            throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
        }

        AlgorithmIdentifier algorithmIdentifier = (ProtectionAlgorithmIdentifier)header.getValue(4);
        if (algorithmIdentifier == null)
        {
            throw new MessageException(PKIXLogFacility.getString("ProtectionAlgorithm_Missing"));
        }

        try
        {
            Signature signature = (Signature)SecurityUtils.getPreferredInstance((signatureClass == null) ? signatureClass = loadClass("java.security.Signature") : signatureClass, algorithmIdentifier.getAlgorithm());
            signature.initVerify(publicKey);
            return integrity(signature);
        }
        catch (MessageException messageException)
        {
            throw messageException;
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * The Signature must already be initialised for verification. It is fed the encoded
     * ProtectedPart of header and body and checked against the stored bytes; a mismatch returns
     * false, while any failure is logged and rethrown as MessageException.
     */
    public boolean integrity(Signature signature) throws MessageException
    {
        if (protection == null)
        {
            throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
        }

        try
        {
            byte encoded[] = new ProtectedPart(header, getBody()).encode(2);
            signature.update(encoded, 0, encoded.length);
            return signature.verify(protection);
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * Checks MAC protection using the password as the key. For the identifier tested below, the
     * MAC parameters are decoded from the algorithm identifier; for any other algorithm the Mac is
     * initialised with null parameters.
     */
    public boolean integrity(byte password[]) throws MessageException
    {
        if (protection == null)
        {
            throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
        }

        ProtectionAlgorithmIdentifier protectionAlgorithmIdentifier = (ProtectionAlgorithmIdentifier)header.getValue(4);
        if (protectionAlgorithmIdentifier == null)
        {
            throw new MessageException(PKIXLogFacility.getString("ProtectionAlgorithm_Missing"));
        }

        try
        {
            AlgorithmParameterSpec algorithmParameterSpec = null;

            // password-based MAC carries its parameters in the algorithm identifier
            if (protectionAlgorithmIdentifier.getObjectIdentifier().equals("1.2.840.113533.7.66.13"))
            {
                // Slot 1 of the algorithm identifier holds the parameters; they are re-encoded and
                // parsed through AlgorithmParameters to get a PBMParameterSpec for Mac.init.
                AsnObject asnObject = (PBMParameter)protectionAlgorithmIdentifier.getValue(1);
                AlgorithmParameters algorithmParameters = (AlgorithmParameters)SecurityUtils.getPreferredInstance((algorithmParametersClass == null) ? algorithmParametersClass = loadClass("java.security.AlgorithmParameters") : algorithmParametersClass, protectionAlgorithmIdentifier.getAlgorithm());
                algorithmParameters.init(asnObject.encode(2));
                algorithmParameterSpec = (AlgorithmParameterSpec)algorithmParameters.getParameterSpec((pbmParameterSpecClass == null) ? pbmParameterSpecClass = loadClass("com.pribenix.security.PBMParameterSpec") : pbmParameterSpecClass);
            }

            AsnObject protectedPart = new ProtectedPart(header, getBody());
            Mac mac = (Mac)SecurityUtils.getPreferredInstance((macClass == null) ? macClass = loadClass("javax.crypto.Mac") : macClass, protectionAlgorithmIdentifier.getAlgorithm());
            mac.init(new SecretKeySpec(password, protectionAlgorithmIdentifier.getAlgorithm()), (AlgorithmParameterSpec)algorithmParameterSpec);

            // The MAC is recomputed over the same encoded ProtectedPart that sign MACs, then
            // compared byte for byte with the stored protection; any difference returns false.
            return ArrayUtils.areEqual(protection, mac.doFinal(protectedPart.encode(2)));
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * Like integrity(byte[]) but accepts only the password-based MAC identifier, and can reuse a
     * caller-supplied key spec when its parameters match the message.
     */
    public boolean integrity(byte password[], PBMacKeySpec pbMacKeySpec) throws MessageException
    {
        if (protection == null)
        {
            throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
        }

        ProtectionAlgorithmIdentifier protectionAlgorithmIdentifier = (ProtectionAlgorithmIdentifier)header.getValue(4);
        if (protectionAlgorithmIdentifier == null)
        {
            throw new MessageException(PKIXLogFacility.getString("ProtectionAlgorithm_Missing"));
        }

        try
        {
            if (!protectionAlgorithmIdentifier.getObjectIdentifier().equals("1.2.840.113533.7.66.13"))
            {
                String algorithm = protectionAlgorithmIdentifier.getAlgorithm();
                // This MessageException is raised inside the try, so the catch below logs it and
                // throws a new MessageException built from its toString text. The message names
                // the algorithm, or the object identifier when no algorithm name maps to it.
                throw new MessageException(PKIXLogFacility.getString("Unexpected_ProtectionAlgorithm", new Object[] { (algorithm==null)?protectionAlgorithmIdentifier.getObjectIdentifier():algorithm }));
            }

            PBMParameter pBMParameter = (PBMParameter)protectionAlgorithmIdentifier.getValue(1);

            AsnObject asnObject = new ProtectedPart(header, getBody());
            Mac mac = (Mac)SecurityUtils.getPreferredInstance((macClass == null) ? macClass = loadClass("javax.crypto.Mac") : macClass, protectionAlgorithmIdentifier.getAlgorithm());
            // The caller's spec is used only if its PBMParameter equals the one in the message;
            // otherwise, and when it is null, a new spec is built from the password and the
            // message's parameters, so a spec for other salt or count never decides the result.
            if (pbMacKeySpec == null || !pbMacKeySpec.getPBMParameter().equals(pBMParameter))
            {
                pbMacKeySpec = new PBMacKeySpec(password, pBMParameter);
            }
            mac.init(new SecretKeySpec(password, protectionAlgorithmIdentifier.getAlgorithm()), pbMacKeySpec);

            return ArrayUtils.areEqual(protection, mac.doFinal(asnObject.encode(2)));
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * True for the body tags listed, for example tagInitReq or tagCertConfirm. These tags overlap
     * with startsTransaction and transaction, so the classifiers are not mutually exclusive.
     */
    private static final boolean isRequest(AsnTag asnTag)
    {
        return asnTag.equals(PKIBody.tagInitReq) ||
               asnTag.equals(PKIBody.tagCertReq) ||
               asnTag.equals(PKIBody.tagKeyUpdReq) ||
               asnTag.equals(PKIBody.tagCrossCertReq) ||
               asnTag.equals(PKIBody.tagPKCS10Req) ||
               asnTag.equals(PKIBody.tagKeyRecReq) ||
               asnTag.equals(PKIBody.tagRevReq) ||
               asnTag.equals(PKIBody.tagPOPResp) ||
               asnTag.equals(PKIBody.tagCertConfirm) ||
               asnTag.equals(PKIBody.tagPollReq) ||
               asnTag.equals(PKIBody.tagCAUpdAnn) ||
               asnTag.equals(PKIBody.tagCertAnn) ||
               asnTag.equals(PKIBody.tagRevAnn) ||
               asnTag.equals(PKIBody.tagCRLAnn) ||
               asnTag.equals(PKIBody.tagNested) ||
               asnTag.equals(PKIBody.tagInfoReq);
    }

    public static final boolean isRequest(Message message)
    {
        return Message.isRequest(message.getType());
    }

    public static final boolean isRequest(PKIMessage pkiMessage)
    {
        return Message.isRequest(((PKIBody)pkiMessage.getValue(1)).getTag());
    }

    /**
     * True for the listed tags, for example tagInitResp or tagPOPReq; tags such as tagError and
     * tagPKIConfirm are in neither this set nor isRequest.
     */
    private static final boolean isResponse(AsnTag asnTag)
    {
        return asnTag.equals(PKIBody.tagInitResp) ||
               asnTag.equals(PKIBody.tagCertResp) ||
               asnTag.equals(PKIBody.tagKeyUpdResp) ||
               asnTag.equals(PKIBody.tagCrossCertResp) ||
               asnTag.equals(PKIBody.tagKeyRecResp) ||
               asnTag.equals(PKIBody.tagRevResp) ||
               asnTag.equals(PKIBody.tagPOPReq) ||
               asnTag.equals(PKIBody.tagPollResp) ||
               asnTag.equals(PKIBody.tagNoResp) ||
               asnTag.equals(PKIBody.tagInfoResp);
    }

    public static final boolean isResponse(Message message)
    {
        return Message.isResponse(message.getType());
    }

    public static final boolean isResponse(PKIMessage pkiMessage)
    {
        return Message.isResponse(((PKIBody)pkiMessage.getValue(1)).getTag());
    }

    /**
     * Subclasses store the body; getInstance calls this with the decoded PKIBody, and a body of
     * the wrong kind is the subclass's concern.
     */
    public abstract void        setBody(PKIBody pkiBody);

    public void setCertificates(Certificates certificates)
    {
        this.certificates = certificates;
    }

    /**
     * Adds the INTERNAL marker with a null value only when none is present, so repeated calls
     * leave exactly one marker.
     */
    public void setGeneratedInternally()
    {
        if (getGeneralInfo(INTERNAL) == null)
        {
            addGeneralInfo(new InfoTypeAndValue(INTERNAL, null));
        }
    }

    /**
     * Static form for a raw PKIMessage: it creates the general-info list in header slot 0's field
     * 11 when missing, then adds the marker once.
     */
    public static void setGeneratedInternally(PKIMessage pkiMessage)
    {
        PKIHeader pKIHeader = (PKIHeader)pkiMessage.getValue(0);
        GeneralInfo generalInfo = (GeneralInfo)pKIHeader.getValue(11);

        if (generalInfo == null)
        {
            pKIHeader.setValue(11, generalInfo = new GeneralInfo());
        }

        if (Message.getEntry(generalInfo, INTERNAL) == null)
        {
            generalInfo.addValue(new InfoTypeAndValue(INTERNAL, null));
        }
    }

    /**
     * Derives a reply header from the given message: version and transaction id are copied, sender
     * and recipient are swapped, and that message's sender nonce becomes this recipient nonce.
     */
    public void setHeader(Message message)
    {
        setVersion(message.getVersion());
        setSender(message.getRecipient());
        setRecipient(message.getSender());
        // A null transaction id in the source leaves this message's own value, which is unset
        // unless it was set earlier.
        if (message.getTransactionIdentifier() != null)
        {
            setTransactionIdentifier(message.getTransactionIdentifier());
        }
        // The source's recipient nonce is reused as the sender nonce only when the version is
        // below 2. For a version 2 source, as the constructor produces, a fresh 16-byte random
        // nonce is drawn instead.
        if ((message.getRecipientNonce() != null) && (message.getVersion() < 2))
        {
            setSenderNonce(message.getRecipientNonce());
        }
        else
        {
            setSenderNonce();
        }
        setRecipientNonce(message.getSenderNonce());
    }

    /**
     * Replaces the header object outright; every field, including the version, now comes from the
     * given header, and nothing is copied.
     */
    public void setHeader(PKIHeader pKIHeader)
    {
        if (pKIHeader == null)
        {
            throw new NullPointerException(PKIXLogFacility.getString("Header_Null"));
        }
        header = pKIHeader;
    }

    /**
     * Builds a full Message from the PKIMessage only to reuse setHeader(Message); an unsupported
     * body tag makes getInstance throw IllegalArgumentException here.
     */
    public void setHeader(PKIMessage pkiMessage)
    {
        setHeader(Message.getInstance(pkiMessage));
    }

    /**
     * A null argument is ignored, so existing protection bytes are kept rather than cleared.
     */
    public void setProtection(AsnBitString asnBitString)
    {
        if (asnBitString == null)
        {
            return;
        }
        protection = asnBitString.getRawValue();
    }

    /**
     * Rejects a GeneralName whose choice is unset; a null argument fails with NullPointerException
     * on the getChoice call.
     */
    public void setRecipient(GeneralName generalName)
    {
        if (generalName.getChoice() == null)
        {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Recipient"));
        }
        header.setValue(2, generalName);
    }

    /**
     * The byte-array setters below wrap a non-null array in an AsnOctetString and clear their
     * header slot when given null.
     */
    public void setRecipientKeyIdentifier(byte keyIdentifier[])
    {
        if (keyIdentifier != null)
        {
            header.setValue(6, new AsnOctetString(keyIdentifier));
        }
        else
        {
            header.setValue(6, null);
        }
    }

    public void setRecipientNonce(byte nonce[])
    {
        if (nonce != null)
        {
            header.setValue(9, new AsnOctetString(nonce));
        }
        else
        {
            header.setValue(9, null);
        }
    }

    public void setSender(GeneralName generalName)
    {
        if (generalName.getChoice() == null)
        {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Sender"));
        }
        header.setValue(1, generalName);
    }

    public void setSenderKeyIdentifier(byte keyIdentifier[])
    {
        if (keyIdentifier != null)
        {
            header.setValue(5, new AsnOctetString(keyIdentifier));
        }
        else
        {
            header.setValue(5, null);
        }
    }

    /**
     * Draws 16 fresh random bytes under the shared lock and stores them as sender nonce, replacing
     * any earlier value.
     */
    public void setSenderNonce()
    {
        byte[] b = new byte[16];
        synchronized (random)
        {
            random.nextBytes(b);
        }
        setSenderNonce(b);
    }

    public void setSenderNonce(byte nonce[])
    {
        if (nonce != null)
        {
            header.setValue(8, new AsnOctetString(nonce));
        }
        else
        {
            header.setValue(8, null);
        }
    }

    /**
     * Unlike the nonce and identifier setters, null is rejected here rather than clearing the
     * slot.
     */
    public void setTime(PKIXGeneralizedTime pKIXGeneralizedTime)
    {
        if (pKIXGeneralizedTime == null)
        {
            throw new NullPointerException(PKIXLogFacility.getString("Time_Null"));
        }

        header.setValue(3, pKIXGeneralizedTime);
    }

    /**
     * Same scheme as setSenderNonce: 16 random bytes from the shared generator, stored in header
     * slot 7.
     */
    public void setTransactionIdentifier()
    {
        byte[] b = new byte[16];
        synchronized (random)
        {
            random.nextBytes(b);
        }
        setTransactionIdentifier(b);
    }

    public void setTransactionIdentifier(byte transactionIdentifier[])
    {
        if (transactionIdentifier != null)
        {
            header.setValue(7, new AsnOctetString(transactionIdentifier));
        }
        else
        {
            header.setValue(7, null);
        }
    }

    /**
     * Accepts any value of 1 or more; 0 or a negative value throws IllegalArgumentException.
     */
    public void setVersion(int version)
    {
        if (version < 1)
        {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Version"));
        }
        header.setValue(0, new AsnInteger(version));
    }

    /**
     * The algorithm name is first mapped through the SignatureAlgorithms table of
     * AsnIdentifierMap, then a Signature is set up with the private key, and the rest is done by
     * sign(Signature, AlgorithmParameters).
     */
    public void sign(String algorithm, AlgorithmParameters algorithmparameters, PrivateKey privateKey) throws MessageException
    {
        try
        {
            algorithm = (String)AsnIdentifierMap.getName("SignatureAlgorithms", algorithm);
            Signature signature = (Signature)SecurityUtils.getPreferredInstance((signatureClass == null) ? signatureClass = loadClass("java.security.Signature") : signatureClass, algorithm);
            signature.initSign(privateKey);
            sign(signature, algorithmparameters);
        }
        catch (MessageException messageException)
        {
            throw messageException;
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }
    public void sign(Signature signature, ProtectionAlgorithmIdentifier protectionAlgorithmIdentifier) throws MessageException
    {
        // The algorithm identifier goes into the header before encoding because the ProtectedPart
        // covers the header; setting it after signing would make the signed bytes differ from what
        // integrity later recomputes.
        header.setValue(4, protectionAlgorithmIdentifier);

        try
        {
            byte encoded[] = new ProtectedPart(header, getBody()).encode(2);
            signature.update(encoded, 0, encoded.length);
            // Replaces any earlier protection; header or body changes made after this point are
            // not covered until sign is called again.
            protection = signature.sign();
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * Builds the protection algorithm identifier from the Signature's own algorithm name and the
     * given parameters, then signs.
     */
    public void sign(Signature signature, AlgorithmParameters algorithmparameters) throws MessageException
    {
        sign(signature, new ProtectionAlgorithmIdentifier(signature.getAlgorithm(), algorithmparameters));
    }

    /**
     * MACs with caller-supplied password-based parameters: the salt, digest, iteration count and
     * MAC algorithm from the key spec are copied into the header's algorithm identifier, and the
     * spec itself keys the Mac. A null spec throws IllegalArgumentException before the header is
     * touched.
     */
    public void sign(byte password[], PBMacKeySpec pbMacKeySpec) throws MessageException
    {
        if (pbMacKeySpec == null)
        {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_MacKeySpec"));
        }

        String algorithm = "PKIXPasswordMac";
        try
        {
            AlgorithmParameters algorithmParameters = (AlgorithmParameters)SecurityUtils.getPreferredInstance((algorithmParametersClass == null) ? algorithmParametersClass = loadClass("java.security.AlgorithmParameters") : algorithmParametersClass, algorithm);
            algorithmParameters.init(new PBMParameterSpec(pbMacKeySpec.getPBMParameter().getSalt(), pbMacKeySpec.getPBMParameter().getDigestAlg(), pbMacKeySpec.getPBMParameter().getIterationCount(), pbMacKeySpec.getPBMParameter().getMacAlg()));
            // Written before the ProtectedPart is encoded so the MAC covers the algorithm
            // identifier a verifier will read back.
            header.setValue(4, new ProtectionAlgorithmIdentifier(algorithm, algorithmParameters));

            AsnObject asnObject = new ProtectedPart(header, getBody());
            Mac mac = (Mac)SecurityUtils.getPreferredInstance((macClass == null) ? macClass = loadClass("javax.crypto.Mac") : macClass, algorithm);
            // A null or empty password makes SecretKeySpec throw IllegalArgumentException, which
            // the catch below logs and turns into MessageException.
            mac.init(new SecretKeySpec(password, algorithm), pbMacKeySpec);
            protection = mac.doFinal(asnObject.encode(2));
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * Convenience form with a 32-byte random salt from the shared generator and an iteration count
     * of 1024; null algorithm names get defaults in the method it calls.
     */
    public void sign(byte password[], String digestAlgorithm, String macAlgorithm) throws MessageException
    {
        byte salt[] = new byte[32];
        synchronized (random)
        {
            random.nextBytes(salt);
        }
        sign(password, salt, 1024, digestAlgorithm, macAlgorithm);
    }

    /**
     * A null or empty password throws IllegalArgumentException at once. A null MAC algorithm
     * becomes HmacSHA1 and a null digest becomes SHA1 before the parameters go into header slot 4.
     */
    public void sign(byte password[], byte salt[], int iterationCount, String digestAlgorithm, String macAlgorithm) throws MessageException
    {
        if ((password == null) || (password.length == 0))
        {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Password"));
        }

        String algorithm = "PKIXPasswordMac";
        if (macAlgorithm == null)
        {
            macAlgorithm = "HmacSHA1";
        }

        if (digestAlgorithm == null)
        {
            digestAlgorithm = "SHA1";
        }

        try
        {
            AlgorithmParameters algorithmparameters = (AlgorithmParameters)SecurityUtils.getPreferredInstance((algorithmParametersClass == null) ? algorithmParametersClass = loadClass("java.security.AlgorithmParameters") : algorithmParametersClass, algorithm);
            algorithmparameters.init(new PBMParameterSpec(salt, digestAlgorithm, iterationCount, macAlgorithm));
            header.setValue(4, new ProtectionAlgorithmIdentifier(algorithm, algorithmparameters));

            AsnObject asnObject = new ProtectedPart(header, getBody());
            Mac mac = (Mac)SecurityUtils.getPreferredInstance((macClass == null) ? macClass = loadClass("javax.crypto.Mac") : macClass, algorithm);
            // The Mac is keyed with the spec read back from the AlgorithmParameters, so it uses
            // exactly the parameters written into the header.
            mac.init(new SecretKeySpec(password, algorithm), algorithmparameters.getParameterSpec((pbmParameterSpecClass == null) ? pbmParameterSpecClass = loadClass("com.pribenix.security.PBMParameterSpec") : pbmParameterSpecClass));
            protection = mac.doFinal(asnObject.encode(2));
        }
        catch (Exception exception)
        {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
            throw new MessageException(exception.toString());
        }
    }

    /**
     * True for the listed tags, for example tagInitReq, tagRevReq and the two WAP request tags;
     * response tags give false.
     */
    private static final boolean startsTransaction(AsnTag asnTag)
    {
        return asnTag.equals(PKIBody.tagInitReq) ||
               asnTag.equals(PKIBody.tagCertReq) ||
               asnTag.equals(PKIBody.tagKeyUpdReq) ||
               asnTag.equals(PKIBody.tagCrossCertReq) ||
               asnTag.equals(PKIBody.tagPKCS10Req) ||
               asnTag.equals(PKIBody.tagKeyRecReq) ||
               asnTag.equals(PKIBody.tagRevReq) ||
               asnTag.equals(PKIBody.tagCAUpdAnn) ||
               asnTag.equals(PKIBody.tagCertAnn) ||
               asnTag.equals(PKIBody.tagRevAnn) ||
               asnTag.equals(PKIBody.tagCRLAnn) ||
               asnTag.equals(PKIBody.tagNested) ||
               asnTag.equals(PKIBody.tagInfoReq) ||
               asnTag.equals(PKIBody.tagWAPServerCertReq) ||
               asnTag.equals(PKIBody.tagWAPClientCertReq);
    }

    public static boolean startsTransaction(Message message)
    {
        return Message.startsTransaction(message.getType());
    }

    public static boolean startsTransaction(PKIMessage pkiMessage)
    {
        return Message.startsTransaction(((PKIBody)pkiMessage.getValue(1)).getTag());
    }

    /**
     * Prints the header, a newline, then the body; protection and certificates are left out.
     */
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();

        stringbuffer.append(header.toString());
        stringbuffer.append("\n");
        stringbuffer.append(getBody().toString());

        return stringbuffer.toString();
    }

    /**
     * True for the listed tags, for example tagCertResp, tagPollReq or tagCertConfirm; tags that
     * only start or end an exchange here, such as tagInitReq or tagPKIConfirm, give false.
     */
    private static final boolean transaction(AsnTag asnTag)
    {
        return asnTag.equals(PKIBody.tagInitResp)      ||
               asnTag.equals(PKIBody.tagCertResp)      ||
               asnTag.equals(PKIBody.tagKeyUpdResp)    ||
               asnTag.equals(PKIBody.tagCrossCertResp) ||
               asnTag.equals(PKIBody.tagPOPReq)        ||
               asnTag.equals(PKIBody.tagPOPResp)       ||
               asnTag.equals(PKIBody.tagPollReq)       ||
               asnTag.equals(PKIBody.tagPollResp)      ||
               asnTag.equals(PKIBody.tagTransPollReq)  ||
               asnTag.equals(PKIBody.tagTransPollRsp)  ||
               asnTag.equals(PKIBody.tagCertConfirm);
    }

    public static boolean transaction(Message message)
    {
        return Message.transaction(message.getType());
    }

    public static boolean transaction(PKIMessage pkiMessage)
    {
        return Message.transaction(((PKIBody)pkiMessage.getValue(1)).getTag());
    }

    /**
     * True only if the header's general info holds an INTERNAL entry, as added by either
     * setGeneratedInternally; ensureNotInternal makes it false again.
     */
    public boolean wasGeneratedInternally()
    {
        return (getGeneralInfo(INTERNAL) != null);
    }
}
