/*
 * Models a general name as an ASN.1 choice of nine alternatives, each tied to one context tag (0
 * to 8) and one member class in the static info table. The member classes are loaded by name
 * through loadClass while info is built, and cached in static fields so entries of the same type,
 * such as the three IA5 string members, reuse one lookup. Objects are built empty, from a tag and
 * a chosen object, or by parsing "type:value" text. toString(int) writes the chosen alternative
 * back as "Type:value", and getDisplayString cuts the value part out of the text returned by
 * toString().
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.utils.IPAddress;
import com.pribenix.utils.Indent;

import java.util.StringTokenizer;

/**
 * PKIX1 ASN.1 data type for a general name.
 */
public class GeneralName extends AsnChoice {

    // The member names
    public static final String OTHER_NAME = "Other";
    /**
     * These names are also the prefixes the string constructor accepts, matched without regard to
     * case, and the prefixes toString(int) writes; only Mail, Directory, DNS, URI, RegisteredID
     * and IP are parsed.
     */
    public static final String RFC822_NAME = "Mail";
    public static final String DNS_NAME = "DNS";
    public static final String X400_NAME = "X400";
    public static final String DIRECTORY_NAME = "Directory";
    public static final String EDI_NAME = "EDI";
    public static final String URI_NAME = "URI";
    public static final String IP_ADDRESS = "IP";
    public static final String REGISTERED_ID = "RegisteredID";

    // Tag for each member
    public static final AsnTag tagOther = new AsnTag(0, false);
    /**
     * Tags run 0 to 8 in the same order as the info entries, so a tag and its member entry must be
     * kept in step when either is changed.
     */
    public static final AsnTag tagRFC822 = new AsnTag(1, false);
    public static final AsnTag tagDNS = new AsnTag(2, false);
    public static final AsnTag tagX400 = new AsnTag(3, false);
    public static final AsnTag tagDirectory = new AsnTag(4, false);
    public static final AsnTag tagEDI = new AsnTag(5, false);
    public static final AsnTag tagURI = new AsnTag(6, false);
    public static final AsnTag tagIP = new AsnTag(7, false);
    public static final AsnTag tagID = new AsnTag(8, false);

    // Variables static to the class
    static Class anotherNameClass;
    /**
     * Each cache is filled the first time an info entry needs that class; the null check lets a
     * later entry reuse a class an earlier entry already loaded.
     */
    static Class ia5StringClass;
    static Class orAddressClass;
    static Class nameClass;
    static Class ediPartyNameClass;
    static Class octetStringClass;
    static Class objectIdClass;

