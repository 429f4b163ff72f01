/*
 * Wraps a CMS SignedData in message content so that the content can be signed and later verified.
 * Every addSignature overload ends in the string-algorithm version, which builds the SignedData on
 * first use from the current entity, or from a receipt in receipt mode, and then appends a signer.
 * The first call to getContent runs verify. verify checks the signatures, copies signer and
 * bundled certificates into the security context, and requires that a signer e-mail address
 * matches a From address. Failures are recorded on the message through genError, or thrown when no
 * message is attached.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.cms.CertificateChoices;
import com.pribenix.cms.CertificateSet;
import com.pribenix.cms.EncapsulatedContentInfo;
import com.pribenix.cms.SignedData;
import com.pribenix.cms.SignerIdentifier;
import com.pribenix.cms.SignerInfo;
import com.pribenix.cms.SignerInfos;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Calendar;

import javax.mail.Address;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SignedContent extends CMSContent {

    //+* Constructor for SignedContent. Default constructor for SignedContent. *
    public SignedContent()
    {
        // The SignedData starts as null and is created by the first addSignature call.
        super(null, null);
        signData = null;
        // While false, the next getContent call runs verify.
        sig_chkd = false;
    }

    //+* Constructor for SignedContent. Constructor for SignedContent with some fields. *
    public SignedContent(SignedData sd, MessageContext context)
    {
        super(sd, context);
        signData = null;
        sig_chkd = false;
        // The same SignedData goes to the superclass and to signData, so verification and later
        // signatures act on the object the superclass holds.
        signData = sd;
    }

    //+* addSignature. Add a signature with some digest algorithm to SMIMECapabilities to SignedContent. *
    public void addSignature(SMIMECapabilities capabilities, PrivateKey key, Certificate certificate, Certificate cas[], Attributes signedattributes, Attributes unsignedattributes, 
            Certificate receipt)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException
    {
        // Joins the digest and encryption algorithm names with "with"; for example, SHA1 and RSA
        // give SHA1withRSA.
        String s = (new StringBuffer(String.valueOf(SMIMESecurityContext.getDigestAlg(capabilities).getName()))).append("with").append(SMIMESecurityContext.getDigestEncryptionAlg(capabilities).getName()).toString();
        addSignature(s, key, certificate, cas, signedattributes, unsignedattributes, receipt);
    }

    //+* addSignature. Add a signature with some digest algorithm to SMIME. *
    public void addSignature(SMIMECapabilities capabilities, PrivateKey key, Certificate certificate, Certificate as1[], Attribute attr[], Attribute unattr[])
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException
    {
        Attributes attributes = new Attributes(attr);
        // A SigningTime attribute holding the current time is added only when the caller did not
        // supply one, so a supplied value is kept.
        if (attributes.findFirst("SigningTime") == null)
        {
            AsnSetOf asnsetof = new AsnSetOfAny();
            asnsetof.addValue(new Time(Calendar.getInstance()));
            attributes.addValue(new Attribute("SigningTime", asnsetof));
        }
        // This path passes no receipt certificate.
        addSignature(capabilities, key, certificate, as1, attributes, new Attributes(unattr), null);
    }

    //+* addSignature. Add a signature with some digest algorithm to SignedContent. *
    public void addSignature(String digestalg, PrivateKey key, Certificate certificate, Certificate as[], Attributes attr, Attributes unattr, 
            Certificate receipt)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException {
        // The SignedData is built only for the first signature. Later calls add signers to the
        // same object, so they sign the same content, and the certificate array given to those
        // later calls is ignored.
        if(signData == null)
        {
            // In receipt mode the encapsulated content is the security info's receipt content,
            // typed Receipt, instead of the current entity.
            if(sm_msg == null || !sm_msg.getSecurityInfo().getReceiptMode())
                signData = new SignedData(getEntity(), as);
            else
                signData = new SignedData(new EncapsulatedContentInfo("Receipt", sm_msg.getSecurityInfo().getReceiptContent()), as);
            // Points the superclass data at the new SignedData so that it and signData stay the
            // same object.
            super.data = signData;
        }
        // Adds the receipt certificate to the certificate set before the signer is added.
        if(receipt != null)
            signData.addCert(receipt);
        // The certificate array is not passed here because it was used only when the SignedData
        // was built.
        signData.addSignature(digestalg, key, certificate, null, attr, unattr);
    }

    //+* addSignature. Add a signature with some digest algorithm to SMIME. *
    public void addSignature(String digestalg, PrivateKey key, Certificate certificate, Certificate as[], Attribute attr[], Attribute unattr[])
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException
    {
        Attributes attributes = new Attributes(attr);
        if(attributes.findFirst("SigningTime") == null)
        {
            AsnSetOf as1 = new AsnSetOfAny();
            as1.addValue(new Time(Calendar.getInstance()));
            attributes.addValue(new Attribute("SigningTime", as1));
        }
        // Same flow as the capabilities-based Attribute-array overload, but with an explicit
        // algorithm string.
        addSignature(digestalg, key, certificate, as, attributes, new Attributes(unattr), null);
    }

    //+* addrs. Concatenate the address as one string in SignedContent. *
    public static final String addrs(Address aaddress[])
    {
        if(aaddress == null || aaddress.length == 0)
            return "<none>";
        StringBuffer stringbuffer = new StringBuffer(aaddress.length * 30);
        // Elements that are not an InternetAddress are skipped.
        for(int i = 0; i < aaddress.length; i++)
            if(aaddress[i] instanceof InternetAddress)
                stringbuffer.append(((InternetAddress)aaddress[i]).getAddress()).append(", ");

        if(stringbuffer.length() > 0)
        {
            // Drops the trailing ", "; for example, a@x and b@y become "a@x, b@y".
            stringbuffer.setLength(stringbuffer.length() - 2);
            return stringbuffer.toString();
        }
        else
        {
            // Reached when no element was an InternetAddress.
            return "<none>";
        }
    }

    //+* emails. Concatenate the emails as one string in SignedContent. *
    public static String emails(Certificate acertificate[])
    {
        if(acertificate == null || acertificate.length == 0)
            return "<none>";
        StringBuffer stringbuffer = new StringBuffer(acertificate.length * 30);
        for(int i = 0; i < acertificate.length; i++)
        {
            // A certificate with no e-mail addresses (null) adds nothing.
            String as[] = SMIMESecurityContext.getEmails(acertificate[i]);
            if(as != null)
            for(int j = 0; j < as.length; j++)
                stringbuffer.append(as[j]).append(", ");

        }

        if(stringbuffer.length() > 0)
        {
            // Removes the final ", " separator, as in addrs.
            stringbuffer.setLength(stringbuffer.length() - 2);
            return stringbuffer.toString();
        }
        else
        {
            return "<none>";
        }
    }

    //+* extractSignerInfo. Extract signer's infomation from individual PKCS#7 signed-data content type. *
    public static Certificate[] extractSignerInfo(SignedData sd, SMIMESecurityContext smimesecuritycontext)
    {
        // A null SignedData raises IllegalStateException instead of returning an empty array.
        if(sd == null)
            throw new IllegalStateException();
        // Reads index 5 as the SignerInfos; the result has one slot per signer, in the same order.
        SignerInfos signerinfos = (SignerInfos)sd.getValue(5);
        Certificate acertificate[] = new Certificate[signerinfos.size()];
        for(int k = 0; k < signerinfos.size(); k++)
        {
            SignerInfo signerinfo = (SignerInfo)signerinfos.getValue(k);
            // The signer certificate is looked up in a fixed order: the context's recipient
            // certificates, then the second element of the context's sender key and certificate
            // pair, then the certificates carried in the SignedData.
            Certificate certificate = smimesecuritycontext.getRecipientCert((SignerIdentifier)signerinfo.getValue(1));
            if(certificate == null)
            {
                Object aobj[] = smimesecuritycontext.getSenderKeyAndCert((SignerIdentifier)signerinfo.getValue(1));
                if(aobj != null)
                    certificate = (Certificate)aobj[1];
            }
            if(certificate == null)
            {
                // A certificate found only in the SignedData is stored in the context as a CA
                // certificate or as a recipient certificate.
                certificate = sd.findCert((SignerIdentifier)signerinfo.getValue(1), null);
                if(certificate != null)
                    if(SMIMESecurityContext.isCACert(certificate))
                        smimesecuritycontext.addCACert(certificate);
                    else
                        smimesecuritycontext.addRecipientCert(certificate);
            }
            // The slot stays null when no source had the certificate, so callers must handle null
            // entries.
            acertificate[k] = certificate;
            if(certificate != null)
            {
                Attributes attributes;
                // Reads index 3 of the SignerInfo as its signed attributes, which may be absent.
                if((attributes = (Attributes)signerinfo.getValue(3)) != null)
                {
                    AsnSetOf asnsetof = null;
                    // The first value of the first SmimeCapabilities attribute is stored as the
                    // capabilities of each e-mail address in the signer certificate.
                    if((asnsetof = attributes.findFirst("SmimeCapabilities")) != null && asnsetof.size() > 0)
                    {
                        String as[] = SMIMESecurityContext.getEmails(certificate);
                        if(as != null)
                        for(int j = 0; j < as.length; j++)
                            smimesecuritycontext.setRecipientCapabilities(as[j], (SMIMECapabilities)asnsetof.getValue(0));

                    }
                }
            }
        }

        // Every certificate bundled at index 3 is then added to the context, whether or not it
        // belongs to a signer.
        CertificateSet certificateset = (CertificateSet)sd.getValue(3);
        if(certificateset != null)
            for(int i = 0; i < certificateset.size(); i++)
            {
                Certificate certificate1 = ((CertificateChoices)certificateset.getValue(i)).getCertificate();
                if(SMIMESecurityContext.isCACert(certificate1))
                    smimesecuritycontext.addCACert(certificate1);
                else
                    smimesecuritycontext.addRecipientCert(certificate1);
            }

        return acertificate;
    }

    //+* extractSignerInfo. Extract signer's infomation from PKCS#7 signed-data content type. *
    public Certificate[] extractSignerInfo(SMIMESecurityContext smimesecuritycontext)
    {
        // Uses this object's SignedData and throws IllegalStateException if none has been set.
        return extractSignerInfo(signData, smimesecuritycontext);
    }

    //+* genError. Record an error on the message, or throw it if there is no message. *
    private final void genError(String s)
    throws MessagingException
    {
        // With a message attached, the error is recorded, the message is marked unverified and the
        // caller carries on; without a message, the error is thrown.
        if(super.sm_msg != null)
        {
            super.sm_msg.setSigsVerified(false);
            super.sm_msg.addError(s);
        } else
        {
            throw new MessagingException(s);
        }
    }

    //+* getContent. Get the SignedContent content. *
    public Object getContent()
    throws MessagingException, IOException
    {
        // The flag is set before verify runs, so verification happens at most once per object,
        // even if verify throws.
        if(!sig_chkd)
        {
            sig_chkd = true;
            verify();
        }
        // Receipt content comes straight from the SignedData; other content was set as the entity
        // during verification and is returned by the superclass.
        if(signData.getContentType().equals("Receipt"))
            return signData.getContent();
        return super.getContent();
    }

    //+* verify. Verify the SMIME is signed by signer. *
    public void verify()
        throws MessagingException, AsnException
    {
        boolean flag = false;
        // genError throws when sm_msg is null, so nothing below runs without a message.
        if(super.sm_msg == null)
            genError(SMIMELogFacility.getString("SMIME_NoMessageSet"));
        try
        {
            // A false result and a SignatureException are both reported through genError, and
            // processing then continues to the sender check.
            if(!verifySignatures(super.sm_msg.getSecurityInfo().getAllCerts()))
                genError(SMIMELogFacility.getString("SMIME_SignatureVerificationFailure"));
        }
        catch(SignatureException signatureexception)
        {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, signatureexception);
            genError(SMIMELogFacility.getString("SMIME_SignatureException", new Object[] {
                signatureexception
            }));
        }
        // Signer certificates come back in SignerInfo order and may contain null entries.
        Certificate acertificate[] = extractSignerInfo(super.sm_msg.getSecurityInfo());
        Address aaddress[] = ((MimeMessage)super.sm_msg).getFrom();
        if(aaddress != null && acertificate != null)
            for(int i = 0; i < acertificate.length; i++)
            {
                String as[] = SMIMESecurityContext.getEmails(acertificate[i]);
                // Certificates without e-mail addresses are skipped.
                if(as == null)
                {
                    continue;
                }
                for(int j = 0; j < as.length; j++)
                {
                    for(int k = 0; k < aaddress.length; k++)
                    {
                        if(!(aaddress[k] instanceof InternetAddress) || !as[j].equalsIgnoreCase(((InternetAddress)aaddress[k]).getAddress()))
                            continue;
                        flag = true;
                        break;
                    }

                    if(flag)
                    {
                        break;
                    }
                }

                if(flag)
                {
                    break;
                }
            }

        if(!flag)
            genError(SMIMELogFacility.getString("SMIME_SenderMatchFailure", new Object[] {
                addrs(aaddress), emails(acertificate)
            }));
        // Signers are recorded even when signature verification or the sender check failed.
        super.sm_msg.addSigners(acertificate);
    }

    //+* verifySignatures. Verify the SignedContent is signed by signer. *
    public boolean verifySignatures(Certificate acertificate[])
        throws MessagingException, SignatureException, AsnException
    {
        if(signData == null)
            throw new IllegalStateException();
        // After the check, non-Receipt content replaces the entity with the signed data, which
        // getContent then returns through the superclass.
        boolean flag = signData.verifySignatures(acertificate);
        if(!signData.getContentType().equals("Receipt"))
        {
            setEntity(signData.getData());
        }
        return flag;
    }

    /**
     * The SignedData being built or verified, which matches the superclass data once set.
     */
    private SignedData signData;
    /**
     * Becomes true when getContent starts verification.
     */
    private boolean sig_chkd;
}
