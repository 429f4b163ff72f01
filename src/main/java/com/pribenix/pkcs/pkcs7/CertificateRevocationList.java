/*
 * Represents a signed certificate revocation list as an outer sequence of three parts: the content
 * to be signed, a signature algorithm identifier and a bit string with the signature. The nested
 * content sequence holds the algorithm, issuer, last and next update times, and an optional list
 * of entries. Every public accessor reaches that content through getValue(0). sign writes the
 * algorithm into the content before encoding it, then copies the identifier and signature bytes
 * into the outer members. verify compares the two identifiers, then checks the bytes over the same
 * encoding.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTCTime;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Calendar;

public class CertificateRevocationList
    extends AsnSequence
{
    /**
     * Inner sequence with five members in a fixed order. Indices 0 to 4 used by the outer getters
     * and by createMember must match the members table below.
     */
    static class CRLContainer
        extends AsnSequence
    {
        private static class CRLEntryList
            extends AsnSequenceOf
        {

            /**
             * Copies the current elements into a new array sized from members.size(), so an empty
             * list yields a zero-length array.
             */
            CRLEntry[] getEntries()
            {
                CRLEntry entries[] = new CRLEntry[members.size()];
                members.copyInto(entries);
                return entries;
            }

            private static AsnMember info = new AsnMember((crlEntryClass != null) ? crlEntryClass : (crlEntryClass = classForName("com.pribenix.pkcs.pkcs7.CRLEntry")), "list", false);

            CRLEntryList()
            {
                super(info);
            }
        }


        /**
         * Appends entries in array order. The list is created on first use because index 4 is
         * optional and may be absent; a null array throws NullPointerException at entries.length.
         */
        void addEntries(CRLEntry entries[])
        {
            CRLEntryList crlentrylist = (CRLEntryList)getValue(4);
            if(crlentrylist == null)
                setValue(4, crlentrylist = new CRLEntryList());
            for(int i = 0; i < entries.length; i++)
                crlentrylist.addValue(entries[i]);

        }

        /**
         * Supplies a fresh empty object for member index i during decoding. Any index outside 0 to
         * 4 throws Error.
         */
        protected AsnObject createMember(Class memberClass, AsnTag asntag, int i)
        {
            switch(i)
            {
            case 0:
                return new SignatureAlgorithmIdentifier();

            case 1:
                return new Name();

            case 2:
            case 3:
                return new AsnUTCTime();

            case 4:
                return new CRLEntryList();
            }
            throw new Error();
        }

        CRLContainer()
        {
            super(members);
        }

        /**
         * Sets the issuer and both update times. Index 0 stays empty until sign fills it, and
         * index 4 stays empty until entries are added.
         */
        public CRLContainer(Name name, Calendar calendar, Calendar calendar1)
        {
            super(members);
            setValue(1, name);
            setValue(2, new AsnUTCTime(calendar));
            setValue(3, new AsnUTCTime(calendar1));
        }

        /**
         * Only the fifth member is optional (flag true).
         */
        private static AsnMember members[] = {
            new AsnMember((algorithmIdentifierClass != null) ? algorithmIdentifierClass : (algorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")), "signature", false), new AsnMember((nameClass != null) ? nameClass : (nameClass = classForName("com.pribenix.pkix.pkix1explicit.Name")), "issuer", false), new AsnMember((asnUTCTimeClass != null) ? asnUTCTimeClass : (asnUTCTimeClass = classForName("com.pribenix.asn.AsnUTCTime")), "lastUpdate", false), new AsnMember((asnUTCTimeClass != null) ? asnUTCTimeClass : (asnUTCTimeClass = classForName("com.pribenix.asn.AsnUTCTime")), "nextUpdate", false), new AsnMember((crlEntryListClass != null) ? crlEntryListClass : (crlEntryListClass = classForName("com.pribenix.pkcs.pkcs7.CertificateRevocationList$CRLContainer$CRLEntryList")), "nextUpdate", true)
        };
    }


    public void addEntries(CRLEntry entries[])
    {
        ((CRLContainer)getValue(0)).addEntries(entries);
    }

    public void addEntry(CRLEntry crlentry)
    {
        addEntries(new CRLEntry[] {
            crlentry
        });
    }

    /**
     * Decoding hook for the outer sequence: content at 0, algorithm at 1, signature bits at 2. Any
     * other index throws Error.
     */
    protected AsnObject createMember(Class memberClass, AsnTag asntag, int i)
    {
        switch(i)
        {
        case 0:
            return new CRLContainer();

        case 1:
            return new SignatureAlgorithmIdentifier();

        case 2:
            return new AsnBitString();
        }
        throw new Error();
    }

    /**
     * Returns a zero-length array, not null, when no entry list is present.
     */
    public CRLEntry[] getEntries()
    {
        CRLContainer.CRLEntryList entryList = (CRLContainer.CRLEntryList)((CRLContainer)getValue(0)).getValue(4);
        if(entryList == null)
            return new CRLEntry[0];
        return entryList.getEntries();
    }

    public Name getIssuer()
    {
        return (Name)((CRLContainer)getValue(0)).getValue(1);
    }

    public Calendar getLastUpdated()
    {
        return ((AsnUTCTime)((CRLContainer)getValue(0)).getValue(2)).getValue();
    }

    public Calendar getNextUpdated()
    {
        return ((AsnUTCTime)((CRLContainer)getValue(0)).getValue(3)).getValue();
    }

    // Encoded CRL content that the signature covers
    private byte[] getSigFood()
        throws SignatureException
    {
        // An IOException from encoding is rethrown as SignatureException, so sign and verify
        // report a single checked type.
        try
        {
            return getValue(0).encode(2);
        }
        catch(IOException ioexception)
        {
            throw new SignatureException(ioexception.toString());
        }
    }

    /**
     * The Signature must already be initialized for signing. Its algorithm name becomes an
     * identifier with null parameters.
     */
    public void sign(Signature signature)
        throws SignatureException
    {
        SignatureAlgorithmIdentifier signaturealgorithmidentifier = new SignatureAlgorithmIdentifier(signature.getAlgorithm(), (AsnObject)null);
        ((CRLContainer)getValue(0)).setValue(0, signaturealgorithmidentifier);
        // The identifier is stored in the content before encoding, so the signed bytes include it.
        // Reordering would sign the content without its algorithm field.
        signature.update(getSigFood());
        byte signatureBytes[] = signature.sign();
        // The same identifier object goes into the outer algorithm member, which is the pairing
        // verify checks.
        setValue(1, signaturealgorithmidentifier);
        setValue(2, new AsnBitString(signatureBytes));
    }

    /**
     * Returns false when the signature bytes do not match. It throws SignatureException when the
     * outer and inner identifiers differ, or when no Signature can be created and initialized for
     * the key.
     */
    public boolean verify(PublicKey publickey)
        throws SignatureException
    {
        if(!getValue(1).equals(((AsnSequence)getValue(0)).getValue(0)))
            throw new SignatureException();
        Signature signature;
        try
        {
            // The algorithm name comes from the outer identifier, which the check above has tied
            // to the one inside the signed content.
            signature = (Signature)SecurityUtils.getPreferredInstance((signatureClass != null) ? signatureClass : (signatureClass = classForName("java.security.Signature")), ((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm());
            signature.initVerify(publickey);
        }
        catch(Exception exception)
        {
            throw new SignatureException(exception.toString());
        }
        signature.update(getSigFood());
        return signature.verify(((AsnBitString)getValue(2)).getRawValue());
    }

    public CertificateRevocationList()
    {
        super(members);
    }

    /**
     * Content gets the issuer and update times; the algorithm and signature members stay empty
     * until sign.
     */
    public CertificateRevocationList(Name name, Calendar calendar, Calendar calendar1)
    {
        super(members);
        setValue(0, new CRLContainer(name, calendar, calendar1));
    }

    public static final String SIGNATURE = "signature";
    public static final String ISSUER = "issuer";
    public static final String LAST_UPDT = "lastUpdate";
    public static final String NEXT_UPDT = "nextUpdate";
    public static final String RVKD_CERTS = "revokedCertificates";
    static Class crlContainerClass;
    static Class signatureAlgorithmIdentifierClass;
    static Class asnBitStringClass;
    private static AsnMember members[] = {
        new AsnMember((crlContainerClass != null) ? crlContainerClass : (crlContainerClass = classForName("com.pribenix.pkcs.pkcs7.CertificateRevocationList$CRLContainer")), "content", false), new AsnMember((signatureAlgorithmIdentifierClass != null) ? signatureAlgorithmIdentifierClass : (signatureAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")), "algIdentifier", false), new AsnMember((asnBitStringClass != null) ? asnBitStringClass : (asnBitStringClass = classForName("com.pribenix.asn.AsnBitString")), "signature", false)
    };
    static Class signatureClass;
    static Class algorithmIdentifierClass;
    static Class nameClass;
    static Class asnUTCTimeClass;
    static Class crlEntryListClass;
    static Class crlEntryClass;

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


}
