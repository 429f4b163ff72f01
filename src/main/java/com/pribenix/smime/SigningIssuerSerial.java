package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.attributecertificate.AttributeCertificate;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.math.BigInteger;

/**
 * Issuer names at index 0 and serial number at index 1. The getters rely on this order.
 */
public class SigningIssuerSerial extends AsnSequence {

    //+* Constructor for SigningIssuerSerial. Default constructor for SigningIssuerSerial. *
    public SigningIssuerSerial()
    {
        super(info);
    }

    //+* Constructor for SigningIssuerSerial. Constructor for SigningIssuerSerial with AttributeCertificate. *
    public SigningIssuerSerial(AttributeCertificate ac)
    {
        super(info);
        GeneralNames generalnames = null;
        // A v2 issuer keeps its names under getInfo(); the other form returns them directly.
        if(!ac.getIssuer().isV2())
            generalnames = ac.getIssuer().getNames();
        else
            generalnames = ac.getIssuer().getInfo().getIssuer();
        setValue(0, generalnames);
        setValue(1, new AsnInteger(ac.getSerialNumber()));
    }

    //+* Constructor for SigningIssuerSerial. Constructor for SigningIssuerSerial with some fields. *
    public SigningIssuerSerial(Certificate c)
    {
        // The certificate's issuer becomes the only entry, stored as a directory name.
        this(new GeneralNames(new GeneralName(GeneralName.tagDirectory, c.getIssuerName())), new BigInteger(c.getSerialNumber()));
    }

    //+* Constructor for SigningIssuerSerial. Constructor for SigningIssuerSerial with some fields. *
    public SigningIssuerSerial(GeneralNames gn, BigInteger serialnum)
    {
        super(info);
        setValue(0, gn);
        setValue(1, new AsnInteger(serialnum));
    }

    //+* getIssuer. Get value of field contained in SigningIssuerSerial.Issuer. *
    public GeneralNames getIssuer()
    {
        return (GeneralNames)getValue(0);
    }

    //+* getIssuer. Get index's value of field contained in SigningIssuerSerial.Issuer. *
    public Name getIssuer(int i)
    {
        // Throws ClassCastException when the selected GeneralName does not hold a Name.
        return (Name)((GeneralNames)getValue(0)).getName(i).getChoice();
    }

    //+* getSerialNumber. Get value of field contained in SigningIssuerSerial.Serial Number. *
    public BigInteger getSerialNumber()
    {
        return ((AsnInteger)getValue(1)).getBigInteger();
    }

    private static AsnMember info[];
    public static final String ISSUER = "Issuer";
    public static final String NUMB = "Serial Number";

    static Class generalNamesClass;
    static Class asnIntegerClass;
    static
    {
        // Member order must match the indices used by setValue and the getters.
        info = (new AsnMember[] {
            new AsnMember((generalNamesClass != null) ? generalNamesClass : (generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")), "Issuer", false), new AsnMember((asnIntegerClass != null) ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), "Serial Number", false)
        });
    }

    /**
     * Returns a Class object according to string.
     * @param className name of the class.
     * @return Class. Class associated with ClassLoader.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