    // Type information
    protected static AsnMember[] info =
        {
            new AsnMember((anotherNameClass != null) ? anotherNameClass :
             (anotherNameClass = loadClass("com.pribenix.pkix.pkix1implicit.AnotherName")),
                        OTHER_NAME,
                        tagOther,
                        false),
            new AsnMember((ia5StringClass != null) ? ia5StringClass :
             (ia5StringClass = loadClass("com.pribenix.asn.AsnIA5String")),
                        RFC822_NAME,
                        tagRFC822,
                        false),
            new AsnMember((ia5StringClass != null) ? ia5StringClass :
           (ia5StringClass = loadClass("com.pribenix.asn.AsnIA5String")),
                        DNS_NAME,
                        tagDNS,
                        false),
            new AsnMember((orAddressClass != null) ? orAddressClass :
           (orAddressClass = loadClass("com.pribenix.pkix.pkix1explicit.ORAddress")),
                        X400_NAME,
                        tagX400,
                        false),
            new AsnMember((nameClass != null) ? nameClass :
             (nameClass = loadClass("com.pribenix.pkix.pkix1explicit.Name")),
                        DIRECTORY_NAME,
                        tagDirectory,
                        false),
            new AsnMember((ediPartyNameClass != null) ? ediPartyNameClass :
             (ediPartyNameClass = loadClass("com.pribenix.pkix.pkix1implicit.EDIPartyName")),
                 EDI_NAME,
                 tagEDI,
                 false),
            new AsnMember((ia5StringClass != null) ? ia5StringClass :
                            (ia5StringClass = loadClass("com.pribenix.asn.AsnIA5String")),
                          URI_NAME,
                          tagURI,
                          false),
            new AsnMember((octetStringClass != null) ? octetStringClass :
           (octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
                          IP_ADDRESS,
                          tagIP,
                          false),
            new AsnMember((objectIdClass != null) ? objectIdClass :
           (objectIdClass = loadClass("com.pribenix.asn.AsnObjectId")),
                          REGISTERED_ID,
                          tagID,
                false)
        };


    /**
     * Construct an empty object of this type.
     */
    public GeneralName() {
        // toString(int) prints "<null>" when getTag() is null.
        super(info);
    }


    /**
     * Construct an object from a member tag and the chosen object.
     */
    public GeneralName(AsnTag member, AsnObject choice) {
        // The tag should be one of the tag constants above, and the choice an instance of that
        // member's class, since toString(int) casts by tag.
        super(info, member, choice);
    }


    /**
     * Construct a GeneralName from a string. The string will
     * be of the form type:name, where type is one of the types.
     * @param general The string to parse.
     * @exception IllegalArgumentException If the string has no type or an unsupported type.
     */
    public GeneralName(String general) {
        // this() installs info first, so the setChoice calls below have the member table to match
        // against.
        this();
        // Only the first colon splits the text, so later colons stay in the value: "URI:a:b" gives
        // type "URI" and value "a:b". A null argument fails here with a NullPointerException.
        int idx = general.indexOf(':');
        // Text with no colon at all is rejected, with the whole input in the message.
        if ((idx < 0))
            throw new IllegalArgumentException(
                PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidGeneralName",
                                                   new Object[] { general }));
        // Both parts are trimmed, so " dns : host " gives type "dns" and value "host", which the
        // case-insensitive test then matches to DNS.
        String type = general.substring(0, idx).trim();
        String value = general.substring(idx + 1).trim();
        if (GeneralName.RFC822_NAME.equalsIgnoreCase(type)) {
            setChoice(GeneralName.tagRFC822, new AsnIA5String(value));
        } else if (GeneralName.DIRECTORY_NAME.equalsIgnoreCase(type)) {
            // The value is parsed as a distinguished name by RDNSequence and wrapped in a Name.
            setChoice(GeneralName.tagDirectory, new Name(new RDNSequence(value)));
        } else if (GeneralName.DNS_NAME.equalsIgnoreCase(type)) {
            setChoice(GeneralName.tagDNS, new AsnIA5String(value));
        } else if (GeneralName.URI_NAME.equalsIgnoreCase(type)) {
            setChoice(GeneralName.tagURI, new AsnIA5String(value));
        } else if (GeneralName.REGISTERED_ID.equalsIgnoreCase(type)) {
            setChoice(GeneralName.tagID, new AsnObjectId(value));
        } else if (GeneralName.IP_ADDRESS.equalsIgnoreCase(type)) {
            // The address text becomes raw bytes through IPAddress.parseIpAddr; toString(int)
            // turns them back with ipAddrToString.
            setChoice(GeneralName.tagIP, new AsnOctetString(IPAddress.parseIpAddr(value)));
        } else {
            // Every other prefix, including Other, X400, EDI and an empty type, ends here.
            throw new IllegalArgumentException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidGeneralName",
                                                                new Object[] { general }));
        }
    }


    // Some utility methods to load classes in a maintable manner
    static Class loadClass(String s) {
        // loadClass runs during static initialisation of info, so a missing class surfaces as a
        // NoClassDefFoundError and the class fails to initialise.
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Get the value part of this name for display; for names made of
     * attribute=value pairs, the values in reverse order, comma separated.
     */
    public String getDisplayString() {
        StringBuffer buffer = new StringBuffer("");
        String gNameStr = toString();
        // If the text from toString() has no colon, the result is an empty string.
        int colonPos = gNameStr.indexOf(":");
        if (colonPos == -1) 
            return buffer.toString();
        // Everything after the first colon is kept; for IP names this includes the space
        // toString(int) writes after the colon.
        String dispStr = gNameStr.substring(colonPos + 1, gNameStr.length());
        String val = null;
        // Mail, DNS and URI values are copied whole even when they contain '='; any other kind
        // whose text contains '=' is treated as comma-separated attribute=value pairs.
        if (!tagURI.equals(getTag()) && !tagRFC822.equals(getTag()) && !tagDNS.equals(getTag())
            && dispStr.indexOf("=") != -1) {
            // Tokens with no '=' are skipped, and a token's value is everything after its first
            // '=', so "X=a=b" yields "a=b".
            StringTokenizer st = new StringTokenizer(dispStr, ",");
            while (st.hasMoreElements()) {
                String tmpStr = st.nextToken();
                int eqPos = tmpStr.indexOf("=");
                if (eqPos != -1) {
                    val = tmpStr.substring(eqPos + 1, tmpStr.length());
                    // Each value goes to the front of the buffer, preceded by a comma only once
                    // the buffer is non-empty, so the order reverses: "CN=a,O=b,C=c" becomes
                    // "c,b,a".
                    buffer.insert(0, (buffer.toString().equals("")) ? "" : ",").insert(0, val);
                }
            } // END while
        } else {
              buffer.append(dispStr);
        }
        return buffer.toString();
     
    }


    /** 
     * Get a string representation for this definition at a given indentation.
     * @param indent How much indentation for the string.
     * @return A string of fully decoded information including all
     * the names and values.
     */
    public String toString(int indent) {
        // Every branch starts with the same padding for the requested indent.
        String pad = Indent.indent(indent);

        // Special handling if the entry is empty
        if (getTag() == null) {
            return pad + "<null>";
        } else if (getTag().equals(tagRFC822)) {
            return pad + GeneralName.RFC822_NAME + ":" +
                ((AsnIA5String)getChoice()).getValue();
        } else if (getTag().equals(tagDirectory)) {
            return pad + GeneralName.DIRECTORY_NAME + ":" +
                ((Name)getChoice()).getChoice().toString();
        } else if (getTag().equals(tagDNS)) {
            return pad + GeneralName.DNS_NAME + ":" +
                ((AsnIA5String)getChoice()).getValue();
        } else if (getTag().equals(tagURI)) {
            return pad + GeneralName.URI_NAME + ":" +
                ((AsnIA5String)getChoice()).getValue();
        } else if (getTag().equals(tagID)) {
            return pad + GeneralName.REGISTERED_ID + ":" +
                ((AsnObjectId)getChoice()).getValue();
        } else if (getTag().equals(tagIP)) {
             // The IP member holds the address bytes. The Other, X400 and EDI alternatives fall
             // through to the superclass form, and getDisplayString returns an empty string for
             // them if that form has no colon.
             byte[] addr = ((AsnOctetString)getChoice()).getValue();
             return pad + GeneralName.IP_ADDRESS + ": " + IPAddress.ipAddrToString(addr);
        } else
            return super.toString(indent);
    }
}
