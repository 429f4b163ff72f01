/*
 * Wraps the inherited RDN sequence with a per-attribute string cache, `values`, so common name,
 * country, organization and other parts can be read directly. The cache is filled in one of two
 * ways. Either RDN elements are scanned and their object identifiers matched against the OIDs
 * looked up for each entry of `titles`, or constructor arguments are written straight into it
 * while the same arguments go to the superclass positionally. Scanning happens in the RDNSequence
 * constructor, and through fixValues after string parsing or decode. Every getter and
 * getDisplayString read only the cache, never the encoded elements.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnString;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN type for an X.509 name, used by the widely adopted X.509 certificate
 * and CRL formats.
 *
 * @asn.com GUI simplification of X.509 standard
 */
public class X509Name extends RDNSequence {

    /**
     * Positions here must match the index constants below, because a match at position j is stored
     * in values[j]; each name is turned into an OID through AsnIdentifierMap under the
     * "AttributeValueAssertions" group.
     */
    private static final String[]
            titles
            =
            new String[]{
                    "Country",
                    "StateOrProvince",
                    "Locality",
                    "Organization",
                    "OrganizationUnit",
                    "CommonName",
                    "Title",
                    "StreetAddress",
                    "PostalCode",
                    "PhoneNumber",
                    "EmailAddress",
                    "SerialNumber",
                    "rfc822Mailbox"
            };

    /**
     * Same titles, but with "OrganizationUnit" repeated four times so the 16-argument constructor
     * can hand four unit values to the superclass one title per value; it is never used for OID
     * matching or cache sizing.
     */
    private static final String[]
            allTitles
            =
            new String[]{
                    "Country",
                    "StateOrProvince",
                    "Locality",
                    "Organization",
                    "OrganizationUnit",
                    "OrganizationUnit",
                    "OrganizationUnit",
                    "OrganizationUnit",
                    "CommonName",
                    "Title",
                    "StreetAddress",
                    "PostalCode",
                    "PhoneNumber",
                    "EmailAddress",
                    "SerialNumber",
                    "rfc822Mailbox"
            };

    /**
     * One row per entry of titles: a null row means the attribute was never seen. The organization
     * unit row may grow up to MAX_ORGUNIT_LEN entries, and every other row holds exactly one
     * entry, which may itself be null when it came from a constructor argument.
     */
    private String[][] values = new String[titles.length][];

    /**
     * Each constant is the position of its title in titles; reordering either side would misfile
     * cached values.
     */
    private static final int countryIdx = 0;
    private static final int stateIdx = 1;
    private static final int localityIdx = 2;
    private static final int organizationIdx = 3;
    private static final int organizationUnitIdx = 4;
    private static final int commonIdx = 5;
    private static final int titleIdx = 6;
    private static final int streetIdx = 7;
    private static final int zipIdx = 8;
    private static final int phoneIdx = 9;
    private static final int emailIdx = 10;
    private static final int serialIdx = 11;
    private static final int mailboxIdx = 12;
    /**
     * Scanning accepts four organization unit attributes; a fifth finds a row of length 4 and
     * throws an IOException.
     */
    private static final int MAX_ORGUNIT_LEN = 4;

    /**
     * Leaves every cache row null, so each getter returns null and getDisplayString returns an
     * empty string.
     */
    public X509Name() {
    }

    public X509Name(Name name)
            throws IOException {
        this(name.getRDNSequence());
    }

