/*
 * Builds OCSP requests for a list of client certificates, sends them over HTTP and checks the
 * replies. createRequest must run first. It records one CertID per client certificate and can add
 * a nonce and sign the request. sendRequest then posts the encoded request, decodes the reply and
 * calls validateResponse, which checks the status, nonce, signature, CertID order and responder
 * authorization. After that, parseSingleResponse fills per-CertID tables, which the getters read.
 * All of this runs through shared instance state: requestCertID, nonce, responderCert, certStore
 * and the result tables. So one instance handles one request/response cycle at a time.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.CRLEntry;
import com.pribenix.pkcs.pkcs7.CertificateRevocationList;
import com.pribenix.pkcs.pkcs7.CertificateRevocationLists;
import com.pribenix.pkix.CertChainEvaluator;
import com.pribenix.pkix.CertStore;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1implicit.AccessDescription;
import com.pribenix.pkix.pkix1implicit.AuthorityInfoAccessSyntax;
import com.pribenix.pkix.pkix1implicit.CRLReason;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.KeyPurposeIds;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the configuration, the last request and the results of every response it has parsed. The
 * result tables are never cleared here, so entries from earlier responses stay beside newer ones.
 */
public class OCSPClient {
    
    /**
     * When null or empty, sendRequest takes the URL from the Authority Information Access
     * extension of the client certificates.
     */
    private String responderUrl = null;
    
    /**
     * getCertID searches this list for the issuer whose public key is hashed into each CertID. The
     * setters and constructor also add it to certStore as trusted certificates.
     */
    private Certificates caCertList = null;
    
    /**
     * If set before sending, the response signer must match it. If null, isSignatureValid fills it
     * from certStore, and validateResponse resets it to null when that signer is not accepted.
     */
    private Certificate responderCert = null;
    
    /**
     * The request is signed only when both this key and requestorCert are present.
     */
    private PrivateKey requestorKey = null;
    
    /**
     * Used as requestorName even when no key is given, which leaves the request unsigned but
     * named.
     */
    private Certificate requestorCert = null;
    
    /**
     * Certificates whose status is asked. Each one becomes one Request, in array order.
     */
    private Certificates clientCertList = null;
    
    /**
     * Extensions copied into the request-level extension list in createRequest, ahead of the nonce
     * and acceptable-responses extensions.
     */
    private Extensions requestExtensions = null;
    
    /**
     * One Extensions object attached unchanged to every single Request.
     */
    private Extensions singleRequestExtensions = null;
    
    /**
     * Derived in createRequest from the requestor key's algorithm name, not set directly.
     */
    private String signatureAlg = null;
    
    /**
     * Digest name used for the CertID issuer name and key hashes. Responder key-hash IDs are
     * checked with SHA1 regardless of this value.
     */
    private String hashAlg = "SHA1";
    
    /**
     * Consulted only by isAuthorizedResponder, and only when checkSignerCert is true.
     */
    private CertificateRevocationLists crlList = null;
    
    /**
     * When true, a delegated responder certificate is checked against crlList unless it carries
     * the no-check extension.
     */
    private boolean checkSignerCert = false;
    
    /**
     * Clock skew in seconds allowed by isGoodUpdateTime on both the thisUpdate and nextUpdate
     * bounds.
     */
    private int timeTolerance = 0;
    
    /**
     * Controls both adding a nonce in createRequest and requiring it back in validateResponse, so
     * it must not change between the two calls.
     */
    private boolean setNonce = true;
    
    /**
     * Replaced each time createRequest runs. isNonceMatched compares the response's nonce against
     * it.
     */
    private byte[] nonce = null;
    
    /**
     * Same order as clientCertList. isCertIdsMatched compares it position by position with
     * singleRes.
     */
    private CertID[] requestCertID = new CertID[0];
    
    /**
     * Null until createRequest succeeds. sendRequest reads its size and encoding.
     */
    private OCSPRequest ocspRequest = null;
    
    /**
     * Reused across calls: each sendRequest decodes into this same object.
     */
    private OCSPResponse ocspResponse = new OCSPResponse();
    
    /**
     * The trusted part holds CA and constructor-supplied responder certificates. The untrusted
     * part collects certificates carried in responses.
     */
    private CertStore certStore = new CertStore();
    
    /**
     * Taken from the response data before its signature is checked.
     */
    private Calendar producedAt = null;
    
    /**
     * Single responses in the order the responder sent them.
     */
    private SingleResponse[] singleRes = new SingleResponse[0];
    
    private Extensions resExtensions = null;
    
    /**
     * Maps the response CertID to GOOD, REVOKED or UNKNOWN. The other tables below share the same
     * keys.
     */
    private Hashtable certStatus = new Hashtable();
    
    private Hashtable thisUpdate = new Hashtable();
    
    private Hashtable nextUpdate = new Hashtable();
    
    private Hashtable singleExtensions = new Hashtable();
    
    /**
     * Filled only for REVOKED entries whose times passed isGoodUpdateTime.
     */
    private Hashtable revocationTime = new Hashtable();
    
    /**
     * Filled only when a revoked entry also carries a reason, so it can hold fewer entries than
     * revocationTime.
     */
    private Hashtable revocationReason = new Hashtable();
    
    /**
     * These match the OCSPResponseStatus values of the OCSP standard. validateResponse compares
     * the decoded status against them. 4 is unassigned there.
     */
    public static final int SUCCESSFUL = 0;
    public static final int MALFORMED_REQUEST = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int TRY_LATER = 3;
    public static final int NOT_USED = 4;
    public static final int SIGNATURE_REQUIRED = 5;
    public static final int UNAUTHORIZED = 6;
    
