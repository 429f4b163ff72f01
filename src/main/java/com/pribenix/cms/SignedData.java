package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkcs.pkcs7.BaseSignedData;
import com.pribenix.pkcs.pkcs7.BaseSignerInfo;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.attributecertificate.AttributeCertificate;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.utils.StaticLog;

import java.security.Signature;
import java.security.SignatureException;

/**
  * The following ASN.1 grammar defines the signed-data
  * content type.
  * <p> The grammar is as follows:
  * <p>
  * SignedData ::= SEQUENCE {
  *                     version Version,
  *                     digestAlgorithms DigestAlgorithmIdentifiers,
  *                     contentInfo EncapsulatedContentInfo,
  *                     certificates [0] CertificateSet OPTIONAL,
  *                     crls [1] CertificateRevocationLists OPTIONAL,
  *                     signerInfos SignerInfos }
  */
public class SignedData extends BaseSignedData
{
    public static final String VERSION = "Version";
    public static final String DIGEST_ALGS = "Digest Algorithms";
    public static final String CONTENT = "Encapsulated Content Info";
    public static final String CERTIFICATES = "Certificates";
    public static final String CRLS = "Certificate Revocation Lists";
    public static final String INFOS = "Signer Information";

    /**
     * Member class caches. Each is null when info is built, so loadClass runs once per member.
     */
    static Class asnIntegerClass;
    static Class digestAlgorithmIdentifiersClass;
    static Class encapsulatedContentInfoClass;
    static Class certificateSetClass;
    static Class certificateRevocationListsClass;
    static Class signerInfosClass;

    /**
     * Members in grammar order; the indices 0 to 5 used by setValue and getValue follow it. Only
     * certificates and CRLs pass a trailing true, matching the OPTIONAL members.
     */
    private static AsnMember[] info = { new AsnMember(asnIntegerClass != null
                                                      ? asnIntegerClass :
                                                      (asnIntegerClass =
                                                       loadClass(
                                                           "com.pribenix.asn.AsnInteger")),
                                                      VERSION, false),
                                        new AsnMember(digestAlgorithmIdentifiersClass
                                                      != null ?
                                                      digestAlgorithmIdentifiersClass :
                                                      (digestAlgorithmIdentifiersClass =
                                                       loadClass(
                                                           "com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers")),
                                                      DIGEST_ALGS, false),
                                        new AsnMember(encapsulatedContentInfoClass
                                                      != null ?
                                                      encapsulatedContentInfoClass :
                                                      (encapsulatedContentInfoClass =
                                                       loadClass(
                                                           "com.pribenix.cms.EncapsulatedContentInfo")),
                                                      CONTENT, false),
                                        new AsnMember(certificateSetClass !=
                                                      null ? certificateSetClass :
                                                      (certificateSetClass =
                                                       loadClass(
                                                           "com.pribenix.cms.CertificateSet")),
                                                      CERTIFICATES, certsTag, true),
                                        new AsnMember(certificateRevocationListsClass
                                                      != null ?
                                                      certificateRevocationListsClass :
                                                      (certificateRevocationListsClass
                                                       =
                                                       loadClass(
                                                           "com.pribenix.cms.CertificateRevocationLists")),
                                                      CRLS, crlsTag, true),
                                        new AsnMember(signerInfosClass != null ?
                                                      signerInfosClass :
                                                      (signerInfosClass =
                                                       loadClass(
                                                           "com.pribenix.cms.SignerInfos")),
                                                      INFOS, false)
                                      };

    /**
     * Constructs an empty SignedData object.
     */
    public SignedData()
    {
        super(info);
    }

    /**
     * Constructs a SignedData object.
     * @param contentData AsnObject object containing content.
     * @param chain array of certificates forming the chain of the signer
     * @exception com.pribenix.asn.AsnException
     */
    public SignedData(AsnObject contentData, Certificate[] chain)
        throws AsnException
    {
        this(new EncapsulatedContentInfo(contentData), chain);
    }

    /**
     * Constructs a SignedData object
     * @param content the encapsulated content info
     * @param chain cetificate chain of signer
     */
    public SignedData(EncapsulatedContentInfo content, Certificate[] chain)
    {
        // A null chain leaves the certificates member absent. Digest algorithms and signer infos
        // start empty.
        this(null, content, chain != null ? new CertificateSet(chain) : null,
             null, null);
    }