    /**
     * Each RDN is placed at the same index of this sequence, and only its first
     * AttributeTypeAndValue feeds the cache. Elements that are not RelativeDistinguishedName or
     * AttributeTypeAndValue fail their casts with ClassCastException.
     */
    public X509Name(RDNSequence values)
            throws IOException {
        for (int i = 0; i < values.size(); i++) {
            AsnSetOf rdns = (RelativeDistinguishedName) values.getValue(i);
            setValue(i, rdns);
            // A multi-valued RDN contributes only its first type/value pair; the remaining pairs
            // stay in the sequence but never reach the cache.
            AsnSequence avas = (AttributeTypeAndValue) rdns.getValue(0);
            AsnObjectId oi = (AsnObjectId) avas.getValue(0);
            AsnObject os = avas.getValue(1);
            String strValue;

            // Implementation restriction: only handle String sub-types
            if (os instanceof AsnString) {
                strValue = ((AsnString) os).getValue();
            }
            else if (os instanceof DirectoryString) {
                strValue = ((DirectoryString) os).getValue();
            }
            else {
                // A value that is neither an AsnString nor a DirectoryString aborts the whole
                // construction with an unchecked exception, even though the method declares
                // IOException.
                throw new IllegalArgumentException(
                        PKIX1ExplicitLogFacility.getString(
                                "PKIX1Explicit_InvalidAVAType",
                                new Object[]{os.getClass().getName()}));
            }

            // Who is this?
            for (int j = 0; j < titles.length; j++) {
                // An OID matching none of the titles leaves the cache untouched, though its RDN
                // was still stored by setValue above.
                if (oi.equals(
                        AsnIdentifierMap.getObjectIdentifier(
                                "AttributeValueAssertions",
                                titles[j]))) {
                    // Repeats are allowed only for organization unit, which grows one slot per
                    // repeat. For example, three unit RDNs take the row from length 1 to 2 to 3.
                    // Any other repeated attribute throws at its second occurrence.
                    if (this.values[j] != null) {
                        if ((j == organizationUnitIdx)
                                && (this.values[j].length
                                >= MAX_ORGUNIT_LEN)) {
                            throw new IOException(
                                    PKIX1ExplicitLogFacility
                                            .getString(
                                                    "PKIX1Explicit_OrganizationUnitCount"));
                        }
                        else if (j != organizationUnitIdx) {
                            throw new IOException(
                                    PKIX1ExplicitLogFacility
                                            .getString(
                                                    "PKIX1Explicit_SingleCompCount",
                                                    new Object[]{titles[j]}));
                        }
                        else {
                            // The row is grown by one slot and the old entries are copied in; the
                            // empty last slot is filled below.
                            String[] tempValues = new String[this.values[j].length + 1];

                            System.arraycopy(
                                    this.values[j],
                                    0,
                                    tempValues,
                                    0,
                                    this.values[j].length);
                            this.values[j] = tempValues;
                        }
                    }
                    else {
                        this.values[j] = new String[1];
                    }
                    // The last slot is either the single slot just created or the slot added by
                    // growing, so entries keep the order of the RDNs.
                    this.values[j][this.values[j].length - 1] = strValue;
                }
            }
        }
    }

    public X509Name(String displayString)
            throws IOException {
        // The superclass parses the display string into RDN elements; fixValues must follow, or
        // every getter would return null.
        super(displayString);
        fixValues();
    }

    public X509Name(
            String cName,
            String sName,
            String lName,
            String oName,
            String oUName,
            String coName) {
        // Same as the seven-argument form with matchRuleValue set to null.
        this(cName, sName, lName, oName, oUName, coName, null);
    }

    public X509Name(
            String cName,
            String sName,
            String lName,
            String oName,
            String oUName,
            String coName,
            String matchRuleValue) {
        // Passes null for title, street, postal code and phone, and forwards matchRuleValue in the
        // last position, which the next constructor stores as the email value.
        this(
                cName,
                sName,
                lName,
                oName,
                oUName,
                coName,
                null,
                null,
                null,
                null,
                matchRuleValue);
    }

    public X509Name(
            String cName,
            String sName,
            String lName,
            String oName,
            String oUName,
            String coName,
            String jTitle,
            String sAdress,
            String postalCode,
            String tel,
            String mail) {
        // The superclass receives the 13 titles paired positionally with these values, with serial
        // number and mailbox set to null.
        super(
                titles,
                new String[]{
                        cName,
                        sName,
                        lName,
                        oName,
                        oUName,
                        coName,
                        jTitle,
                        sAdress,
                        postalCode,
                        tel,
                        mail,
                        null,
                        null
                });

        // Each row becomes a one-element array even when its argument is null, so a row can be
        // non-null but hold null. The serial number and mailbox rows are left null by this
        // constructor.
        values[countryIdx] = new String[]{cName};
        values[stateIdx] = new String[]{sName};
        values[localityIdx] = new String[]{lName};
        values[organizationIdx] = new String[]{oName};
        values[organizationUnitIdx] = new String[]{oUName};
        values[commonIdx] = new String[]{coName};
        values[titleIdx] = new String[]{jTitle};
        values[streetIdx] = new String[]{sAdress};
        values[zipIdx] = new String[]{postalCode};
        values[phoneIdx] = new String[]{tel};
        values[emailIdx] = new String[]{mail};
    }