    /**
     * Codes stored in certStatus and returned by getCertStatus. -1 from getCertStatus(Certificate)
     * means no entry.
     */
    public static final int GOOD = 0;
    public static final int REVOKED = 1;
    public static final int UNKNOWN = 2;
    
    
    
    /**
     * Sets nothing. Before createRequest, at least setClientCertList and setCaCerts must be
     * called, since both lists are dereferenced without null checks.
     */
    public OCSPClient()
    {
    }
    
    
    /**
     * Null or empty arguments keep the field defaults. The extensions, hash, CRL and flag
     * arguments are applied only when clientCertList is given. Without it the constructor throws,
     * after the CA and responder certificates have already gone into certStore.
     */
    public OCSPClient( String responderUrl,
                       Certificates caCertList,
                       Certificate responderCert,
                       Certificate requestorCert,
                       PrivateKey requestorKey,
                       Certificates clientCertList,
                       Extensions requestExtensions,
                       Extensions singleRequestExtensions,
                       String hashAlg,
                       CertificateRevocationLists crlList,
                       boolean checkSignerCert,
                       int timeTolerance,
                       boolean setNonce )
                  throws Exception
    {
        
        
        if ( responderUrl != null && ! responderUrl.equals("") )
            this.responderUrl = responderUrl;
        
        
        if ( caCertList != null )
        {
            this.caCertList = caCertList;
            certStore.addTrustedCerts(caCertList);
        }
        
        
        // A responder certificate given here becomes trusted, which lets isAuthorizedResponder
        // accept it when it is also the issuer of the client certificates.
        if ( responderCert != null )
        {
            this.responderCert = responderCert;
            certStore.addTrustedCert(responderCert);
        }
        
        
        if ( requestorCert != null )
            this.requestorCert = requestorCert;
        
        
        if ( requestorKey != null )
            this.requestorKey = requestorKey;
        
        
        if ( clientCertList != null )
        {
            this.clientCertList = clientCertList;
            
            
            if ( requestExtensions != null )
                this.requestExtensions = requestExtensions;
            
            
            if ( singleRequestExtensions != null )
                this.singleRequestExtensions = singleRequestExtensions;
            
            
            if ( hashAlg != null && ! hashAlg.equals("") )
                this.hashAlg = hashAlg;
            
            
            if ( crlList != null )
                this.crlList = crlList;
            
            
            this.checkSignerCert = checkSignerCert;
            
            
            this.timeTolerance = timeTolerance;
            
            
            this.setNonce = setNonce;
        }
        else
            throw new Exception( OCSPLogFacility.getString("OCSP_NoClientCertProvided") );
    }
    
    
    /**
     * Each call rebuilds requestCertID and draws a fresh nonce, so any earlier request's IDs are
     * no longer comparable with responses.
     */
    public void createRequest() throws Exception
    {
        OCSPRequest request = new OCSPRequest();
        AsnSequence tbsRequest = new TBSRequest();
        AsnSequenceOf requests=new Requests();
        Certificate[] certs=clientCertList.getCertificates();
        // Reset so the recorded IDs describe only this request.
        requestCertID=new CertID[0];
        for(int i=0;i<certs.length;i++)
        {
            AsnSequence req=new Request();
            CertID certId=getCertID(certs[i]);
            req.setValue(0,certId);
            // Grows the array by one slot before storing at index i, keeping requestCertID aligned
            // with the Requests list.
            requestCertID=(CertID[])ArrayUtils.expand(requestCertID,requestCertID.length+1);
            requestCertID[i]=certId;
            if(singleRequestExtensions!=null)
                req.setValue(1,singleRequestExtensions);
            requests.addValue(req);
            
        }
        // OCSP version v1 is encoded as the integer 0.
        tbsRequest.setValue(0,new AsnInteger(0));
        if(requestorCert!=null)
            tbsRequest.setValue(1,new GeneralName(GeneralName.tagDirectory,requestorCert.getSubjectName()));
        tbsRequest.setValue(2,requests);
        // A new Extensions list is built so that adding the nonce and acceptable-responses entries
        // does not change the caller's requestExtensions.
        Extensions reqExts=new Extensions();
        if(requestExtensions!=null)
            for(int i=0;i<requestExtensions.size();i++)
                reqExts.addValue(requestExtensions.getValue(i));
        // Calling getNonceExtension also stores the new nonce in the nonce field.
        if(setNonce)
            reqExts.addValue(getNonceExtension());
        reqExts.addValue(getAcceptableResponsesExtension());
        tbsRequest.setValue(3,reqExts);
        request.setValue(0,tbsRequest);
        // With either part missing the request goes out unsigned. A responder that needs
        // signatures then answers SIGNATURE_REQUIRED, which validateResponse turns into an
        // exception.
        if(requestorCert!=null&&requestorKey!=null)
        {
            // Maps the private key's algorithm name to a signature algorithm through
            // AsnAlgorithmMap. An unmapped key type throws before anything is signed.
            signatureAlg = AsnAlgorithmMap.getName("PrivateKeyAlgorithms","SignatureAlgorithms",requestorKey.getAlgorithm());
            if(signatureAlg==null)
                throw new Exception(OCSPLogFacility.getString("OCSP_SignatureAlgorithmNotSupported",new Object[]{requestorKey.getAlgorithm()}));
            request.sign(signatureAlg,null,requestorKey,new Certificate[]{requestorCert});
            
            
        }
        // Assigned only after building and signing succeed, so a failure leaves the previous
        // request in place.
        ocspRequest = request;
    }
    