    /**
     * Constructs a SignedData object
     * @param algorithms the digest algorithms
     * @param content the encapsulated content info
     * @param set the certificate set
     * @param crls the crls
     * @param infos the signer infos
     */
    public SignedData(DigestAlgorithmIdentifiers algorithms,
                      EncapsulatedContentInfo content, CertificateSet set,
                      CertificateRevocationLists crls, SignerInfos infos)
    {
        super(info);

        // Missing digest algorithms become an empty set, so this constructor never leaves member 1
        // unset.
        if (algorithms == null)
        {
            algorithms = new DigestAlgorithmIdentifiers();
        }
        setValue(1, algorithms);

        // Content info is mandatory: null is rejected, not defaulted.
        if (content == null)
        {
            throw new IllegalArgumentException(
                CMSLogFacility.getString("SD_NoContentInfo"));
        }

        setValue(2, content);

        if (set != null)
        {
            setValue(3, set);
        }

        if (crls != null)
        {
            setValue(4, crls);
        }

        // An empty signer set is stored so getVersion and addSignature find member 5 present.
        if (infos == null)
        {
            infos = new SignerInfos();
        }
        setValue(5, infos);
        // Version goes last because getVersion reads the content info, certificate set and signer
        // infos stored above.
        setValue(0, new AsnInteger(getVersion()));
    }

    /**
     * <p> Constructs a SignedData object
     * @param type the content type
     * @param chain a certificate chain of the signer
     */

    public SignedData(String type, Certificate[] chain)
    {
        // Builds a content info of the given type with null content.
        this(new EncapsulatedContentInfo(type, null), chain);
    }

    /**
     * Constructs a SignedData object
     * @param contentData the data content
     * @param chain certificate chain of the signer
     */
    public SignedData(byte[] contentData, Certificate[] chain)
    {
        // Raw bytes are wrapped as content type Data, the only type getVersion allows to stay at
        // version 1.
        this(new EncapsulatedContentInfo(
            "Data", contentData), chain);
    }

    /**
    * <p> Adds an attribute certificate to CertificateSet
            * and sets the version.
    * @param att the AttributeCertificate
    */

    public void addAttributeCert(
        AttributeCertificate
        att)
    {
        // The certificate set is created on first use.
        AsnSetOf bset = (CertificateSet) getValue(3);
        if (bset == null)
        {
            setValue(3, bset = new CertificateSet());
        }
        bset.addValue(new CertificateChoices(att));
        // An attribute certificate forces version 3, overwriting whatever getVersion chose.
        setValue(0, new AsnInteger(3));
    }

    /**
    * <p> Adds a certificate to set of other certificates.
     * @param cert certificate to be added
     */
   public void addCert(Certificate cert)
   {
	   AsnSetOf bset = (CertificateSet) getValue(3);
	   if (bset == null)
	   {
	      setValue(3, bset = new CertificateSet());
	   }
	   // The version is left as it is; plain certificates never raise it in getVersion.
	   bset.addValue(new CertificateChoices(cert));
   }

   /**
    * <p> Adds a signature using the corresponding signature oject
    * and the certificate of the signer.
    * @param sig the signature object
    * @param cert the certificate of the signer.
    * @param signedContent a content that is to be signed.
    * @param signedAttribs a set of attributes to be signed.
    * If the content type is not data and the attributes are null,
    * then an internal empty set of attributes is created
    * to meet the signed attributes SET SIZE (1.. Max) constraints.
    * @param unsignedAttribs a set of attributes to be unsigned
    * @exception java.security.SignatureException no digest algorithm
    * matches the Signature object, or the signer identifier cannot be built.
    */

    public void addSignature(Signature sig, Certificate cert,
                             byte[] signedContent,
                             com.pribenix.pkcs.pkcs6.Attributes signedAttribs,
                             com.pribenix.pkcs.pkcs6.Attributes unsignedAttribs)
        throws SignatureException
    {
        // Maps the signature algorithm name, such as MD5withRSA, to its digest algorithm. With no
        // mapping it throws before anything is changed.
        String alg = sig.getAlgorithm();
        String nm = AsnAlgorithmMap.getName("SignatureAlgorithms",
                                            "DigestAlgorithms", alg);

        if (nm == null)
        {
            throw new SignatureException(CMSLogFacility.getString(
                "SD_NoDigAlgFound", new Object[]{alg}));
        }
        DigestAlgorithmIdentifier digestAlgorithm =
            new DigestAlgorithmIdentifier(nm, null);
        // The signer's certificate is added on every call, before the signature is computed. It
        // stays in the set if a later step throws.
        addCert(cert);
        EncapsulatedContentInfo ec = (EncapsulatedContentInfo)
            getValue(2);
        // The content type OID is compared with the one mapped to Data. For any other type, null
        // signed attributes become an empty set so that member is present.
        if (signedAttribs == null &&
            !ec.getValue(0).equals((AsnObjectId) AsnIdentifierMap.getObjectIdentifier(
            ec.getTableName(0), "Data")))
        {
            signedAttribs = new com.pribenix.pkcs.pkcs6.Attributes();
        }
        byte [] digest = calculateSignature(sig, nm, digestAlgorithm,
                             signedAttribs, signedContent);
        SignerIdentifier signer = null;
        try
        {
            // false restricts the identifier to the subject key identifier form.
            signer = new SignerIdentifier(cert, false);
        }
        catch (AsnException ae)
        {
            // Logged at level 3, then rethrown as the declared SignatureException.
            StaticLog.write(CMSLogFacility.getFacility(), 3, ae);
            throw new SignatureException(ae.toString());
        }

        // Digest and signature algorithm identifiers are both derived again from the same
        // algorithm name.
        SignerInfo info = new SignerInfo(signer, sig.getAlgorithm(), digest,
                                         signedAttribs, unsignedAttribs);
        ((SignerInfos) getValue(5)).
            addValue(info);
    }

