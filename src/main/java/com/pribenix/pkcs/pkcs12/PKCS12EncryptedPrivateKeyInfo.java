package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs5.PBEParameter;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * A private key encrypted with a PKCS#12 password based cipher (PKCS#12 v1 appendix C).
 */
public class PKCS12EncryptedPrivateKeyInfo extends EncryptedPrivateKeyInfo {

    /** The PKCS#12 PBE identifiers: OID, digest, cipher, key length in bits. */
    static final String[][] ALGORITHMS = {
        { "1.2.840.113549.1.12.1.3", "SHA1", "DESede", "192" },
        { "1.2.840.113549.1.12.1.4", "SHA1", "DESede", "128" },
        { "1.2.840.113549.1.12.1.5", "SHA1", "RC2", "128" },
        { "1.2.840.113549.1.12.1.6", "SHA1", "RC2", "40" }
    };

    private String[] algorithm;

    /**
     * Constructs a PKCS12EncryptedPrivateKeyInfo from an EncryptedPrivateKeyInfo.
     *
     * @exception ArrayIndexOutOfBoundsException if the algorithm is not a PKCS#12 PBE.
     */
    public PKCS12EncryptedPrivateKeyInfo (EncryptedPrivateKeyInfo info)
    {
        this.algorithm = ALGORITHMS[find((AlgorithmIdentifier)info.getValue(0))];
        setValue(0, info.getValue(0));
        setValue(1, info.getValue(1));
    }

    /**
     * Constructs a PKCS12EncryptedPrivateKeyInfo.
     *
     * @param strength the key length in bits.
     * @param algId the algorithm as "PBE/digest/cipher/mode".
     * @param salt the salt.
     * @param iterations the iteration count.
     * @param encrypted the encrypted PrivateKeyInfo.
     */
    public PKCS12EncryptedPrivateKeyInfo (int strength, String algId, byte[] salt, int iterations, byte[] encrypted)
    {
        int index = find(algId, strength);
        this.algorithm = ALGORITHMS[index];
        setValue(0, algorithmId(index, salt, iterations));
        setValue(1, new AsnOctetString(encrypted));
    }

// Access

    public String getCipherAlgorithm () { return this.algorithm[2] + "/CBC/PKCS5Padding"; }

    public String getDigestAlgorithm () { return this.algorithm[1]; }

    public int getKeyLength () { return Integer.parseInt(this.algorithm[3]); }

    public byte[] getSalt () { return ((PBEParameter)((AlgorithmIdentifier)getValue(0)).getValue(1)).getSalt(); }

    public int getIterationCount () { return ((PBEParameter)((AlgorithmIdentifier)getValue(0)).getValue(1)).getCount(); }

// Implementation

    static int find (AlgorithmIdentifier id)
    {
        for (int a = 0; a < ALGORITHMS.length; a++)
            if (ALGORITHMS[a][0].equals(id.getObjectIdentifier()))
                return a;
        return -1;
    }

    static int find (String algId, int strength)
    {
        String[] parts = algId.split("/");
        for (int a = 0; a < ALGORITHMS.length; a++)
            if (ALGORITHMS[a][1].equalsIgnoreCase(parts[1]) && ALGORITHMS[a][2].equalsIgnoreCase(parts[2]) && Integer.parseInt(ALGORITHMS[a][3]) == strength)
                return a;
        return -1;
    }

    static AlgorithmIdentifier algorithmId (int index, byte[] salt, int iterations)
    {
        return new ContentEncryptionAlgorithmIdentifier(new AsnObjectId(ALGORITHMS[index][0]), new PBEParameter(salt, iterations));
    }
}