    public X509Name(
            String cName,
            String sName,
            String lName,
            String oName,
            String oUName1,
            String oUName2,
            String oUName3,
            String oUName4,
            String coName,
            String jTitle,
            String sAdress,
            String postalCode,
            String tel,
            String mail) {
        // Same as the 16-argument form with serial number and mailbox both null.
        this(
                cName,
                sName,
                lName,
                oName,
                oUName1,
                oUName2,
                oUName3,
                oUName4,
                coName,
                jTitle,
                sAdress,
                postalCode,
                tel,
                mail,
                null,
                null);
    }

    public X509Name(
            String cName,
            String sName,
            String lName,
            String oName,
            String oUName1,
            String oUName2,
            String oUName3,
            String oUName4,
            String coName,
            String jTitle,
            String sAdress,
            String postalCode,
            String tel,
            String mail,
            String serialNumber,
            String mailbox) {
        super(
                allTitles,
                new String[]{
                        cName,
                        sName,
                        lName,
                        oName,
                        oUName1,
                        oUName2,
                        oUName3,
                        oUName4,
                        coName,
                        jTitle,
                        sAdress,
                        postalCode,
                        tel,
                        mail,
                        serialNumber,
                        mailbox
                });

        values[countryIdx] = new String[]{cName};
        values[stateIdx] = new String[]{sName};
        values[localityIdx] = new String[]{lName};
        values[organizationIdx] = new String[]{oName};
        // All four unit arguments are kept, including nulls. With {"A", null, "C", null},
        // countOrganizationUnits returns 1 while getOrganizationUnitName(2) still returns "C".
        values[organizationUnitIdx] = new String[]{
                oUName1, oUName2, oUName3, oUName4
        };
        values[commonIdx] = new String[]{coName};
        values[titleIdx] = new String[]{jTitle};
        values[streetIdx] = new String[]{sAdress};
        values[zipIdx] = new String[]{postalCode};
        values[phoneIdx] = new String[]{tel};
        values[emailIdx] = new String[]{mail};
        values[serialIdx] = new String[]{serialNumber};
        values[mailboxIdx] = new String[]{mailbox};
    }

    /**
     * Returns the number of organization units in this name.
     *
     * @return the number of organization units in this name.
     */
    public int countOrganizationUnits() {
        if (values[organizationUnitIdx] == null) {
            return (0);
        }

        // Counts only leading non-null entries, stopping at the first null slot; a row of {null}
        // therefore gives 0.
        for (int i = 0; i < values[organizationUnitIdx].length; i++) {
            if (values[organizationUnitIdx][i] == null) {
                return (i);
            }
        }
        return (values[organizationUnitIdx].length);
    }

    /**
     * @asn.exclude
     */
    public long decode(InputStream is, int implicitLen)
            throws IOException {
        // The superclass reads the encoding into RDN elements first; fixValues then rebuilds the
        // cache from them. The returned length is the superclass's unchanged.
        long len = super.decode(is, implicitLen);

        fixValues();
        return (len);
    }

    /**
     * @asn.exclude
     */
    private void fixValues()
            throws IOException {
        // Same matching and growth rules as the RDNSequence constructor, but it reads this
        // object's own elements in place instead of copying them in. It adds to whatever the cache
        // already holds.
        for (int i = 0; i < size(); i++) {
            RelativeDistinguishedName avas = (RelativeDistinguishedName) getValue(i);
            AsnSequence avas2 = (AttributeTypeAndValue) avas.getValue(0);
            AsnObjectId oi = (AsnObjectId) avas2.getValue(0);
            AsnObject os = avas2.getValue(1);
            String strValue;

            // Implementation restriction: only handle String sub-types
            if (os instanceof AsnString) {
                strValue = ((AsnString) os).getValue();
            }
            else if (os instanceof DirectoryString) {
                strValue = ((DirectoryString) os).getValue();
            }
            else {
                throw new IllegalArgumentException(
                        PKIX1ExplicitLogFacility.getString(
                                "PKIX1Explicit_InvalidAVAType",
                                new Object[]{os.getClass().getName()}));
            }

            // Who is this?
            for (int j = 0; j < titles.length; j++) {
                if (oi.equals(
                        AsnIdentifierMap.getObjectIdentifier(
                                "AttributeValueAssertions",
                                titles[j]))) {
                    if (this.values[j] != null) {
                        if ((j == organizationUnitIdx)
                                && (this.values[j].length
                                >= MAX_ORGUNIT_LEN)) {
                            throw new IOException(
                                    PKIX1ExplicitLogFacility
                                            .getString(
                                                    "PKIX1Explicit_OrganizationUnitCount"));
                        }
                        else if (j != organizationUnitIdx) {
                            throw new IOException(
                                    PKIX1ExplicitLogFacility
                                            .getString(
                                                    "PKIX1Explicit_SingleCompCount",
                                                    new Object[]{titles[j]}));
                        }
                        else {
                            String[] tempValues = new String[this.values[j].length + 1];

                            System.arraycopy(
                                    this.values[j],
                                    0,
                                    tempValues,
                                    0,
                                    this.values[j].length);
                            this.values[j] = tempValues;
                        }
                    }
                    else {
                        this.values[j] = new String[1];
                    }
                    this.values[j][this.values[j].length - 1] = strValue;
                }
            }
        }
    }

