package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs5.PBEParameter;
import com.pribenix.pkcs.pkcs7.EncryptedContentInfo;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * Data content encrypted with a PKCS#12 password based cipher.
 */
public class PKCS12EncryptedContentInfo extends EncryptedContentInfo {

    private String[] algorithm;

    /**
     * Constructs a PKCS12EncryptedContentInfo from an EncryptedContentInfo.
     *
     * @exception ArrayIndexOutOfBoundsException if the algorithm is not a PKCS#12 PBE.
     */
    public PKCS12EncryptedContentInfo (EncryptedContentInfo info)
    {
        this.algorithm = PKCS12EncryptedPrivateKeyInfo.ALGORITHMS[PKCS12EncryptedPrivateKeyInfo.find((AlgorithmIdentifier)info.getValue(1))];
        for (int a = 0; a < 3; a++)
            setValue(a, info.getValue(a));
    }

    /**
     * Constructs a PKCS12EncryptedContentInfo of Data.
     *
     * @param strength the key length in bits.
     * @param algId the algorithm as "PBE/digest/cipher/mode".
     * @param salt the salt.
     * @param iterations the iteration count.
     * @param encrypted the encrypted content.
     */
    public PKCS12EncryptedContentInfo (int strength, String algId, byte[] salt, int iterations, byte[] encrypted)
    {
        int index = PKCS12EncryptedPrivateKeyInfo.find(algId, strength);
        this.algorithm = PKCS12EncryptedPrivateKeyInfo.ALGORITHMS[index];
        setValue(0, (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, "Data"));
        setValue(1, PKCS12EncryptedPrivateKeyInfo.algorithmId(index, salt, iterations));
        setValue(2, new AsnOctetString(encrypted));
    }

// Access

    public String getCipherAlgorithm () { return this.algorithm[2] + "/CBC/PKCS5Padding"; }

    public String getDigestAlgorithm () { return this.algorithm[1]; }

    public int getKeyLength () { return Integer.parseInt(this.algorithm[3]); }

    public byte[] getSalt () { return ((PBEParameter)((AlgorithmIdentifier)getValue(1)).getValue(1)).getSalt(); }

    public int getIterationCount () { return ((PBEParameter)((AlgorithmIdentifier)getValue(1)).getValue(1)).getCount(); }
}