    /**
     * Turns the checked exception into an error so it can be used in a static field initializer.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException nfe)
        {
            throw new NoClassDefFoundError(nfe.getMessage());
        }
    }

    /**
     * <p> returns the certificate which has the same issuer name and serial number
     * as value contained in sid.
     * @param sid SignerIdentifier object which contains the issuer name and serial number
     * @param chain an array of certificates
     * @return certificate which matches the issuer name, serial number and subject key
     * identifier, if present in the sid
     */

    public Certificate findCert(SignerIdentifier sid, Certificate[] chain)
    {
        // Only one side is filled: issuer and serial number for the certificate id form, or the
        // key identifier otherwise. The unused ones reach certMatches as null.
        Name nm = null;
        AsnInteger sn = null;
        AsnOctetString keyId = null;

        if (sid.isCertId())
        {
            nm = sid.getCertId().getIssuer();
            sn = (AsnInteger) sid.getCertId().getValue(1);
        }
        else
        {
            keyId = (AsnOctetString) sid.getChoice();
        }

        // The caller's chain is searched before the embedded certificate set, and the first match
        // wins.
        if (chain != null)
        {
            for (int i = 0; i < chain.length; i++)
            {
                if (CertUtils.certMatches(chain[i], nm, sn, keyId))
                {
                    return chain[i];
                }
            }
        }
        CertificateSet certs = (CertificateSet) getValue(3);
        if (certs != null)
        {
            for (int i = 0; i < certs.size(); i++)
            {
                Certificate cert = ((CertificateChoices)
                                    certs.getValue(i)).getCertificate();
                // Set entries that yield no certificate are skipped.
                if (cert != null &&
                    CertUtils.certMatches(cert, nm, sn, keyId))
                {
                    return cert;
                }
            }
            // No match, or no certificate set, gives null rather than an exception.
            return null;
        }
        return null;
    }

    /**
     * <p> returns the certificate which is used to verify the digest of the signed
     * attributes in signer info bsi.
     * @param bsi signer info whose signer identifier contains the issuer name and
     * serial number or subject key identifier
     * @param cert an array of certificates
     * @return certificate which matches the issuer name, serial number and key
     * identifier, if present in the sid
     * @exception java.security.SignatureException if a certificate cannot be found
     */
     protected Certificate findCert(BaseSignerInfo bsi, Certificate[] cert)
         throws SignatureException
     {
         // bsi must be a CMS SignerInfo for this cast.
         SignerInfo info = (SignerInfo)bsi;
         Certificate sig = findCert(info.getSigner(), cert);
         if (sig != null)
         {
             return sig;
         }
         // A missing certificate becomes a SignatureException naming the signer.
         throw new SignatureException(CMSLogFacility.getString("SD_NoCertMatched",
                                      new Object [] { info.getSigner()}));
     }

     /**
      * <p> returns the encapsulated content of the signed data
      * @return content content of encapsulated content info
      */
    public AsnObject getContent()
    {
        try
        {
            return ((EncapsulatedContentInfo)getValue(2)).getContentObject();
        }
        catch (AsnException ae)
        {
            // A decoding failure is logged at level 2 and rethrown unchecked.
            StaticLog.write(CMSLogFacility.getFacility(), 2, ae);
            throw new IllegalArgumentException(ae.toString());
        }
    }

    /**
     * Raw bytes of the encapsulated content.
     */
    protected byte [] getSigFood()
    {
        return ((EncapsulatedContentInfo)getValue(2)).getContent();
    }

    private final int getVersion()
    {
        // Any content type other than Data, compared ignoring case, gives version 3.
        if (!((EncapsulatedContentInfo)
             getValue(2)).getContentType().equalsIgnoreCase("Data"))
        {
            return 3;
        }

        CertificateSet b = (CertificateSet) getValue(3);

        if (b != null)
        {
            // Any attribute certificate in the set gives version 3.
            for (int i = 0; i < b.size(); i++)
            {
                if
                    (((CertificateChoices) b.getValue(i)).
                      isAttrCert())
                {
                    return 3;
                }
            }
        }
        SignerInfos infos = (SignerInfos) getValue(5);
        AsnInteger version = new AsnInteger(3);
        // One signer info of version 3, which SignerInfo sets for a key identifier signer, lifts
        // the whole structure to 3.
        for (int i = 0;i < infos.size();i++)
        {
            // compare the version member of each signer info
            if (version.equals(((SignerInfo) infos.getValue(i)).getValue(0)))
            {
                return 3;
            }
        }
        // Example: Data content, two plain certificates and one signer identified by issuer and
        // serial number gives 1.
        return 1;
    }

}