    private Extension getAcceptableResponsesExtension() throws AsnException
    {
        // Marked non-critical, so a responder may ignore it.
        AsnObjectId id=(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","OCSPAcceptableResponses");
        return new Extension(id,false,new AcceptableResponses(id));
    }
    
    // Builds the CertID from the issuer name hash, the issuer key hash and the serial number
    private CertID getCertID(Certificate cert) throws Exception
    {
        CertID certId=new CertID();
        MessageDigest digest=null;
        byte[] value=null;
        AlgorithmIdentifier algoId=null;
        // hashAlg must be a name known under DigestAlgorithms. Otherwise a checked Exception names
        // it.
        AsnObjectId hashObjId=(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("DigestAlgorithms",hashAlg);
        if(hashObjId==null)
            throw new Exception(OCSPLogFacility.getString("OCSP_HashNotSupported",new Object[]{hashAlg}));
        else
            algoId=new AlgorithmIdentifier(hashObjId,new AsnNull());
        // The hash algorithm is written with NULL parameters.
        certId.setValue(0,algoId);
        digest=(MessageDigest)SecurityUtils.getPreferredInstance(MessageDigest.class,hashAlg);
        // issuerNameHash is the digest of the certificate's encoded issuer name.
        value=digest.digest(cert.getIssuerName().encode(2));
        certId.setValue(1,new AsnOctetString(value));
        Certificate issuer=null;
        // The first CA certificate whose subject equals the issuer name is used. Its key, not the
        // name, feeds issuerKeyHash.
        for(int index=0;index<caCertList.size();index++)
            if(cert.getIssuerName().equals(((Certificate)caCertList.getValue(index)).getSubjectName())){
                issuer=(Certificate)caCertList.getValue(index);
                break;
            }
        if(issuer==null)
            throw new RuntimeException(OCSPLogFacility.getString("OCSP_CaCertNotFound"));
        digest=(MessageDigest)SecurityUtils.getPreferredInstance(MessageDigest.class,hashAlg);
        // issuerKeyHash is taken over the issuer's raw public key bytes.
        value=digest.digest(issuer.getPublicKeyInfo().getRawKey());
        certId.setValue(2,new AsnOctetString(value));
        certId.setValue(3,new AsnInteger(cert.getSerialNumber()));
        return certId;
    }
    
    
    /**
     * Values come in Hashtable enumeration order, which has no fixed relation to the request
     * order. Returns null, not an empty array, before any response is parsed.
     */
    public int[] getCertStatus()
    {
        if ( certStatus.size() == 0 )
            return null;
        int[] status = new int[certStatus.size()];
        Enumeration e = certStatus.elements();
        int i=0;
        while (e.hasMoreElements())
        {
            status[i] = ((Integer)e.nextElement()).intValue();
            i++;
        }
        return  status;
    }
    
    /**
     * Rebuilds the CertID with the current hashAlg and caCertList. The lookup therefore depends on
     * CertID equals and hashCode matching the CertID decoded from the response. If either setting
     * changed since the request, or the issuer is missing, no match is found or getCertID throws.
     */
    public int getCertStatus(Certificate cert) throws Exception
    {
        Object certid = (Object)getCertID(cert);
        Integer stat = ((Integer)certStatus.get(certid));
        if(stat!=null){
            return stat.intValue();
            
        }else{
            return -1;
        }
    }
    
    
    /**
     * Returns the live store, so changes made by callers affect later validation.
     */
    public CertStore getCertStore()
    {
        return certStore;
    }
    
    
    /**
     * Only responses that carried nextUpdate add entries, so this array can be shorter than
     * getThisUpdate's.
     */
    public Calendar[] getNextUpdate()
    {
        if ( nextUpdate.size() == 0 )
            return null;
        Calendar[] time = new Calendar[nextUpdate.size()];
        Enumeration e = nextUpdate.elements();
        int i=0;
        while ( e.hasMoreElements() )
        {
            time[i] = (Calendar)e.nextElement();
            i++;
        }
        return  time;
    }
    
    public Calendar getNextUpdate(Certificate cert) throws Exception
    {
        return (Calendar)nextUpdate.get(getCertID(cert));
    }
    
    /**
     * The nonce is 16 random bytes in a non-critical extension. It is kept in the field so
     * isNonceMatched can compare it.
     */
    private Extension getNonceExtension() throws AsnException
    {
        
        AsnObjectId nonceOid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","OCSPNonce");
        nonce = getRandomBytes(16);
        return new Extension( nonceOid, false, new AsnOctetString(nonce) );
    }
    
    
    
    public Calendar getProducedAt()
    {
        return  producedAt;
    }
    
    private byte[] getRandomBytes(int length)
    {
        // A new SecureRandom is created on each call.
        SecureRandom random = new SecureRandom();
        byte[] rand = new byte[length];
        random.nextBytes(rand);
        return  rand;
    }
    
  // Takes the OCSP responder URI from the AIA extension; all client certs must agree on it
  private String getResponderUrl() throws RuntimeException,AsnException
  {
    String firstUri = null;
    String uri = null;
    boolean exists = false;
    Certificate[] certList = clientCertList.getCertificates();

    // The OCSP access method identifier selects, among the AIA entries, the ones that point to an
    // OCSP responder.
    AsnObjectId aiaOid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Extensions","Authority Information Access");
    AsnObjectId accessMethodId = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","OCSPAccessMethod");

    for ( int i=0; i < certList.length; i++ )
    {
      Extensions exts = certList[i].getExtensions();
      Extension ext = exts.getExtension(aiaOid);
      // Every client certificate must carry an AIA extension, otherwise the whole lookup fails.
      if ( ext == null )
        throw new RuntimeException(OCSPLogFacility.getString("OCSP_AIANotFound") );
      AuthorityInfoAccessSyntax aiaSyntax = new AuthorityInfoAccessSyntax();
      // The extension value is decoded into its list of access descriptions.
      aiaSyntax.decode(ext.getValue(),1);
      exists = false;
      // Only the first OCSP entry whose location is a URI counts. Entries with other name forms
      // are skipped.
      for ( int n=0; n < aiaSyntax.size(); n++ )
      {
        AccessDescription accessDesc = (AccessDescription)aiaSyntax.getValue(n);
        if ( ((AsnObjectId)accessDesc.getValue(0)).equals(accessMethodId) )
        {
          if ( ((GeneralName)accessDesc.getValue(1)).isTag(GeneralName.tagURI) )
          {
            exists = true;
            uri = ((AsnIA5String)((GeneralName)accessDesc.getValue(1)).getChoice()).getValue();
            // The first certificate's URI is the baseline that every later one must equal.
            if ( i == 0 )
              firstUri = uri;
            break;
          }
        }
      }
      if ( ! exists )
        throw new RuntimeException(OCSPLogFacility.getString("OCSP_URINotFound") );

      // The comparison ignores case, so URIs differing only in letter case are accepted.
      if ( ! firstUri.equalsIgnoreCase(uri) )
        throw new RuntimeException(OCSPLogFacility.getString("OCSP_URINotIdentical") );

      // Comparing each certificate's issuer with the next one's makes every client certificate
      // share one issuer.
      if ( i < certList.length-1 )
      {
        if ( ! certList[i].getIssuerName().equals(certList[i+1].getIssuerName()) )
          throw new RuntimeException(OCSPLogFacility.getString("OCSP_IssuerNotIdentical") );
      }
    }
    // Returns the last certificate's URI, which equals the first one ignoring case. Returns null
    // when clientCertList is empty.
    return uri;
  }
  
  /**
   * Holds the extensions of the last response that had any. A response without extensions leaves
   * the earlier value in place.
   */
  public Extensions getResponseExtensions()
  {
    return resExtensions;
  }
  
    
    /**
     * Entries exist only for revoked certificates that carried a reason, so the array can be
     * shorter than getRevocationTime's.
     */
    public CRLReason[] getRevocationReason()
    {
        if ( revocationTime.size() == 0 )
            return null;
        CRLReason[] reason = new CRLReason[revocationReason.size()];
        Enumeration e = revocationReason.elements();
        int i=0;
        while ( e.hasMoreElements() )
        {
            reason[i] = (CRLReason)e.nextElement();
            i++;
        }
        return  reason;
    }
    
    public CRLReason getRevocationReason(Certificate cert) throws Exception
    {
        return (CRLReason)revocationReason.get(getCertID(cert));
    }
    
    
    public Calendar[] getRevocationTime()
    {
        if ( revocationTime.size() == 0 )
            return null;
        Calendar[] time = new Calendar[revocationTime.size()];
        Enumeration e = revocationTime.elements();
        int i=0;
        while ( e.hasMoreElements() )
        {
            time[i] = (Calendar)e.nextElement();
            i++;
        }
        return  time;
    }
    
    public Calendar getRevocationTime(Certificate cert) throws Exception
    {
        return (Calendar)revocationTime.get(getCertID(cert));
    }
    
    public Extensions[] getSingleExtensions()
    {
        if ( singleExtensions.size() == 0 )
            return null;
        Extensions[] exts = new Extensions[singleExtensions.size()];
        Enumeration e = singleExtensions.elements();
        int i=0;
        while ( e.hasMoreElements() )
        {
            exts[i] = (Extensions)e.nextElement();
            i++;
        }
        return  exts;
    }
    
    public Extensions getSingleExtensions(Certificate cert) throws Exception
    {
        return (Extensions)singleExtensions.get(getCertID(cert));
    }
    
    public Calendar[] getThisUpdate()
    {
        if ( thisUpdate.size() == 0 )
            return null;
        Calendar[] time = new Calendar[thisUpdate.size()];
        Enumeration e = thisUpdate.elements();
        int i=0;
        while ( e.hasMoreElements() )
        {
            time[i] = (Calendar)e.nextElement();
            i++;
        }
        return  time;
    }
    
    public Calendar getThisUpdate(Certificate cert) throws Exception
    {
        return (Calendar)thisUpdate.get(getCertID(cert));
    }
    
    
    /**
     * Returns only the configured URL, never the one sendRequest derives from AIA.
     */
    public String getUrl()
    {
        return responderUrl;
    }
    
    /**
     * Two ways to accept responderCert, which must be non-null. First: it issued every client
     * certificate and is itself a trusted certificate. Second: it carries the OCSP-signing
     * extended key usage, shares the client certificates' issuer, is signed by a trusted CA with
     * that subject, and has not expired. In the second case, when checkSignerCert is set, it must
     * also be exempt through the no-check extension, or no CRLs are configured, or its serial
     * appears in no CRL from that issuer.
     */
    private boolean isAuthorizedResponder() throws AsnException, IOException, NoSuchAlgorithmException
    {
        new CertChainEvaluator(certStore);
        boolean issuerMatched=true;
        Certificate[] certs=clientCertList.getCertificates();
        for(int i=0;i<certs.length;i++)
            if(!certs[i].getIssuerName().equals(responderCert.getSubjectName())){
                issuerMatched=false;
                break;
            }
        if(issuerMatched){
            AsnSequenceOf trustedCerts=certStore.getTrustedCerts();
            for(int i=0;i<trustedCerts.size();i++)
                if(responderCert.equals((Certificate)trustedCerts.getValue(i)))
                    return true;
        }
        
        Extensions exts=null;
        Extension ext=null;
        
        AsnObjectId extId=null;
        
        boolean revoked=false;
        
        
        extId=(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","OCSPSigning");
        exts=responderCert.getExtensions();
        // the OCSP signing purpose is one of the key purposes in the extended key usage extension
        KeyPurposeIds purposes=(KeyPurposeIds)new ExtensionFactory(exts).getExtension("Extended Key Usage");
        boolean ocspSigning=false;
        // The loop ORs over all purposes, so the signing purpose may appear at any position. A
        // missing extension leaves ocspSigning false.
        for(int i=0;purposes!=null&&i<purposes.size();i++)
            ocspSigning|=extId.equals(purposes.getValue(i));
        if(ocspSigning){
            issuerMatched=true;
            for (int i=0; i<certs.length; i++)
                if ( ! certs[i].getIssuerName().equals(responderCert.getIssuerName()) ){
                    issuerMatched = false;
                    break;
                }
            if ( issuerMatched ){
                issuerMatched = false;
                AsnSequenceOf trustedCerts = certStore.getTrustedCerts();
                for (int i=0;i<trustedCerts.size();i++){
                    // the responder certificate must be issued by the trusted CA of the client certificates
                    Certificate ca=(Certificate)trustedCerts.getValue(i);
                    // Both the name match and a successful signature check with the CA key are
                    // required.
                    if(ca.getSubjectName().equals(responderCert.getIssuerName())&&responderCert.verify(ca.getPublicKey())){
                        issuerMatched = true;
                        break;
                    }
                }
            }
        }else{
            return false;
        }
        // Only the expiration date is compared with the current time.
        if(issuerMatched&& responderCert.getValidity().getExpiration().after(Calendar.getInstance())){
            if(!checkSignerCert)
                return true;
            extId=(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","OCSPNoCheck");
            
            ext=exts.getExtension(extId);
            // responder certificate is exempt from revocation checking
            if(ext!=null)
                return true;
            if(crlList==null)
                return true;
            int i=0;
            int j=0;
            CertificateRevocationList crl=null;
            CRLEntry[] crlEntries;
            // Checks every CRL whose issuer is the responder's issuer. Any entry with the
            // responder's serial marks it revoked.
            for(i=0;i<crlList.size();i++)
            {
                crl=(CertificateRevocationList)crlList.getValue(i);
                if(crl.getIssuer().equals(responderCert.getIssuerName()))
                {
                    crlEntries=crl.getEntries();
                    for(j=0;j<crlEntries.length;j++)
                        if(crlEntries[j].getSerialNum().equals(new BigInteger(responderCert.getSerialNumber())))
                            revoked=true;
                }
            }
            if(!revoked)
                return true;
            else
                return false;
        }else{
            return false;
        }
        
        
    }
    
    
    /**
     * Compares by position: a response listing the same certificates as the request but in another
     * order, such as B,A for a request of A,B, fails. Each of the four CertID fields must match,
     * and counts must be equal.
     */
    private boolean isCertIdsMatched()
    {
        
        if(requestCertID.length!=singleRes.length)
            return false;
        for(int index=0;index<requestCertID.length;index++)
        {
            if(!requestCertID[index].getValue(0).equals(((CertID)singleRes[index].getValue(0)).getValue(0)))
                return false;
            if(!requestCertID[index].getValue(1).equals(((CertID)singleRes[index].getValue(0)).getValue(1)))
                return false;
            if(!requestCertID[index].getValue(2).equals(((CertID)singleRes[index].getValue(0)).getValue(2)))
                return false;
            if(!requestCertID[index].getValue(3).equals(((CertID)singleRes[index].getValue(0)).getValue(3)))
                return false;
        }
        return true;
    }
    
    
    // Checks that now lies after thisUpdate and before nextUpdate, allowing timeTolerance seconds
    private boolean isGoodUpdateTime(Calendar thisUpdate,Calendar nextUpdate)
    {
        // All three times are in milliseconds since the epoch.
        long now = Calendar.getInstance().getTime().getTime();
        long thisUpd = thisUpdate.getTime().getTime();
        long nextUpd=0;
        
        // Example with timeTolerance 10: thisUpdate 5 s in the future gives -5000 + 10000 = 5000
        // ms, which is above zero, so it passes. At 15 s in the future it gives -5000 and fails.
        if((now-thisUpd+timeTolerance*1000)<=0)
            return false;
        // Without nextUpdate there is no upper bound, so only the thisUpdate check applies.
        if(nextUpdate!=null)
        {
            nextUpd=nextUpdate.getTime().getTime();
            if((nextUpd-now+timeTolerance*1000)<=0)
                return false;
        }
        return true;
    }
    
    
    private boolean isNonceMatched() throws AsnException
    {
        AsnObjectId nonceOid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","OCSPNonce");
        // The response must contain a nonce extension. Its value holds an encoded OCTET STRING,
        // which is decoded before the bytes are compared.
        byte[] extValue = resExtensions.getExtension(nonceOid).getValue();
        AsnOctetString value=new AsnOctetString();
        value.decode(extValue,2);
        if(ArrayUtils.areEqual(value.getValue(),nonce))
            return true;
        else
            return false;
    }
    
    
    /**
     * Finds the signer among response and store certificates by name or by SHA-1 key hash. If
     * responderCert is null, the first match is stored in it. If responderCert is set, it must
     * match the ID or an exception is thrown. The signature is then verified over the encoded
     * response data with the algorithm named in sigAlgId.
     */
    private boolean isSignatureValid(ResponseData respData, SignatureAlgorithmIdentifier sigAlgId, AsnBitString sig, Object responderId ) throws AsnException, IOException, NoSuchAlgorithmException
    {
        Certificate cert=null;
        new CertChainEvaluator(certStore);
        // the signer may be a trusted certificate too (the CA itself), which the store keeps out of the untrusted list
        AsnSequenceOf untrustedCerts=new Certificates(certStore.getUntrustedCerts().getCertificates());
        for(int i=0;i<certStore.getTrustedCerts().size();i++)
            untrustedCerts.addValue(certStore.getTrustedCerts().getValue(i));
        
        if(responderId instanceof Name)
        {
            // Without a configured responder, the first certificate whose name matches is taken.
            // Any trust decision is left to validateResponse.
            if(responderCert==null)
            {
                for(int i=0;i<untrustedCerts.size();i++)
                    if(CertChainEvaluator.hasName((Certificate)untrustedCerts.getValue(i),(Name)responderId))
                    {
                        cert=(Certificate)untrustedCerts.getValue(i);
                        
                        // Setting the field here is what validateResponse undoes when this signer
                        // is later rejected.
                        responderCert=cert;
                        break;
                    }
            }
            else
            {
                if(!responderCert.getSubjectName().equals((Name)responderId))
                    throw new RuntimeException(OCSPLogFacility.getString("OCSP_ResponderUnauthorized"));
                else
                    cert=responderCert;
            }
        }else{
            
            // responder is identified by the SHA-1 hash of its public key
            MessageDigest digest=null;
            // The OCSP key-hash form is the SHA-1 digest of the signer's raw public key, so
            // hashAlg does not apply here.
            if(responderCert==null)
            {
                for(int i=0;i<untrustedCerts.size();i++)
                {
                    digest=(MessageDigest)SecurityUtils.getPreferredInstance(MessageDigest.class,"SHA1");
                    byte[] value=digest.digest(((Certificate)untrustedCerts.getValue(i)).getPublicKeyInfo().getRawKey());
                    AsnOctetString valid=new AsnOctetString(value);
                    if(((AsnOctetString)responderId).equals(valid))
                    {
                        cert=(Certificate)untrustedCerts.getValue(i);
                        responderCert=cert;
                        break;
                    }
                }
            }
            else
            {
                digest=(MessageDigest)SecurityUtils.getPreferredInstance(MessageDigest.class,"SHA1");
                byte[] value=digest.digest(responderCert.getPublicKeyInfo().getRawKey());
                AsnOctetString valid=new AsnOctetString(value);
                if(!((AsnOctetString)responderId).equals(valid))
                    throw new RuntimeException(OCSPLogFacility.getString("OCSP_ResponderUnauthorized"));
                else
                    cert=responderCert;
            }
            
            
        }
        
        // A response whose signer cannot be located is rejected with an exception rather than
        // false.
        if(cert==null)
            throw new RuntimeException(OCSPLogFacility.getString("OCSP_NoResponderCertFound"));
        try
        {
            java.security.Signature sig_=(java.security.Signature)SecurityUtils.getPreferredInstance(java.security.Signature.class,sigAlgId.getAlgorithm());
            sig_.initVerify(cert.getPublicKey());
            sig_.update(respData.encode(2));
            // A signature that simply does not verify returns false. Any failure to run the check
            // becomes an IOException carrying the original exception's text.
            return sig_.verify(sig.getRawValue());
        }
        catch (Exception e)
        {
            throw new IOException(e.toString());
        }
    }
    
    /**
     * The authorization part runs only while responderCert is null. validateResponse does its own
     * check for signers found in the response.
     */
    private boolean isValidResponse() throws AsnException, IOException, NoSuchAlgorithmException
    {
        boolean certIdsMatched=false;
        if((certIdsMatched=isCertIdsMatched())==false)
            return false;
        if(responderCert==null&&!isAuthorizedResponder())
            return false;
        return true;
    }
    
    
    /**
     * Keys every table by the CertID from the response. A GOOD or REVOKED status outside the
     * update window is stored as UNKNOWN, and then no revocation details are kept.
     */
    private void parseSingleResponse()
    {
        for(int i=0;i<singleRes.length;i++)
        {
            CertID certId=(CertID)singleRes[i].getValue(0);
            // Index 2 is thisUpdate, which is always present. Index 3 is the optional nextUpdate,
            // and index 4 holds the optional extensions.
            Calendar thisUpdateDate=((AsnGeneralizedTime)singleRes[i].getValue(2)).getValue();
            thisUpdate.put(certId,thisUpdateDate);
            Calendar nextUpdateDate=null;
            if(singleRes[i].getValue(3)!=null)
            {
                nextUpdateDate=((AsnGeneralizedTime)singleRes[i].getValue(3)).getValue();
                nextUpdate.put(certId,nextUpdateDate);
            }
            
            if(singleRes[i].getValue(4)!=null)
            {
                singleExtensions.put(certId,(Extensions)singleRes[i].getValue(4));
            }
            
            if(((CertStatus)singleRes[i].getValue(1)).getTag().equals(CertStatus.tagGood))
            {
                if(isGoodUpdateTime(thisUpdateDate,nextUpdateDate))
                    certStatus.put(certId,new Integer(OCSPClient.GOOD));
                else
                    certStatus.put(certId,new Integer(OCSPClient.UNKNOWN));
            }
            else if(((CertStatus)singleRes[i].getValue(1)).getTag().equals(CertStatus.tagRevokedInfo))
            {
                if(isGoodUpdateTime(thisUpdateDate,nextUpdateDate))
                {
                    certStatus.put(certId,new Integer(OCSPClient.REVOKED));
                    // Index 0 of RevokedInfo is the revocation time. Index 1 is the optional
                    // reason.
                    AsnSequence revokedInfo=(RevokedInfo)((CertStatus)singleRes[i].getValue(1)).getChoice();
                    revocationTime.put(certId,((AsnGeneralizedTime)(revokedInfo.getValue(0))).getValue());
                    if((revokedInfo.getValue(1)!=null))
                        revocationReason.put(certId,(CRLReason)revokedInfo.getValue(1));
                }
                else
                    certStatus.put(certId,new Integer(OCSPClient.UNKNOWN));
            }
            else if(((CertStatus)singleRes[i].getValue(1)).getTag().equals(CertStatus.tagUnknown))
                certStatus.put(certId,new Integer(OCSPClient.UNKNOWN));
        }
    }
    
    /**
     * Requires createRequest to have run, since ocspRequest is read without a null check. The URL
     * comes from responderUrl or, if that is empty, from the client certificates' AIA.
     */
    public void sendRequest() throws IOException,Exception
    {
        URL url = null;
        
        
        String strUrl=null;
        if(responderUrl==null||responderUrl.equals(""))
            strUrl=getResponderUrl();
        else
            strUrl=responderUrl;
        try
        {
            url = new URL(strUrl);
            
            
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setDefaultUseCaches(false);
            
            
            conn.setRequestMethod("POST");
            conn.setRequestProperty( "Content-Type", "application/ocsp-request" );
            // The Content-Length header is taken from the request's size, matching the bytes
            // written below.
            conn.setRequestProperty( "Content-Length", Integer.toString(ocspRequest.size()) );
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Cache-Control", "no-cache, no-store");
            conn.setRequestProperty("Accept", "application/octet-stream, text/html, text/plain");
            
            
            OutputStream outStream = conn.getOutputStream();
            outStream.write( ocspRequest.encode(2) );
            outStream.close();
            
            
            InputStream inStream = null;
            
            
            int returnCode = conn.getResponseCode();
            // Anything other than HTTP 200 is rejected before the body is read.
            if ( returnCode != HttpURLConnection.HTTP_OK )
            {
                throw new IOException(OCSPLogFacility.getString("OCSP_ResponseInvalid",new Object[]{new Integer(returnCode)}) );
            }
            
            // Only a reported length of 0 is rejected here. An unknown length, -1, passes and the
            // body is read to its end.
            if ( conn.getContentLength() == 0 )
                throw new IOException(OCSPLogFacility.getString("OCSP_ResponseNoContent") );
            
            String contentType=conn.getContentType();
            
            
            // The content type must be exactly this string, so a value with added parameters is
            // rejected.
            if ( contentType == null||!contentType.equals("application/ocsp-response") )
                throw new IOException(OCSPLogFacility.getString("OCSP_UnknownContentType",new Object[]{contentType}) );
            
            
            inStream = conn.getInputStream();
            byte[] buffer=null;
            try
            {
                buffer=StreamUtils.readAll(inStream);
            }
            finally
            {
                inStream.close();
            }
            // Decodes into the shared ocspResponse that validateResponse reads.
            ocspResponse.decode(buffer,2);
        }
        catch ( MalformedURLException e )
        {
            // A bad URL string becomes an unchecked exception.
            throw new RuntimeException( e.getMessage() );
        }
        
        
        try
        {
            // Validation runs first, so a rejected response leaves the result tables unchanged.
            // Any failure is rethrown as a plain Exception carrying only the original's text.
            validateResponse();
            parseSingleResponse();
        }
        catch ( Exception e )
        {
            throw new Exception( e.toString() );
        }
        
    }
    
    public void setCRLs(CertificateRevocationLists crlList)
    {
        this.crlList = crlList;
    }
    
    /**
     * Adds to the trusted certificates without removing earlier ones, while getCertID searches
     * only the newest list.
     */
    public void setCaCerts(Certificates certList)
    {
        caCertList = certList;
        // Load these certs to the CertStore for cert chain validation
        certStore.addTrustedCerts(certList);
    }
    
    
    /**
     * Takes effect at the next createRequest and the next AIA lookup. requestCertID still
     * describes the last built request.
     */
    public void setClientCertList(Certificates certList)
    {
        clientCertList = certList;
    }
    
    
    /**
     * Not checked here. An unknown name fails later in getCertID, and the per-certificate getters
     * then hash with the new algorithm.
     */
    public void setDigestAlgorithm(String hashAlg)
    {
        this.hashAlg = hashAlg;
    }
    
    
    public void setRequestExtensions(Extensions reqExts)
    {
        requestExtensions = reqExts;
    }
    
    
    public void setRequestorKeyAndCert(Certificate cert, PrivateKey key)
    {
        requestorCert = cert;
        requestorKey = key;
    }
    
    
    public void setSignerFlag(boolean flag)
    {
        checkSignerCert = flag;
    }
    
    
    public void setSingleRequestExtensions(Extensions singleExts)
    {
        singleRequestExtensions = singleExts;
    }
    
    
    /**
     * Value in seconds.
     */
    public void setTimeTolerance(int time)
    {
        timeTolerance = time;
    }
    
    /**
     * This overload sets setNonce, not timeTolerance. It affects both the next createRequest and
     * the nonce check in validateResponse.
     */
    public void setTimeTolerance(boolean flag)
    {
        
        setNonce = flag;
    }
    
    
    public void setUrl(String url)
    {
        responderUrl = url;
    }
    
    /**
     * Only sets the field. Unlike the constructor, it does not add the certificate to certStore's
     * trusted certificates.
     */
    public void setresponderCert(Certificate responderCert)
    {
        this.responderCert=responderCert;
    }
    
    
    /**
     * Any status other than SUCCESSFUL throws with a status-specific message. A successful reply
     * must be a basic OCSP response. Its signer certificates enter the store before the nonce,
     * signature, CertID and authorization checks run.
     */
    private void validateResponse() throws AsnException,IOException,NoSuchAlgorithmException
    {
        AsnSequence responseBytes=null;
        OCSPResponseStatus respStatus=(OCSPResponseStatus)ocspResponse.getValue(0);
        int status=respStatus.getValue();
        String sMessage="Unknown";
        if(status==OCSPClient.SUCCESSFUL)
        {
            responseBytes=(ResponseBytes)ocspResponse.getValue(1);
            String type=((AsnObjectId)responseBytes.getValue(0)).getValue();
            AsnObjectId basicRespId=(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("OCSP","BasicOCSPResponse");
            if(type.equals(basicRespId.getValue()))
            {
                byte[] content=((AsnOctetString)responseBytes.getValue(1)).getValue();
                BasicOCSPResponse basicResp=new BasicOCSPResponse();
                basicResp.decode(content,2);
                // In a basic response, index 0 is the signed response data, 1 the signature
                // algorithm, 2 the signature and 3 the optional certificates.
                ResponseData respData=(ResponseData)basicResp.getValue(0);
                
                
                Name responderName=null;
                AsnOctetString responderKeyHash=null;
                
                // The responder is named either by a Name or by a key hash. Any other tag is
                // rejected.
                AsnTag respIdType=((ResponderID)respData.getValue(1)).getTag();
                if(respIdType.equals(ResponderID.tagName))
                    responderName=(Name)((ResponderID)respData.getValue(1)).getChoice();
                else if(respIdType.equals(ResponderID.tagKeyHash))
                    responderKeyHash=(AsnOctetString)((ResponderID)respData.getValue(1)).getChoice();
                else
                    throw new RuntimeException(OCSPLogFacility.getString("OCSP_UnexpectedTag",new Object[]{respIdType}));
                
                
                producedAt=((AsnGeneralizedTime)(respData.getValue(2))).getValue();
                
                
                int responsesLen=((SingleResponses)(respData.getValue(3))).size();
                // Rebuilt for each response, so isCertIdsMatched sees only this reply's entries.
                singleRes=new SingleResponse[0];
                
                for(int i=0;i<responsesLen;i++)
                {
                    singleRes=(SingleResponse[])ArrayUtils.expand(singleRes,singleRes.length+1);
                    singleRes[i]=(SingleResponse)((SingleResponses)respData.getValue(3)).getValue(i);
                }
                
                if(respData.getValue(4)!=null)
                    resExtensions=(Extensions)respData.getValue(4);
                
                
                // Added as untrusted so isSignatureValid can find a signer that was sent inside
                // the response.
                if(basicResp.getValue(3)!=null)
                    certStore.addUntrustedCerts((Certificates)basicResp.getValue(3));
                
                
                // Runs before the signature check, using the nonce from the last createRequest.
                if(setNonce){
                    if(!isNonceMatched())
                        throw new RuntimeException(OCSPLogFacility.getString("OCSP_NonceNotMatched"));
                }
                
                
                boolean sigValid=false;
                // Captured before isSignatureValid, which may fill responderCert as a side effect.
                boolean responderCertConfigured=(responderCert!=null);
                boolean responderAccepted=false;
                
                try
                {
                    if(responderName!=null)
                        sigValid=isSignatureValid(respData,(SignatureAlgorithmIdentifier)basicResp.getValue(1),(AsnBitString)(basicResp.getValue(2)),responderName);
                    else
                        sigValid=isSignatureValid(respData,(SignatureAlgorithmIdentifier)basicResp.getValue(1),(AsnBitString)(basicResp.getValue(2)),responderKeyHash);
                    
                    if(!sigValid)
                        throw new RuntimeException(OCSPLogFacility.getString("OCSP_InvalidSignature"));
                    
                    if(!isValidResponse())
                        throw new RuntimeException(OCSPLogFacility.getString("OCSP_ResponderUnauthorized"));
                    
                    // a responder certificate taken from the response must be authorized for the client certs
                    if(!responderCertConfigured&&!isAuthorizedResponder())
                        throw new RuntimeException(OCSPLogFacility.getString("OCSP_ResponderUnauthorized"));
                    
                    responderAccepted=true;
                }
                finally
                {
                    // Clears a signer found in this response when it was not accepted, so the next
                    // response looks it up again instead of reusing it.
                    if(!responderAccepted&&!responderCertConfigured)
                        responderCert=null;
                }
            }
            else
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_UnknownResponseType",new Object[]{type}));
            
        }
        else
        {
            if(status==OCSPClient.MALFORMED_REQUEST)
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_IllegalConfirm"));
            else if(status==OCSPClient.INTERNAL_ERROR)
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_InternalError"));
            else if(status==OCSPClient.TRY_LATER)
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_Retry"));
            else if(status==OCSPClient.NOT_USED)
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_NotUsed"));
            else if(status==OCSPClient.SIGNATURE_REQUIRED)
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_SignatureRequired"));
            else if(status==OCSPClient.UNAUTHORIZED)
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_Unauthorized"));
            else
                throw new RuntimeException(OCSPLogFacility.getString("OCSP_UNKNOWN"));
        }
        
        
    }
}
