/*
 * Describes a sequence of nine optional components, each listed in the shared info array by class,
 * display name, tag and size bound. Country and Administration Management Domain come first with
 * no tag given. The other seven carry context-specific tags numbered 0 to 6 in member order, and
 * five of them also carry size constraints. Each Class reference is looked up once through
 * classForName while info is built and kept in a cache field. Those fields have no initializers,
 * so the values stored while building info are not reset when their declarations run later.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * BuiltInStandardAttributes
 */
public class BuiltInStandardAttributes extends AsnSequence
{
    // Components of this sequence.
    //
    public static final String COUNTRY = "Country";
    /**
     * Display name of the second member, the untagged administration domain, which sits between
     * Country and the tagged members.
     */
    public static final String ADMD = "Administration Management Domain";
    /**
     * Display name of the first tagged member, a numeric string tagged [0] with a size constraint
     * of 1 to 16.
     */
    public static final String NETWORK_ID = "Network ID";
    /**
     * Display name of the printable string tagged [1], sized 1 to 24.
     */
    public static final String TERMINAL_ID = "Terminal ID";
    /**
     * Display name of the member tagged [2], which has no size constraint here.
     */
    public static final String PRMD = "Private Management Domain";
    /**
     * Display name of the printable string tagged [3], sized 1 to 64.
     */
    public static final String ORGANIZATION = "Organization";
    /**
     * Display name of the numeric string tagged [4], sized 1 to 32.
     */
    public static final String NUMERIC_ID = "Numeric ID";
    /**
     * Display name of the member tagged [5]; as with the other names, this string is used as
     * given.
     */
    public static final String PERSONAL_NAME = "PERSONAL NAME";
    /**
     * Display name of the last member, tagged [6], with a size constraint of 1 to 4.
     */
    public static final String ORG_UNIT = "Organization Unit";

    // Context-specific tags of the optional components.
    //
    public static final AsnTag tagNetwork = new AsnTag(128, 0L, true);
    /**
     * Each tag uses 128, the context-specific class bits, and tag numbers count up by one in the
     * same order as the tagged members of info.
     */
    public static final AsnTag tagTerminal = new AsnTag(128, 1L, true);
    public static final AsnTag tagPrmd = new AsnTag(128, 2L, true);
    public static final AsnTag tagOrg = new AsnTag(128, 3L, true);
    public static final AsnTag tagNumeric = new AsnTag(128, 4L, true);
    public static final AsnTag tagPersonal = new AsnTag(128, 5L, true);
    public static final AsnTag tagOrgUnit = new AsnTag(128, 6L, true);

    /** The AsnMember info for this class. */
    protected static AsnMember[] info = new AsnMember[] {
        new AsnMember(BuiltInStandardAttributes.countryNameClass != null ? BuiltInStandardAttributes.countryNameClass : (BuiltInStandardAttributes.countryNameClass = classForName("com.pribenix.pkix.pkix1explicit.CountryName")), COUNTRY, true),
        new AsnMember(BuiltInStandardAttributes.administrationDomainNameClass != null ? BuiltInStandardAttributes.administrationDomainNameClass : (BuiltInStandardAttributes.administrationDomainNameClass = classForName("com.pribenix.pkix.pkix1explicit.AdministrationDomainName")), ADMD, true),

        new AsnMember(BuiltInStandardAttributes.asnNumericStringClass != null ? BuiltInStandardAttributes.asnNumericStringClass : (BuiltInStandardAttributes.asnNumericStringClass = classForName("com.pribenix.asn.AsnNumericString")), NETWORK_ID, tagNetwork, true, new AsnSizeConstraint(1, 16)),
        new AsnMember(BuiltInStandardAttributes.asnPrintableStringClass != null ? BuiltInStandardAttributes.asnPrintableStringClass : (BuiltInStandardAttributes.asnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString")), TERMINAL_ID, tagTerminal, true, new AsnSizeConstraint(1, 24)),

        new AsnMember(BuiltInStandardAttributes.privateDomainNameClass != null ? BuiltInStandardAttributes.privateDomainNameClass : (BuiltInStandardAttributes.privateDomainNameClass = classForName("com.pribenix.pkix.pkix1explicit.PrivateDomainName")), PRMD, tagPrmd, true),

        new AsnMember(BuiltInStandardAttributes.asnPrintableStringClass != null ? BuiltInStandardAttributes.asnPrintableStringClass : (BuiltInStandardAttributes.asnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString")), ORGANIZATION, tagOrg, true, new AsnSizeConstraint(1, 64)),
        new AsnMember(BuiltInStandardAttributes.asnNumericStringClass != null ? BuiltInStandardAttributes.asnNumericStringClass : (BuiltInStandardAttributes.asnNumericStringClass = classForName("com.pribenix.asn.AsnNumericString")), NUMERIC_ID, tagNumeric, true, new AsnSizeConstraint(1, 32)),

        new AsnMember(BuiltInStandardAttributes.personalNameClass != null ? BuiltInStandardAttributes.personalNameClass : (BuiltInStandardAttributes.personalNameClass = classForName("com.pribenix.pkix.pkix1explicit.PersonalName")), PERSONAL_NAME, tagPersonal, true),
        new AsnMember(BuiltInStandardAttributes.organizationUnitNamesClass != null ? BuiltInStandardAttributes.organizationUnitNamesClass : (BuiltInStandardAttributes.organizationUnitNamesClass = classForName("com.pribenix.pkix.pkix1explicit.OrganizationUnitNames")), ORG_UNIT, tagOrgUnit, true, new AsnSizeConstraint(1, 4))
    };

    /** Cached <b>com.pribenix.pkix.pkix1explicit.CountryName</b> Class. */
    static Class countryNameClass;

    /** Cached <b>com.pribenix.pkix.pkix1explicit.AdministrationDomainName</b> Class. */
    static Class administrationDomainNameClass;

    /** Cached <b>com.pribenix.asn.AsnNumericString</b> Class. */
    static Class asnNumericStringClass;

    /** Cached <b>com.pribenix.asn.AsnPrintableString</b> Class. */
    static Class asnPrintableStringClass;

    /** Cached <b>com.pribenix.pkix.pkix1explicit.PrivateDomainName</b> Class. */
    static Class privateDomainNameClass;

    /** Cached <b>com.pribenix.pkix.pkix1explicit.PersonalName</b> Class. */
    static Class personalNameClass;

    /** Cached <b>com.pribenix.pkix.pkix1explicit.OrganizationUnitNames</b> Class. */
    static Class organizationUnitNamesClass;

    /** Creates a new <b>BuiltInStandardAttributes</b> of AsnObject. */
    public BuiltInStandardAttributes()
    {
        // Every instance passes the same static info array, so all instances share one member
        // layout.
        super(info);
    }

    /** Used to get all the <b>Class</b>es referenced by this object. */
    static Class classForName(String name)
    {
        // The checked ClassNotFoundException is rethrown as an Error, which lets this call run
        // inside the static initializer of info.
        try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
}