    /**
     * @asn.exclude
     */
    public String getCommonName() {
        // Returns the first entry of the row; null when the row is absent or its entry is null.
        if (values[commonIdx] == null) {
            return (null);
        }
        return (values[commonIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getCountryName() {
        if (values[countryIdx] == null) {
            return (null);
        }
        return (values[countryIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getDisplayString() {
        // The initial capacity assumes about 20 characters per RDN; it only sizes the buffer and
        // does not limit the output.
        StringBuffer sb = new StringBuffer(size() * 20);

        // Walks the titles from last to first, so a name with common name "Ann", organization
        // "Acme" and country "US" yields "Ann,Acme,US" when no reserved characters need quoting.
        // Attribute labels are not written, and null entries are skipped.
        for (int i = titles.length - 1; i >= 0; i--) {
            if ((values[i] != null) && (values[i].length > 0)) {
                for (int j = 0; j < values[i].length; j++) {
                    if (values[i][j] != null) {
                        sb.append(
                                AttributeTypeAndValue
                                        .quoteReserved(values[i][j]))
                                .append(",");
                    }
                }
            }
        }
        // Drops the trailing comma; when nothing was appended the result stays empty.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return (sb.toString());
    }

    /**
     * @asn.exclude
     */
    public String getEmail() {
        if (values[emailIdx] == null) {
            return (null);
        }
        return (values[emailIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getLocalityName() {
        if (values[localityIdx] == null) {
            return (null);
        }
        return (values[localityIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getMailbox() {
        // Filled only by the 16-argument constructor or by an "rfc822Mailbox" attribute found
        // while scanning.
        if (values[mailboxIdx] == null) {
            return (null);
        }
        return (values[mailboxIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getOrganizationName() {
        if (values[organizationIdx] == null) {
            return (null);
        }
        return (values[organizationIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getOrganizationUnitName() {
        // Returns the first organization unit, or null if there is none.
        return (getOrganizationUnitName(0));
    }

    /**
     * @asn.exclude
     */
    public String getOrganizationUnitName(int idx) {
        // An index at or past the row length returns null, but a negative index passes this check
        // and throws ArrayIndexOutOfBoundsException.
        if ((values[organizationUnitIdx] == null)
                || (values[organizationUnitIdx].length <= idx)) {
            return (null);
        }
        return (values[organizationUnitIdx][idx]);
    }

    /**
     * @asn.exclude
     */
    public String getPhoneNumber() {
        if (values[phoneIdx] == null) {
            return (null);
        }
        return (values[phoneIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getPostalCode() {
        if (values[zipIdx] == null) {
            return (null);
        }
        return (values[zipIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getSerialNumber() {
        // Like the mailbox row, this row is set only by the 16-argument constructor or by a
        // "SerialNumber" attribute found while scanning.
        if (values[serialIdx] == null) {
            return (null);
        }
        return (values[serialIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getStateName() {
        if (values[stateIdx] == null) {
            return (null);
        }
        return (values[stateIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getStreetName() {
        if (values[streetIdx] == null) {
            return (null);
        }
        return (values[streetIdx][0]);
    }

    /**
     * @asn.exclude
     */
    public String getTitle() {
        // The job title row is null after the six- and seven-argument constructors only if no
        // later scan filled it; those constructors set it to a one-element array holding null.
        if (values[titleIdx] == null) {
            return (null);
        }
        return (values[titleIdx][0]);
    }
}
